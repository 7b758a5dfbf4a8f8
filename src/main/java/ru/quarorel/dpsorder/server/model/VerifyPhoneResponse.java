package ru.quarorel.dpsorder.server.model;

/**
 * Answer to a phone verification request. No caller reads it.
 */
public class VerifyPhoneResponse {
}
