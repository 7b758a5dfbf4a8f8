package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;

/**
 * Banner shown on start (show_type 1) or once after a push (show_type 0) between date_start and
 * date_stop. type picks the target: 0 the menu item item, 1 the promotion promo_action, 2 the
 * link url; action is the old-API promotion id.
 */
public class Banner implements Serializable {
    public int id; // id
    public String image; // ссылка на картинку
    public int show_type; // 0 - после пуша, 1 - при запуске
    public String date_start; // время начала показа
    public String date_stop; // время окончания показа
    public String btn_text; // текст кнопки
    public int type; // 0 - блюдо, 1 - акция, 2 - внешняя ссылка
    public String url; // внешняя ссылка
    public int item; // id блюда
    public int promo_action; // id акции
    public int action; // id акции старого API
}
