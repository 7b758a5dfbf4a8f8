package ru.quarorel.dpsorder.server.model;

/**
 * Answer to an SMS code check. No caller reads it.
 */
public class VerifySmsResponse {
}
