package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;

/**
 * One ingredient row of a past order; order_item links it to a HistoryItem by that item's id.
 */
public class HistoryIngredient implements Serializable {
    public int id; // id
    public int order; // id заказа
    public int order_item; // id блюда
    public int item_option; // id варианта блюда
    public int count; // количество
    public MenuItemIngredient item_ingridient; // выбранный ингрединет
}
