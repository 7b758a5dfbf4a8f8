/*
 * Stores one brand in Realm as a copy of the server Brand. Scalar fields are copied as they are,
 * and each nested part is handed to its own converter, so the lists and the promo count object
 * hang off this one object. id is the primary key: copyToRealmOrUpdate replaces a stored brand
 * with the same id, while copyToRealm of a second brand with that id throws. Objects from
 * getRealmObject are unmanaged; once an object is managed, every setter must run inside a write
 * transaction.
 */
package ru.quarorel.dpsorder.model.brand;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

import ru.quarorel.dpsorder.server.model.Brand;

/**
 * Mirror of the server Brand in which the menu items, restaurants, promo counts and search types
 * are converted too, so one copy into a Realm stores the whole brand. Keyed by id.
 */
public class BrandRealm extends RealmObject {
    /**
     * Being a String, the key is compared exactly, e.g. "7" and "07" are two brands.
     */
    @PrimaryKey
    private String id;
    private String name;
    private String short_description;
    private String description;
    private String logo;
    private String image;
    private String profile_vk;
    private String profile_instagram;
    private String profile_facebook;
    private String profile_ok;
    private String profile_twitter;
    private String website;
    /**
     * Boxed, so a brand with no distance keeps null instead of 0.
     */
    private Double distance;
    private int order_by;
    private boolean with_delivery;
    private boolean to_restaurant;
    private String label;
    /**
     * Copying the brand into a Realm copies the Realm objects in these lists along with it.
     */
    private RealmList<BrandItemModelRealm> menu_items;
    private RealmList<RestaurantRealm> restaurants;
    /**
     * A single object, not a list.
     */
    private PromoCountRealm promo_count;
    private RealmList<TypeSearchRealm> types;
    /**
     * ageLimit, labelActive and points are boxed, so null survives the copy.
     */
    private Integer ageLimit;
    private String ageLimitText;
    private Boolean labelActive;
    /**
     * Boxed so a brand without the flag stays null, as in Brand.
     */
    private Boolean points;

    /**
     * Returns null for a null brand; otherwise an unmanaged copy. A null nested list stays null.
     */
    public static BrandRealm getRealmObject(Realm realm, Brand brand) {
        if (brand == null) return null;
        BrandRealm realmObject = new BrandRealm();
        // Every field is set, nulls included. Writing this copy with copyToRealmOrUpdate therefore
        // overwrites every field of a stored brand with the same id, null fields too.
        realmObject.setId(brand.id);
        realmObject.setName(brand.name);
        realmObject.setShort_description(brand.short_description);
        realmObject.setDescription(brand.description);
        realmObject.setLogo(brand.logo);
        realmObject.setImage(brand.image);
        realmObject.setProfile_vk(brand.profile_vk);
        realmObject.setProfile_instagram(brand.profile_instagram);
        realmObject.setProfile_facebook(brand.profile_facebook);
        realmObject.setProfile_ok(brand.profile_ok);
        realmObject.setProfile_twitter(brand.profile_twitter);
        realmObject.setWebsite(brand.website);
        realmObject.setDistance(brand.distance);
        realmObject.setOrder_by(brand.order_by);
        realmObject.setWith_delivery(brand.with_delivery);
        realmObject.setTo_restaurant(brand.to_restaurant);
        realmObject.setLabel(brand.label);
        realmObject.setMenu_items(BrandItemModelRealm.getRealmObjects(realm, brand.menu_items));
        // Restaurants are first copied into a new ArrayList. The null test comes first because the
        // ArrayList constructor throws NullPointerException on a null collection.
        realmObject.setRestaurants(RestaurantRealm.getRealmObjects(realm,
                brand.restaurants == null ? null : new ArrayList<>(brand.restaurants)));
        // Converted as one object rather than a list.
        realmObject.setPromo_count(PromoCountRealm.getRealmObject(realm, brand.promo_count));
        realmObject.setTypes(TypeSearchRealm.getRealmObjects(realm, brand.types));
        // These four values are read through Brand's getters rather than its fields, so whatever
        // those getters return is what gets stored.
        realmObject.setAgeLimit(brand.getAgeLimit());
        realmObject.setAgeLimitText(brand.getAgeLimitText());
        realmObject.setLabelActive(brand.getLabelActive());
        realmObject.setPoints(brand.getPoints());
        return realmObject;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getProfile_vk() {
        return profile_vk;
    }

    public void setProfile_vk(String profile_vk) {
        this.profile_vk = profile_vk;
    }

    public String getProfile_instagram() {
        return profile_instagram;
    }

    public void setProfile_instagram(String profile_instagram) {
        this.profile_instagram = profile_instagram;
    }

    public String getProfile_facebook() {
        return profile_facebook;
    }

    public void setProfile_facebook(String profile_facebook) {
        this.profile_facebook = profile_facebook;
    }

    public String getProfile_ok() {
        return profile_ok;
    }

    public void setProfile_ok(String profile_ok) {
        this.profile_ok = profile_ok;
    }

    public String getProfile_twitter() {
        return profile_twitter;
    }

    public void setProfile_twitter(String profile_twitter) {
        this.profile_twitter = profile_twitter;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Returns null when none was stored; assigning that to a double throws NullPointerException.
     */
    public Double getDistance() {
        return distance;
    }

    public void setDistance(Double distance) {
        this.distance = distance;
    }

    public int getOrder_by() {
        return order_by;
    }

    public void setOrder_by(int order_by) {
        this.order_by = order_by;
    }

    public boolean isWith_delivery() {
        return with_delivery;
    }

    public void setWith_delivery(boolean with_delivery) {
        this.with_delivery = with_delivery;
    }

    public boolean isTo_restaurant() {
        return to_restaurant;
    }

    public void setTo_restaurant(boolean to_restaurant) {
        this.to_restaurant = to_restaurant;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public RealmList<BrandItemModelRealm> getMenu_items() {
        return menu_items;
    }

    public void setMenu_items(RealmList<BrandItemModelRealm> menu_items) {
        this.menu_items = menu_items;
    }

    public RealmList<RestaurantRealm> getRestaurants() {
        return restaurants;
    }

    public void setRestaurants(RealmList<RestaurantRealm> restaurants) {
        this.restaurants = restaurants;
    }

    public PromoCountRealm getPromo_count() {
        return promo_count;
    }

    /**
     * Accepts null, which leaves the brand without a promo_count link.
     */
    public void setPromo_count(PromoCountRealm promo_count) {
        this.promo_count = promo_count;
    }

    public RealmList<TypeSearchRealm> getTypes() {
        return types;
    }

    public void setTypes(RealmList<TypeSearchRealm> types) {
        this.types = types;
    }

    /**
     * May be null, like getDistance.
     */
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

    /**
     * May be null.
     */
    public Boolean getLabelActive() {
        return labelActive;
    }

    public void setLabelActive(Boolean labelActive) {
        this.labelActive = labelActive;
    }

    /**
     * May be null. Test it with Boolean.TRUE.equals(getPoints()), because if (getPoints()) throws
     * NullPointerException on null.
     */
    public Boolean getPoints() {
        return points;
    }

    public void setPoints(Boolean points) {
        this.points = points;
    }
}
