package ru.quarorel.dpsorder.server.model;

/**
 * Answer to a registration. No caller reads it.
 */
public class RegistrationRequestResponse {
}
