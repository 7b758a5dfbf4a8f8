package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;

/**
 * Promotional price for a dish or option.
 */
public class PromotionPrice implements Serializable {
    public int id; // id
    /**
     * Example: 19900 kopecks is 199 roubles.
     */
    public int promo_price; // цена в копейках по акции
    public int item_option; // id варианта блюда
    public int item; // id блюда (можно отправить либо этот параметр, либо item_option)
    public int cooking_option; // id variant (можно отправить либо этот параметр, либо item)
    public int brand; // id бренда
}
