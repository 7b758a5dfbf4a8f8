package ru.quarorel.dpsorder.server.model;

import java.io.Serializable;
import java.util.List;

/**
 * Restaurant of a brand. Serializable because it travels in intents, alone and inside promotions.
 */
public class Restaurant implements Serializable {
    public int id; // id
    public City city; // город
    public String district; // район
    public String name; // название
    public String address; // адрес
    public String map_position; // координаты "широта,долгота"
    public Double distance; // расстояние до пользователя
    public String phones; // телефоны
    public String operating_time; // время работы
    public String info; // дополнительная информация
    public String brand; // id бренда
    public boolean is_booking; // можно ли забронировать стол
    public int is_pickup; // 0 - самовывоза нет
    public List<RestaurantImage> images; // фотографии

    public static class RestaurantImage implements Serializable {
        public int id; // id
        public String src; // ссылка на фото
    }
}
