package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;

/**
 * Extra ingredient; the price is held in kopecks as a double.
 */
public class MenuItemIngredient implements Serializable {
    public int id; // id
    public String name; // название
    public String description; // описание
    public double price_kop; // цена в коп.
    public boolean is_check = false; // признак что параметр выбран

    public MenuItemIngredient() {
    }

    /**
     * Copies is_check, so a copied ingredient keeps its selection.
     */
    public MenuItemIngredient(MenuItemIngredient itemIngredient) {
        id = itemIngredient.id; // id
        name = itemIngredient.name; // название
        description = itemIngredient.description; // описание
        price_kop = itemIngredient.price_kop; // цена в коп.
        is_check = itemIngredient.is_check; // признак что параметр выбран
    }

    /**
     * Roubles: 4950 kop gives 49.5.
     */
    public double getPrice(){
        return price_kop / 100;
    }
}
