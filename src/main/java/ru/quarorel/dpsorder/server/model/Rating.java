package ru.quarorel.dpsorder.server.model;

/**
 * Feedback to send. type 2 rates the order order_id, type 1 the restaurant rest_id; source 1 is
 * the feedback screen, 0 the dialog. A null brand is left out.
 */
public class Rating {
    public String app_version; // версия приложения
    public int stars_service; // оценка обслуживания
    public int stars_kitchen; // оценка кухни
    public String text; // текст отзыва
    public String platform; // платформа
    public int order_id; // id заказа
    public int rest_id; // id ресторана
    public String name; // имя
    public String phone; // телефон
    public Integer brand; // id бренда
    public int type; // тип отзыва
    public int source; // источник отзыва
}
