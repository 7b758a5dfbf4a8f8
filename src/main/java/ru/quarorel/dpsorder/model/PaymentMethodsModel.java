package ru.quarorel.dpsorder.model;

/**
 * Payment method offered on the order screen. toString gives the label, which the choice list
 * shows.
 */
public class PaymentMethodsModel {
    private final String text;
    private final METHOD method;

    public PaymentMethodsModel(String text, METHOD method) {
        this.text = text;
        this.method = method;
    }

    public String getText() {
        return text;
    }

    public METHOD getMethod() {
        return method;
    }

    @Override
    public String toString() {
        return text;
    }

    public enum METHOD {
        CASH,
        CARD,
        CARD_COURIER,
        GOOGLE_PAY,
        BONUS
    }
}
