package ru.quarorel.dpsorder.server.model;

/**
 * Answer to an account restore request. No caller reads it.
 */
public class RestoreResponse {
}
