package ru.quarorel.dpsorder.server.model;

import java.util.List;

/**
 * Loyalty card state. balance is in hundredths of a point; null when the card service did not
 * report it.
 */
public class CardAccount {
    public boolean success;
    public String reason; // причина ошибки
    public Integer card_number; // номер карты
    public Integer balance; // баланс в сотых долях
    public List<LoyaltyCardTransaction> transactions; // операции по карте
}
