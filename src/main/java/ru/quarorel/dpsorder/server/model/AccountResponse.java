package ru.quarorel.dpsorder.server.model;

/**
 * Answer to a sign-in; api_key is the key for all further requests.
 */
public class AccountResponse {
    public boolean success;
    public String api_key; // ключ пользователя
}
