package ru.quarorel.dpsorder.server.model;

/**
 * Answer to the order check; message explains a refusal.
 */
public class CanOrderResponse {
    public boolean success;
    public String message; // причина отказа
}
