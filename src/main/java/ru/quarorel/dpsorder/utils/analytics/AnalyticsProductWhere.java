/*
 * Enumerates four menu places as plain constants with no data or behaviour.
 */
package ru.quarorel.dpsorder.utils.analytics;

public enum AnalyticsProductWhere {
    CART_MENU,
    GLOBAL_MENU,
    HISTORY_MENU,
    TRY_ALSO_MENU
}
