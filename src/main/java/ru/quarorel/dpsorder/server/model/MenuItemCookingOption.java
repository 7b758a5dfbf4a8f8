package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;

/**
 * Cooking method of a dish. is_check is client-side selection state and is not set by the server.
 */
public class MenuItemCookingOption implements Serializable {
    public int id; // id
    public String name; // название
    public String description; // описание
    public String calorie; // значение каллорий
    public boolean is_main; // считать ли основным способом приготовления

    public boolean is_check = false; // признак что параметр выбран

    public MenuItemCookingOption() {
    }

    /**
     * Copies is_check too, so the selection carries over to the copy.
     */
    public MenuItemCookingOption(MenuItemCookingOption option) {
        id = option.id;
        name = option.name;
        description = option.description;
        calorie = option.calorie;
        is_check = option.is_check;
        is_main = option.is_main;
    }
}
