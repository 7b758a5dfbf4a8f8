package ru.quarorel.dpsorder.server.model;

/**
 * Answer to a check of the SMS code sent to a phone number.
 */
public class VerifySmsResponse {
    public boolean success; // код верный
    public String reason; // причина отказа, например WRONG_CODE
}
