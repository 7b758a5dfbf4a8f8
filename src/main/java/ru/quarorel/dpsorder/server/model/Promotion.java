package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;
import java.util.List;

/**
 * Promotion or news item read from the server. type takes one of NEWS, SALE, SALE_DISH or EVENT.
 */
public class Promotion implements Serializable, Cloneable {
    public static final int NEWS = 0;
    public static final int SALE = 1;
    public static final int SALE_DISH = 2;
    public static final int EVENT = 3;
    public String date_event;
    public String date_start_reg;
    public boolean is_promo_code;
    public boolean is_register_bonus;
    public boolean success;
    public String reason;
    public String date_stop_reg;
    /**
     * -1 means no position has been assigned.
     */
    public int position = -1;


    public int id; // id
    public int status; // статус
    public int type; // тип
    public String thumbnail;
    public String picture;
    public int order_by; // вес при упорядочивании (самый большой вес показывается первым)
    public String short_description; // краткое описание
    public String description; // описание
    public String name; // имя
    public String date_start; // время начала действия акции
    public String date_stop; // время окончания действия акции
    public String phone; // телефон акции
    public boolean is_one_time; // является ли акция одноразовой
    public boolean is_show_basket; // показывать ли корзину
    public boolean is_geo;
    public String date; // время создания новости или акции
    public List<PromotionPicture> pictures; // список ссылок на фотографии
    public List<Restaurant> restaurant; // список ресторанов, где действует акция (если список пустой - во всех ресторанах)
    public List<PromotionConditions> conditions; // условия при которых акция становиться доступной (типы описаны в PromotionConditions)
    public List<PromotionConditions> show_conditions; // условия отображения предупреждения о условиях акции
    public List<PromotionPrice> promo_dishes; // блюда которые становятся доступны при выборе акции
    public List<Integer> target_group; // список таргет, для которых активна данное меню
    public List<Integer> brands; // список Брендов
    public PromotionPrice dish; // блюдо для акции с одним блюдом


    /**
     * Shallow copy: the lists and dish are shared with the original, so changing one changes the
     * other.
     */
    @Override
    public Promotion clone() {
        try {
            return (Promotion) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable.
            throw new InternalError();
        }
    }

    public static class PromotionPicture implements Serializable{
        public String src; // ссылка на фото
    }
}
