/*
 * A menu category, with its ids, sort weight, texts, flags, site images and the list of its
 * dishes, held in public fields with matching accessors. Fields marked with SerializedName take
 * the given snake_case key and are stored under camelCase private names. The other fields are
 * named exactly as their keys.
 */
package ru.quarorel.dpsorder.server.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MenuCategory {
    public String default_icon; // названия иконки у категории для списка на телефоне
    @SerializedName("icon_src")
    private String iconSrc; // ссылка на иконку для Shape на сайте
    @SerializedName("background_src")
    private String backgroundSrc; // ссылка на картинку фона на сайте
    /**
     * Kept as Boolean rather than boolean, so it stays null when the key is absent; getCuisine
     * returns that null as is.
     */
    @SerializedName("is_cuisine")
    private Boolean isCuisine;
    @SerializedName("cuisine_icon_src")
    private String cuisineLogoSrc; // ссылка на иконку для заголовка на сайте
    /**
     * A Boolean wrapper like isCuisine, so getActive can return null and a caller that unboxes it
     * must check for null first.
     */
    @SerializedName("is_active")
    private Boolean isActive; // флаг активности
    @SerializedName("is_only_pickup")
    private Boolean isOnlyPickup;
    private String label;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public int getOrder_by() {
        return order_by;
    }

    public void setOrder_by(int order_by) {
        this.order_by = order_by;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDefault_icon() {
        return default_icon;
    }

    public void setDefault_icon(String default_icon) {
        this.default_icon = default_icon;
    }

    /**
     * The getter is named like the field, not in the isX form, and it returns the primitive flag,
     * which is false by default.
     */
    public boolean is_all() {
        return is_all;
    }

    public void setIs_all(boolean is_all) {
        this.is_all = is_all;
    }


    public boolean is_favorites() {
        return is_favorites;
    }

    public void setIs_favorites(boolean is_favorites) {
        this.is_favorites = is_favorites;
    }

    public int id;
    /**
     * Zero is the default parent id when none is set.
     */
    public int parent = 0;
    public int order_by;
    public String name;
    public String description;
    public boolean is_all;
    public boolean is_favorites;
    /**
     * Stays null until setBrand_id is called.
     */
    private String brand_id = null;
    /**
     * Dishes of this category, returned and replaced by reference through getItems and setItems.
     */
    public ArrayList<MenuCategoryItem> items;

    public ArrayList<MenuCategoryItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<MenuCategoryItem> items) {
        this.items = items;
    }

    public String getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(String brand_id) {
        this.brand_id = brand_id;
    }

    public Boolean getCuisine() {
        return isCuisine;
    }

    public void setCuisine(Boolean cuisine) {
        isCuisine = cuisine;
    }

    public String getCuisineLogoSrc() {
        return cuisineLogoSrc;
    }

    public void setCuisineLogoSrc(String cuisineLogoSrc) {
        this.cuisineLogoSrc = cuisineLogoSrc;
    }

    public String getIconSrc() {
        return iconSrc;
    }

    public void setIconSrc(String iconSrc) {
        this.iconSrc = iconSrc;
    }

    public String getBackgroundSrc() {
        return backgroundSrc;
    }

    public void setBackgroundSrc(String backgroundSrc) {
        this.backgroundSrc = backgroundSrc;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Boolean getActive() {
        return isActive;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    /**
     * Like getActive, this can return null when the flag was never set.
     */
    public Boolean getOnlyPickup() {
        return isOnlyPickup;
    }

    public void setOnlyPickup(Boolean onlyPickup) {
        isOnlyPickup = onlyPickup;
    }
}
