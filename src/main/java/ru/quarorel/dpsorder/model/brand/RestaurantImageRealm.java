/*
 * Copies restaurant photos into Realm. getRealmObjects walks a list and calls getRealmObject for
 * each image, which copies id and src; the resulting RealmList is what RestaurantRealm stores as
 * its images.
 */
package ru.quarorel.dpsorder.model.brand;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

import ru.quarorel.dpsorder.server.model.Restaurant;

/**
 * Realm copy of a restaurant photo.
 */
public class RestaurantImageRealm extends RealmObject {
    private int id;
    private String src;

    /**
     * A null image gives null, which getRealmObjects then stores as a null entry in its list.
     */
    public static RestaurantImageRealm getRealmObject(Realm realm, Restaurant.RestaurantImage image) {
        if (image == null) return null;
        RestaurantImageRealm realmObject = new RestaurantImageRealm();
        realmObject.setId(image.id);
        realmObject.setSrc(image.src);
        return realmObject;
    }

    /**
     * A null list gives null. Order is kept, and a null element becomes a null entry.
     */
    public static RealmList<RestaurantImageRealm> getRealmObjects(Realm realm, List<Restaurant.RestaurantImage> images) {
        if (images == null) return null;
        // The new RealmList is unmanaged, so filling it touches no realm. For two images it
        // returns two copies in the same order.
        RealmList<RestaurantImageRealm> result = new RealmList<>();
        for (Restaurant.RestaurantImage image : images) {
            result.add(getRealmObject(realm, image));
        }
        return result;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
