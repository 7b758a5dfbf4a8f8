package ru.quarorel.dpsorder.server.model;

import java.util.List;

/**
 * Target group of users for a promotion.
 */
public class PromotionGroupUser {
    public int id; // id
    public int type; // тип
    public String name; // название
    public String platform; // платформа
    public int uantity_orders; // количество заказов
    public int average_check_more; // средний чек больше
    public int average_check_less; // средний чек меньше
    public int without_order_day; // дней без заказа
    public boolean birthday; // день рождения
    public List<String> user_access;
}
