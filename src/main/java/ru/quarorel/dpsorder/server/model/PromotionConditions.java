package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;
import java.util.List;

/**
 * One condition of a promotion; type takes one of the TYPE_ constants below.
 */
public class PromotionConditions implements Serializable {
    public static final int TYPE_AMOUNT = 0;
    public static final int TYPE_TIME = 1;
    public static final int TYPE_DISH = 2;
    public int id; // id
    public int type; // тип (см. описание в классе Promotion), тип выполнения условия акции
    public List<Integer> days; // список дней, когда работает акция (null, если работает всегда)
    public String time_start; // время с которого доступны блюда, или время с к=которого работает акция (время может быть разным в зависимости от дня акции)
    public String time_end; // время до которого работает акция (время может быть разным в зависимости от дня акции)
    public int promo_quantity; // кол-во по акции (количество блюд которое можно взять с тем, или иным условием, например можно взать две пиццы на прозрачное тесто)
    /**
     * Example: 50000 kopecks is a 500 rouble minimum.
     */
    public int min_sum; // минимальная сумма заказа в копейках
    /**
     * A String here, while item_option is an int.
     */
    public String item; // id блюда, которое является условием
    public int item_option; // id варианта блюда, которое является условием
}
