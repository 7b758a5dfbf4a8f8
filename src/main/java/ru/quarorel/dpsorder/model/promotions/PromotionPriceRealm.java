/*
 * Turns a server-side PromotionPrice into a Realm record of six integer fields, one at a time or
 * for a whole list. The list converter calls the single converter for each element, and
 * PromotionRealm uses both to fill its dish and promo_dishes links. Objects are built with new, so
 * they stay unmanaged until a caller copies them into a Realm.
 */
package ru.quarorel.dpsorder.model.promotions;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

import ru.quarorel.dpsorder.server.model.PromotionPrice;

public class PromotionPriceRealm extends RealmObject {

    private int id;
    private int promo_price;
    private int item;
    private int brand;
    private int item_option;
    private int cooking_option;

    /**
     * Fields are copied one to one; a null price yields null rather than an empty record, so the
     * link that stores the result can end up null.
     */
    public static PromotionPriceRealm getRealmObject(Realm realmMain, PromotionPrice price) {
        if (price == null) return null;
        PromotionPriceRealm realmObject = new PromotionPriceRealm();
        realmObject.setId(price.id);
        realmObject.setPromo_price(price.promo_price);
        realmObject.setItem(price.item);
        realmObject.setBrand(price.brand);
        realmObject.setItem_option(price.item_option);
        realmObject.setCooking_option(price.cooking_option);
        return realmObject;
    }

    public static RealmList<PromotionPriceRealm> getRealmObjects(Realm realmMain, List<PromotionPrice> prices) {
        RealmList<PromotionPriceRealm> realmList = new RealmList<>();
        // A null list gives null, not an empty list; an empty list gives an empty RealmList, and
        // element order is kept.
        if (prices == null) return null;
        for (PromotionPrice price : prices) {
            realmList.add(PromotionPriceRealm.getRealmObject(realmMain, price));
        }
        return realmList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPromo_price() {
        return promo_price;
    }

    public void setPromo_price(int promo_price) {
        this.promo_price = promo_price;
    }

    public int getItem() {
        return item;
    }

    public void setItem(int item) {
        this.item = item;
    }

    public int getBrand() {
        return brand;
    }

    public void setBrand(int brand) {
        this.brand = brand;
    }

    public int getItem_option() {
        return item_option;
    }

    public void setItem_option(int item_option) {
        this.item_option = item_option;
    }

    public int getCooking_option() {
        return cooking_option;
    }

    public void setCooking_option(int cooking_option) {
        this.cooking_option = cooking_option;
    }
}
