package ru.quarorel.dpsorder.server.model;

/**
 * Bank order opened to bind a new credit card: its id and the payment form address.
 */
public class BindCreditCardResponse {
    private String orderId;
    private String formUrl;

    public String getOrderId() {
        return orderId;
    }

    public String getFormUrl() {
        return formUrl;
    }
}
