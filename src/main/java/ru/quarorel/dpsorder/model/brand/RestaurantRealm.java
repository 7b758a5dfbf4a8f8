/*
 * Turns a server Restaurant and its nested city and photos into an unmanaged tree of Realm
 * objects. getRealmObject copies the flat fields and hands the city to CityRealm.getRealmObject
 * and the photo list to RestaurantImageRealm.getRealmObjects. getRealmObjects repeats this over a
 * whole list. The accessors are the columns Realm persists.
 */
package ru.quarorel.dpsorder.model.brand;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

import ru.quarorel.dpsorder.server.model.Restaurant;

/**
 * Realm copy of a restaurant with its city and photos. The id is the primary key, so a restaurant
 * shared by several brands or promotions is stored once and updated by each copy.
 */
public class RestaurantRealm extends RealmObject {
    /**
     * Because id is the primary key, it cannot be changed on an object Realm already manages, and
     * two restaurants with the same id cannot exist as separate rows.
     */
    @PrimaryKey
    private int id;
    private CityRealm city;
    private String district;
    private String name;
    private String address;
    private String map_position;
    /**
     * Boxed Double, so the column can hold null when no distance is known.
     */
    private Double distance;
    private String phones;
    private String operating_time;
    private String info;
    private String brand;
    private boolean is_booking;
    /**
     * Stored as an int and copied as is; no conversion to a flag happens here, unlike is_booking.
     */
    private int is_pickup;
    /**
     * Null when the server sent no images list, not an empty list, so readers must handle both
     * null and empty.
     */
    private RealmList<RestaurantImageRealm> images;

    /**
     * A null restaurant gives null. Nested values follow the same rule: a null city leaves the
     * city link null, and a null images list leaves images null.
     */
    public static RestaurantRealm getRealmObject(Realm realm, Restaurant restaurant) {
        if (restaurant == null) return null;
        RestaurantRealm realmObject = new RestaurantRealm();
        realmObject.setId(restaurant.id);
        // Each restaurant gets its own new CityRealm. CityRealm has no primary key, so restaurants
        // in the same city carry separate city copies instead of sharing one.
        realmObject.setCity(CityRealm.getRealmObject(realm, restaurant.city));
        realmObject.setDistrict(restaurant.district);
        realmObject.setName(restaurant.name);
        realmObject.setAddress(restaurant.address);
        realmObject.setMap_position(restaurant.map_position);
        realmObject.setDistance(restaurant.distance);
        realmObject.setPhones(restaurant.phones);
        realmObject.setOperating_time(restaurant.operating_time);
        realmObject.setInfo(restaurant.info);
        realmObject.setBrand(restaurant.brand);
        realmObject.setIs_booking(restaurant.is_booking);
        realmObject.setIs_pickup(restaurant.is_pickup);
        // images gets a new list built from the server list; no existing managed list is reused.
        realmObject.setImages(RestaurantImageRealm.getRealmObjects(realm, restaurant.images));
        return realmObject;
    }

    /**
     * A null list gives null, not an empty list. Order is kept, and a null element becomes a null
     * entry.
     */
    public static RealmList<RestaurantRealm> getRealmObjects(Realm realm, ArrayList<Restaurant> restaurants) {
        // The parameter is ArrayList, not List, so a caller holding another List type must copy it
        // first. For three restaurants the result has three entries, each built by getRealmObject.
        if (restaurants == null) return null;
        RealmList<RestaurantRealm> result = new RealmList<>();
        for (Restaurant restaurant : restaurants) {
            result.add(getRealmObject(realm, restaurant));
        }
        return result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public CityRealm getCity() {
        return city;
    }

    public void setCity(CityRealm city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMap_position() {
        return map_position;
    }

    public void setMap_position(String map_position) {
        this.map_position = map_position;
    }

    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public String getPhones() {
        return phones;
    }

    public void setPhones(String phones) {
        this.phones = phones;
    }

    public String getOperating_time() {
        return operating_time;
    }

    public void setOperating_time(String operating_time) {
        this.operating_time = operating_time;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public boolean is_booking() {
        return is_booking;
    }

    public void setIs_booking(boolean is_booking) {
        this.is_booking = is_booking;
    }

    public int getIs_pickup() {
        return is_pickup;
    }

    public void setIs_pickup(int is_pickup) {
        this.is_pickup = is_pickup;
    }

    public RealmList<RestaurantImageRealm> getImages() {
        return images;
    }

    public void setImages(RealmList<RestaurantImageRealm> images) {
        this.images = images;
    }
}
