package ru.quarorel.dpsorder.server.model;

/**
 * Plain success answer, used by the account update.
 */
public class DefaultResponse {
    public boolean success;
}
