package ru.quarorel.dpsorder.server.model;

/**
 * Answer to a password request. No caller reads it.
 */
public class PasswordResponse {
}
