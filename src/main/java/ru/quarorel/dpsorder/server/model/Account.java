package ru.quarorel.dpsorder.server.model;

import java.util.List;

/**
 * User account as the server returns it. Stored as JSON in Settings.
 */
public class Account {
    public boolean success;
    public int id; // id аккаунта
    public Integer city; // id города
    public String first_name; // имя
    public String last_name; // фамилия
    public String phone; // телефон
    public List<BonusAccount> bonus_account; // бонусные карты аккаунта

    /**
     * Loyalty card bound to the account. holder_name is "Surname Name".
     */
    public static class BonusAccount {
        public String holder_name; // владелец карты
        public Integer card_number; // номер карты
    }
}
