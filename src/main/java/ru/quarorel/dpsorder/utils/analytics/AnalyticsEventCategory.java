/*
 * Enumerates four analytics event categories, plain constants with no behaviour.
 */
package ru.quarorel.dpsorder.utils.analytics;

public enum AnalyticsEventCategory {
    BUTTON_CLICK,
    CARD_PAYMENT_FLOW,
    ORDER_FLOW,
    USER_EXPERIENCE
}
