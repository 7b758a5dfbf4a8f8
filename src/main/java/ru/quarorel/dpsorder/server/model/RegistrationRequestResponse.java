package ru.quarorel.dpsorder.server.model;

/**
 * Answer to a registration; api_key is the key of the registered account.
 */
public class RegistrationRequestResponse {
    public boolean success;
    public String reason; // причина отказа, например WRONG_CODE
    public String api_key; // ключ пользователя
}
