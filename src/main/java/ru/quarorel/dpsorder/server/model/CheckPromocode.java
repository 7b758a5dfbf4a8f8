package ru.quarorel.dpsorder.server.model;

/**
 * Answer to a promo code check; reason is WRONG_PROMO_CODE or PROMO_CODE_USED_ALREADY on failure.
 */
public class CheckPromocode {
    public boolean success;
    public String reason; // причина отказа
}
