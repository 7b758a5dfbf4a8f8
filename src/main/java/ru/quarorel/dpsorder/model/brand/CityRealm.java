/*
 * Copies a server City into a Realm model field by field; the accessors are how Realm reads and
 * writes its three columns.
 */
package ru.quarorel.dpsorder.model.brand;

import io.realm.Realm;
import io.realm.RealmObject;

import ru.quarorel.dpsorder.server.model.City;

/**
 * Realm copy of a restaurant's city.
 */
public class CityRealm extends RealmObject {
    private int id;
    private String name;
    private String brand;

    /**
     * A null city gives null. The copy is built with new, so it is unmanaged and nothing is
     * written to realm here.
     */
    public static CityRealm getRealmObject(Realm realm, City city) {
        if (city == null) return null;
        CityRealm realmObject = new CityRealm();
        realmObject.setId(city.id);
        realmObject.setName(city.name);
        realmObject.setBrand(city.brand);
        return realmObject;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }
}
