package ru.quarorel.dpsorder.server.model;

/**
 * Credentials sent by RequestManager.sendAccountRequest.
 */
public class AccountRequest {
    public String password;
    public String e_mail;
}
