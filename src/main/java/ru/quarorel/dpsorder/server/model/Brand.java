package ru.quarorel.dpsorder.server.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import ru.quarorel.dpsorder.model.BrandItemModel;

/**
 * Brand (place) with its restaurants and menu files. Stored as JSON in Settings and in Realm as
 * BrandRealm.
 */
public class Brand {
    public String id; // id
    public String name; // название
    public String short_description; // краткое описание
    public String description; // описание
    public String logo; // ссылка на логотип
    public String image; // ссылка на картинку
    public String profile_vk;
    public String profile_instagram;
    public String profile_facebook;
    public String profile_ok;
    public String profile_twitter;
    public String website; // сайт
    public Double distance; // расстояние до пользователя
    public int order_by; // вес при упорядочивании
    public boolean with_delivery; // есть ли доставка
    public boolean to_restaurant;
    public String label; // текст метки
    public List<BrandItemModel> menu_items; // меню в виде файлов и ссылок
    public List<Restaurant> restaurants; // рестораны
    public PromoCount promo_count; // количество акций и событий
    public List<TypeSearch> types; // типы для поиска

    @SerializedName("age_limit")
    private Integer ageLimit;
    @SerializedName("age_limit_text")
    private String ageLimitText;
    @SerializedName("label_active")
    private Boolean labelActive;
    /**
     * Whether bonus points can be spent here. Null means the server did not say, which callers
     * take as allowed.
     */
    private Boolean points;

    public Integer getAgeLimit() {
        return ageLimit;
    }

    public void setAgeLimit(Integer ageLimit) {
        this.ageLimit = ageLimit;
    }

    public String getAgeLimitText() {
        return ageLimitText;
    }

    public void setAgeLimitText(String ageLimitText) {
        this.ageLimitText = ageLimitText;
    }

    public Boolean getLabelActive() {
        return labelActive;
    }

    public void setLabelActive(Boolean labelActive) {
        this.labelActive = labelActive;
    }

    public Boolean getPoints() {
        return points;
    }

    public void setPoints(Boolean points) {
        this.points = points;
    }

    public static class PromoCount {
        public int actions; // количество акций
        public int events; // количество событий
        public String action_title; // заголовок акций
        public String events_title; // заголовок событий
    }
}
