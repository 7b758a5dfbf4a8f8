/*
 * Holds three timestamp strings, for the menu, promos and brands, with plain getters and setters
 * whose names keep the snake_case field names.
 */
package ru.quarorel.dpsorder.server.model;

public class LastTimeUpdate {
    private String menu_last_time;
    private String promo_last_time;
    private String brand_last_time;

    public String getMenu_last_time() {
        return menu_last_time;
    }

    public void setMenu_last_time(String menu_last_time) {
        this.menu_last_time = menu_last_time;
    }

    public String getPromo_last_time() {
        return promo_last_time;
    }

    public void setPromo_last_time(String promo_last_time) {
        this.promo_last_time = promo_last_time;
    }

    public String getBrand_last_time() {
        return brand_last_time;
    }

    public void setBrand_last_time(String brand_last_time) {
        this.brand_last_time = brand_last_time;
    }
}
