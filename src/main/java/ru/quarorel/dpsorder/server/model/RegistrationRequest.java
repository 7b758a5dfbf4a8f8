package ru.quarorel.dpsorder.server.model;

/**
 * User data for registration.
 */
public class RegistrationRequest {
    public String phone; // телефон
    public String name; // имя
    public String email; // email
    public String password; // пароль
    public String waiterCode; // код официанта
}
