package ru.quarorel.dpsorder.server.model;

import java.util.ArrayList;

/**
 * One basket line as sent in the order's basket JSON. A null cooking_option_id is left out.
 */
public class OrderBasket {
    public int id; // id варианта блюда
    public int count; // количество
    public Integer cooking_option_id; // id способа приготовления
    public ArrayList<OrderIngrs> ingrs; // выбранные ингредиенты

    public static class OrderIngrs {
        public int id; // id ингредиента
        public int count; // количество
    }
}
