package ru.quarorel.dpsorder.server.model;

/**
 * Answer to a request to bind an existing card. On success phone_number_format is the card
 * owner's phone as the server formats it for the confirmation step.
 */
public class BindResponse {
    public boolean success;
    public String reason; // причина отказа
    private String phone_number_format;

    public String getPhoneNumberFormat() {
        return phone_number_format;
    }
}
