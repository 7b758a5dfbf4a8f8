package ru.quarorel.dpsorder.server.model;

import java.util.List;

import ru.quarorel.dpsorder.model.CreditCard;

/**
 * Credit cards bound to the account.
 */
public class CreditCardResponse {
    private List<CreditCard> bindings;

    public List<CreditCard> getBindings() {
        return bindings;
    }
}
