package ru.quarorel.dpsorder.server.model;

/**
 * Application settings from the server: the bonus programme rules.
 */
public class AppSettings {
    /**
     * Percent of the order that bonuses may pay, 100 being the whole order. Null when the server
     * sends no limit.
     */
    private Integer bonus_max_payment;
    private int bonus_ruble_points; // сколько рублей даёт 100 бонусов
    private String bonus_program_text; // описание бонусной программы

    /**
     * Percent of the order that bonuses may pay; 100 when the server sets no limit.
     */
    public int getBonusMaxPayment() {
        return bonus_max_payment != null ? bonus_max_payment : 100;
    }

    /**
     * Part of the order that bonuses may pay, as a fraction: 30 percent gives 0.3, no limit gives
     * 1.0.
     */
    public double maxPartFromAssumeByBonus() {
        return getBonusMaxPayment() / 100.0;
    }

    public int getBonusRublePoints() {
        return bonus_ruble_points;
    }

    public String getBonusProgramText() {
        return bonus_program_text;
    }
}
