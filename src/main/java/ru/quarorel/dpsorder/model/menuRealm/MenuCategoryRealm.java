/*
 * Holds one menu category in Realm form, built from the server-side MenuCategory plus an optional
 * brand id supplied by the caller. getRealmObject copies the plain fields, reads the boxed and
 * renamed fields through the category's getters, and converts the category's items through
 * MenuCategoryItemRealm.getRealmObjects. That item step is the only place the Realm is passed
 * along. The two-argument overload runs the same conversion with brand_id left null. The result is
 * a new unmanaged object.
 */
package ru.quarorel.dpsorder.model.menuRealm;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import ru.quarorel.dpsorder.server.model.MenuCategory;

public class MenuCategoryRealm extends RealmObject {
    /**
     * Realm primary key taken from the server category, so it must be unique among stored
     * categories.
     */
    @PrimaryKey
    private int id;
    private int parent;
    private int order_by;
    private String name;
    private String description;
    private String default_icon;
    /**
     * Gson reads the JSON key is_only_pickup into this boxed Boolean, so the field may be null
     * when the source value is null.
     */
    @SerializedName("is_only_pickup")
    private Boolean isOnlyPickup;
    private boolean is_all;
    private boolean is_favorites;
    /**
     * Not taken from the server category. It comes from the brand_id argument of getRealmObject
     * and is null when the two-argument overload is used.
     */
    private String brand_id;


    /**
     * The SerializedName annotations in this block map snake_case JSON keys onto camelCase fields;
     * for fields without the annotation Gson uses the field's own name as the key.
     */
    @SerializedName("is_cuisine")
    private Boolean isCuisine;

    @SerializedName("cuisine_icon_src")
    private String cuisineLogoSrc;

    @SerializedName("icon_src")
    private String iconSrc;

    @SerializedName("background_src")
    private String backgroundSrc;

    @SerializedName("is_active")
    private Boolean isActive;

    /**
     * A single String here, unlike MenuCategoryItemRealm, whose label is a list of MenuLabelRealm
     * objects.
     */
    private String label;


    /**
     * Null when the source category has no items list, because the item converter returns null for
     * a null list.
     */
    private RealmList<MenuCategoryItemRealm> items;

    /**
     * Returns null for a null category. Otherwise it copies every field and stores brand_id
     * exactly as given, null included. It also converts category.items, so each nested item and
     * its lists are built in the same call.
     */
    public static MenuCategoryRealm getRealmObject(Realm realm, MenuCategory category, String brand_id){
        if(category==null)return null;
        MenuCategoryRealm menuCategoryRealm=new MenuCategoryRealm();
        menuCategoryRealm.setId(category.id);
        menuCategoryRealm.setParent(category.parent);
        menuCategoryRealm.setOrder_by(category.order_by);
        menuCategoryRealm.setName(category.name);
        menuCategoryRealm.setDescription(category.description);
        menuCategoryRealm.setDefault_icon(category.default_icon);
        menuCategoryRealm.setOnlyPickup(category.getOnlyPickup());
        menuCategoryRealm.setIs_all(category.is_all);
        menuCategoryRealm.setIs_favorites(category.is_favorites);
        menuCategoryRealm.setIconSrc(category.getIconSrc());
        menuCategoryRealm.setBrand_id(brand_id);

        // The only step that uses realm; it is passed down to each item so that its try_also
        // values can be converted.
        menuCategoryRealm.setItems(MenuCategoryItemRealm.getRealmObjects(realm, category.items));

        menuCategoryRealm.setCuisine(category.getCuisine());
        menuCategoryRealm.setActive(category.getActive());

        menuCategoryRealm.setCuisineLogoSrc(category.getCuisineLogoSrc());
        menuCategoryRealm.setBackgroundSrc(category.getBackgroundSrc());
        menuCategoryRealm.setLabel(category.getLabel());

        menuCategoryRealm.setActive(category.getActive());
        return menuCategoryRealm;
    }
    /**
     * Same conversion with no brand id, so brand_id stays null on the result.
     */
    public static MenuCategoryRealm getRealmObject(Realm realm, MenuCategory category){
        return MenuCategoryRealm.getRealmObject(realm, category, null);
    }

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

    public RealmList<MenuCategoryItemRealm> getItems() {
        return items;
    }

    public void setItems(RealmList<MenuCategoryItemRealm> items) {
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

    /**
     * Boxed value that may be null; callers that need a plain boolean must check it first.
     */
    public Boolean getActive() {
        return isActive;
    }

    public void setActive(Boolean active) {
        isActive = active;
    }

    public Boolean getOnlyPickup() {
        return isOnlyPickup;
    }

    public void setOnlyPickup(Boolean onlyPickup) {
        isOnlyPickup = onlyPickup;
    }
}
