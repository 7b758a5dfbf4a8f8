// Stand-in for Google Play services Analytics: an ecommerce product action as hit parameters.
package com.google.android.gms.analytics.ecommerce;

import java.util.HashMap;
import java.util.Map;

/**
 * Play services' ProductAction also sets tax, checkout step, checkout options and list source;
 * this stub offers none of these.
 */
public class ProductAction {
    public static final String ACTION_ADD = "add";
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_DETAIL = "detail";
    public static final String ACTION_PURCHASE = "purchase";
    public static final String ACTION_REMOVE = "remove";

    private final String action;
    private final Map<String, String> params = new HashMap<>();

    public ProductAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    private ProductAction put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public ProductAction setProductActionList(String list) {
        return put("&pal", list);
    }

    public ProductAction setTransactionId(String id) {
        return put("&ti", id);
    }

    public ProductAction setTransactionAffiliation(String affiliation) {
        return put("&ta", affiliation);
    }

    public ProductAction setTransactionRevenue(double revenue) {
        return put("&tr", String.valueOf(revenue));
    }

    public ProductAction setTransactionShipping(double shipping) {
        return put("&ts", String.valueOf(shipping));
    }

    public ProductAction setTransactionCouponCode(String coupon) {
        return put("&tcc", coupon);
    }

    public Map<String, String> toParams() {
        return new HashMap<>(params);
    }
}
