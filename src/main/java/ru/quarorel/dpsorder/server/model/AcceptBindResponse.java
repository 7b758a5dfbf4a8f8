package ru.quarorel.dpsorder.server.model;

/**
 * Answer to the last digits typed when binding an existing card. On failure reason names the
 * cause (EXCEEDED_LIMIT when no tries are left) and attempt carries the count shown to the user.
 */
public class AcceptBindResponse {
    public boolean success;
    public String reason; // причина отказа
    public int attempt; // количество попыток
}
