/*
 * Carries a server answer's loyalty card operations; the getter returns the stored list itself.
 */
package ru.quarorel.dpsorder.server.model;

import java.util.List;

/**
 * Loyalty card operations.
 */
public class TransactionsResponse {
    private List<LoyaltyCardTransaction> transactions;

    public List<LoyaltyCardTransaction> getTransactions() {
        return transactions;
    }
}
