package ru.quarorel.dpsorder.server.model;

/**
 * Answer to a request to send a verification code by SMS to a phone number.
 */
public class VerifyPhoneResponse {
    public boolean success; // код отправлен
    public String reason; // причина отказа, например WRONG_PHONE
}
