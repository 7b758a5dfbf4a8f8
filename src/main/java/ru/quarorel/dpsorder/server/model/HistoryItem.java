/*
 * One dish line of a past order: its count, cooking option id and chosen option, with a check for
 * whether that option lists any ingredients; that check needs item_option to be non-null.
 */
package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;

public class HistoryItem implements Serializable {
    public int id; // id
    public int count; // количество
    public int cooking_option; // id способа приготовления
    public MenuItemOptions item_option; // выбранное блюдо

    public boolean hasItemOptionIngredients() {
        return item_option.ingredients != null && !item_option.ingredients.isEmpty();
    }
}
