package ru.quarorel.dpsorder.server.model;

import android.text.TextUtils;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Saved delivery address. The same class is read from the server and stored in Realm, keyed by
 * id. account and city are null when the address does not carry them.
 */
public class ServerAddress extends RealmObject {
    @PrimaryKey
    private int id;
    private String name; // название адреса
    private String street; // улица
    private String house; // дом
    private String building; // строение
    private String corpus; // корпус
    private String apartment; // квартира
    private String entrance; // подъезд
    private String floor; // этаж
    private String comment; // комментарий
    private Integer account; // id аккаунта
    private Integer city; // id города

    /**
     * True when every field except id, account and city matches. Null and empty text count as the
     * same value, so an address saved without a floor matches the server copy with an empty one.
     */
    public boolean similarAddressWithoutCity(ServerAddress other) {
        if (other == null) {
            return false;
        }
        return sameText(getName(), other.getName())
                && sameText(getStreet(), other.getStreet())
                && sameText(getHouse(), other.getHouse())
                && sameText(getBuilding(), other.getBuilding())
                && sameText(getCorpus(), other.getCorpus())
                && sameText(getApartment(), other.getApartment())
                && sameText(getEntrance(), other.getEntrance())
                && sameText(getFloor(), other.getFloor())
                && sameText(getComment(), other.getComment());
    }

    private static boolean sameText(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return TextUtils.isEmpty(b);
        }
        return a.equals(b);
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

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getHouse() {
        return house;
    }

    public void setHouse(String house) {
        this.house = house;
    }

    public String getBuilding() {
        return building;
    }

    public void setBuilding(String building) {
        this.building = building;
    }

    public String getCorpus() {
        return corpus;
    }

    public void setCorpus(String corpus) {
        this.corpus = corpus;
    }

    public String getApartment() {
        return apartment;
    }

    public void setApartment(String apartment) {
        this.apartment = apartment;
    }

    public String getEntrance() {
        return entrance;
    }

    public void setEntrance(String entrance) {
        this.entrance = entrance;
    }

    public String getFloor() {
        return floor;
    }

    public void setFloor(String floor) {
        this.floor = floor;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Integer getAccount() {
        return account;
    }

    public void setAccount(Integer account) {
        this.account = account;
    }

    public Integer getCity() {
        return city;
    }

    public void setCity(Integer city) {
        this.city = city;
    }
}
