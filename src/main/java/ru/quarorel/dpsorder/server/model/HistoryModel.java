/*
 * A past order as received, with status codes, customer details, chosen dishes and ingredients,
 * plus helpers that price the order, join dish names for display and copy chosen ingredients back
 * into a menu option. getPrise and getNames walk order_item_options, so call them only when
 * hasOrderItemOptions is true. getPrise and copyIngredients read order_ingridients; getPrise
 * checks it for null, but copyIngredients needs hasOrderIngredients to be true first.
 */
package ru.quarorel.dpsorder.server.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class HistoryModel implements Serializable {
    public static final int STATUS_WAIT = 0;
    public static final int STATUS_CONFIRMED = 1;
    public static final int STATUS_IN_DELIVERY = 2;
    public static final int STATUS_COMPLETED = 3;
    /**
     * Cancelled is 10, not the next number after completed.
     */
    public static final int STATUS_CANCELLED = 10;
    public int id; // id
    public int status; // статус
    public String date; // время отправки заказа
    public String username; // имя клиента
    public String phone; // телефон клиента
    public String comment; // комментарий
    public String address; // строка адреса
    public List<HistoryItem> order_item_options; // список выбранных бюлод
    public List<HistoryIngredient> order_ingridients; // список ингредиентов
    public List<MenuItemIngredient> ingredients; // список ингредиентов

    /**
     * The order-level ingredient list picks the pricing path for every item. If it is non-empty,
     * each item is priced as base option price times count plus its matched order ingredients.
     * Otherwise each item uses item_option.getPriceWithIngridients, which adds the ingredients
     * checked on the option, times count.
     */
    public double getPrise() {
        double result = 0;
        for (HistoryItem item : order_item_options) {
            // When the order has ingredients, an item with no matching ingredient gets only its
            // base price, and ingredients checked on its option are ignored.
            if (order_ingridients != null && !order_ingridients.isEmpty()) {
                result = result + getPriceForItem(item);
            } else {
                double itemsParentPrice = item.item_option.getPriceWithIngridients();
                itemsParentPrice = itemsParentPrice * item.count;
                result = result + itemsParentPrice;
            }
        }
        return result;
    }

    /**
     * Ingredients are matched to the item by order_item == item.id, and each one is multiplied by
     * the item count. Example: option 30000 kop, count 2, one matching ingredient of 5000 kop
     * gives 300*2 + 50*2 = 700.
     */
    private double getPriceForItem(HistoryItem item) {
        double priceForItem = item.item_option.getPrice();
        priceForItem = priceForItem * item.count;

        for (HistoryIngredient historyIngredient : order_ingridients) {
            if (historyIngredient.order_item == item.id) {
                double priceIngridient = historyIngredient.item_ingridient.getPrice();
                priceIngridient = priceIngridient * item.count;
                priceForItem = priceForItem + priceIngridient;
            }
        }
        return priceForItem;
    }

    /**
     * Joins each item's parent_name with ", ". The separator is skipped while the text built so
     * far is empty, so an empty first name means the second name gets no leading comma.
     */
    public String getNames() {
        String names = "";
        for (HistoryItem item : order_item_options) {
            if (TextUtils.isEmpty(names))
                names = names + item.item_option.parent_name;
            else
                names = names + ", " + item.item_option.parent_name;
        }
        return names;
    }


    /**
     * Sets is_check to true on the ingredients of itemOptions whose id matches an order ingredient
     * of selectedItem. It changes the passed options in place and never clears checks that are
     * already set. The inner break stops at the first match for each order ingredient.
     */
    public void copyIngredients(HistoryItem selectedItem, MenuItemOptions itemOptions) {
        for (HistoryIngredient historyIngredient : order_ingridients) {
            if (historyIngredient.order_item != selectedItem.id)
                continue;
            for (MenuItemIngredient itemIngredient : itemOptions.ingredients) {
                if (itemIngredient.id == historyIngredient.item_ingridient.id) {
                    itemIngredient.is_check = true;
                    break;
                }

            }
        }
    }

    public boolean hasOrderIngredients() {
        return order_ingridients!=null && (!order_ingridients.isEmpty());
    }

    public boolean hasOrderItemOptions() {
        return order_item_options !=null && (!order_item_options.isEmpty());
    }
}
