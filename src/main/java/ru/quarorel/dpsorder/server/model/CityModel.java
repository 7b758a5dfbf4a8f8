package ru.quarorel.dpsorder.server.model;

/**
 * City from the city list with its delivery terms.
 */
public class CityModel {
    public int id; // id
    public String name; // название
    public int free_delivery_price; // сумма бесплатной доставки
    public String order_start; // начало приёма заказов
    public String order_end; // окончание приёма заказов
    private int default_delivery_time_start; // минимальное время до доставки, в минутах

    public int getDefaultDeliveryTimeStart() {
        return default_delivery_time_start;
    }
}
