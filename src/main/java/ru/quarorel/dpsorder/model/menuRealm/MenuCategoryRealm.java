package ru.quarorel.dpsorder.model.menuRealm;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import ru.quarorel.dpsorder.server.model.MenuCategory;

/**
 * Realm-stored copy of a server MenuCategory together with its items. Because id is the primary
 * key, there is one stored row per id.
 */
public class MenuCategoryRealm extends RealmObject {
    @PrimaryKey
    private int id;
    private int parent;
    private int order_by;
    private String name;
    private String description;
    private String default_icon;
    @SerializedName("is_only_pickup")
    private Boolean isOnlyPickup;
    private boolean is_all;
    private boolean is_favorites;
    /**
     * Not part of the server category. It is filled from the caller's brand_id argument and is
     * null when the two-argument overload is used.
     */
    private String brand_id;


    @SerializedName("is_cuisine")
    private Boolean isCuisine;

    @SerializedName("cuisine_icon_src")
    private String cuisineLogoSrc;

    @SerializedName("icon_src")
    private String iconSrc;

    @SerializedName("background_src")
    private String backgroundSrc;

    /**
     * Boxed so an absent server value stays null rather than false; the same holds for isCuisine
     * and isOnlyPickup.
     */
    @SerializedName("is_active")
    private Boolean isActive;

    private String label;


    private RealmList<MenuCategoryItemRealm> items;

    /**
     * Returns null for a null category. The result is unmanaged, and the realm is only passed on
     * for the items' try_also lists. brand_id is stored as given, including null.
     */
    public static MenuCategoryRealm getRealmObject(Realm realm, MenuCategory item, String brand_id){
        if(item==null)return null;
        MenuCategoryRealm menuCategoryRealm=new MenuCategoryRealm();
        menuCategoryRealm.setId(item.id);
        menuCategoryRealm.setParent(item.parent);
        menuCategoryRealm.setOrder_by(item.order_by);
        menuCategoryRealm.setName(item.name);
        menuCategoryRealm.setDescription(item.description);
        menuCategoryRealm.setDefault_icon(item.default_icon);
        menuCategoryRealm.setOnlyPickup(item.getOnlyPickup());
        menuCategoryRealm.setIs_all(item.is_all);
        menuCategoryRealm.setIs_favorites(item.is_favorites);
        menuCategoryRealm.setIconSrc(item.getIconSrc());
        menuCategoryRealm.setBrand_id(brand_id);

        // Null when the server category has no items list; an empty list stays empty.
        menuCategoryRealm.setItems(MenuCategoryItemRealm.getRealmObjects(realm, item.items));

        menuCategoryRealm.setCuisine(item.getCuisine());
        menuCategoryRealm.setActive(item.getActive());

        menuCategoryRealm.setCuisineLogoSrc(item.getCuisineLogoSrc());
        menuCategoryRealm.setBackgroundSrc(item.getBackgroundSrc());
        menuCategoryRealm.setLabel(item.getLabel());

        menuCategoryRealm.setActive(item.getActive());
        return menuCategoryRealm;
    }
    /**
     * Same conversion without a brand, which leaves brand_id null.
     */
    public static MenuCategoryRealm getRealmObject(Realm realm, MenuCategory item){
        return MenuCategoryRealm.getRealmObject(realm, item, null);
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
