/*
 * Holds one menu item in a form Realm can store, and builds it from the server-side
 * MenuCategoryItem. getRealmObject copies each scalar field across and hands each nested list to
 * the converter of the matching Realm class (labels, options, ingredients, cooking options). The
 * try_also values go through RealmInteger.toRealmList, which is the only step that uses the Realm
 * passed in. getRealmObjects runs the same conversion over a whole list, and MenuCategoryRealm
 * calls it for a category's items. Every object is created with new, so it stays unmanaged until a
 * caller stores it.
 */
package ru.quarorel.dpsorder.model.menuRealm;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

import ru.quarorel.dpsorder.server.model.MenuCategoryItem;

public class MenuCategoryItemRealm extends RealmObject {
    /**
     * Realm primary key, copied straight from the server item, so each stored
     * MenuCategoryItemRealm needs a distinct id.
     */
    @PrimaryKey
    private int id;
    private int parent_menu;
    private String name;
    private String description;
    private String extra_description;
    private String src;
    private boolean is_addorder_list;
    private boolean is_active;
    private int min_order;
    private int order_by;
    private String calorie;
    private String size;

    /**
     * Gson maps the JSON key is_only_pickup onto this field. As a boxed Boolean it can hold null
     * as well as true and false, and a null from the source item stays null.
     */
    @SerializedName("is_only_pickup")
    private Boolean isOnlyPickup;

    private RealmList<MenuLabelRealm> label;
    private RealmList<MenuItemOptionsRealm> options;
    /**
     * Realm cannot hold a plain list of ints here, so the item's try_also values are kept as a
     * list of RealmInteger wrappers.
     */
    private RealmList<RealmInteger> try_also;
    /**
     * Ingredients and cooking options are null whenever the source list is null, because their
     * converters return null rather than an empty list.
     */
    private RealmList<MenuItemIngredientRealm> ingredients;
    private RealmList<MenuItemCookingOptionRealm> cooking_options;

    public RealmList<MenuLabelRealm> getLabel() {
        return label;
    }

    public void setLabel(RealmList<MenuLabelRealm> label) {
        this.label = label;
    }

    /**
     * Returns null for a null item. Otherwise it returns a new unmanaged object with every field
     * copied from the item; the nested lists are built by the converters below.
     */
    public static MenuCategoryItemRealm  getRealmObject(Realm realm, MenuCategoryItem item){
        if(item==null){
            return null;
        }
        MenuCategoryItemRealm self=new MenuCategoryItemRealm();
        self.setId(item.id);
        self.setName(item.name);
        self.setDescription(item.description);
        self.setExtra_description(item.extra_description);
        self.setSrc(item.src);
        self.setIs_addorder_list(item.is_addorder_list);
        // Read through the item's getter rather than a field and stored boxed, so an absent value
        // is kept as null instead of becoming false.
        self.setOnlyPickup(item.getOnlyPickup());
        self.setIs_active(item.is_active);
        self.setParent_menu(item.parent_menu);
        self.setMin_order(item.min_order);

        self.setOrder_by(item.order_by);
        self.setCalorie(item.calorie);
        self.setSize(item.size);

        self.setLabel(MenuLabelRealm.getRealmObjects(item.label));


        self.setOptions(MenuItemOptionsRealm.getRealmObjects(item.options));

        // This is the only converter that takes realm; the others need only the source list.
        self.setTry_also(RealmInteger.toRealmList(realm, item.try_also));

        // A null item.ingredients leaves ingredients null, because
        // MenuItemIngredientRealm.getRealmObjects returns null for a null list.
        self.setIngredients(MenuItemIngredientRealm.getRealmObjects(item.ingredients));

        self.setCooking_options(MenuItemCookingOptionRealm.getRealmObjects(item.cooking_options));

        return self;
    }

    /**
     * Converts items one by one and keeps their order: an empty list gives an empty RealmList, but
     * a null list gives null, so callers must check before iterating. realm is passed through to
     * each item's try_also conversion.
     */
    public static RealmList<MenuCategoryItemRealm> getRealmObjects(Realm realm, ArrayList<MenuCategoryItem> items){
        RealmList<MenuCategoryItemRealm> menuCategoryItemsRealm=new RealmList<>();
        if(items==null){
            return null;
        }
        for(MenuCategoryItem item:items){
            menuCategoryItemsRealm.add(MenuCategoryItemRealm.getRealmObject(realm,item));
        }
        return menuCategoryItemsRealm;

    }

    public RealmList<MenuItemOptionsRealm> getOptions() {
        return options;
    }

    public void setOptions(RealmList<MenuItemOptionsRealm> options) {
        this.options = options;
    }

    public RealmList<MenuItemIngredientRealm> getIngredients() {
        return ingredients;
    }

    public void setIngredients(RealmList<MenuItemIngredientRealm> ingredients) {
        this.ingredients = ingredients;
    }

    public RealmList<MenuItemCookingOptionRealm> getCooking_options() {
        return cooking_options;
    }

    public void setCooking_options(RealmList<MenuItemCookingOptionRealm> cooking_options) {
        this.cooking_options = cooking_options;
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
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getExtra_description() {
        return extra_description;
    }
    public void setExtra_description(String extra_description) {
        this.extra_description = extra_description;
    }
    public String getSrc() {
        return src;
    }
    public void setSrc(String src) {
        this.src = src;
    }
    public boolean is_addorder_list() {
        return is_addorder_list;
    }
    public void setIs_addorder_list(boolean is_addorder_list) {
        this.is_addorder_list = is_addorder_list;
    }
    public boolean is_active() {
        return is_active;
    }
    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }
    public int getParent_menu() {
        return parent_menu;
    }
    public void setParent_menu(int parent_menu) {
        this.parent_menu = parent_menu;
    }
    public int getMin_order() {
        return min_order;
    }
    public void setMin_order(int min_order) {
        this.min_order = min_order;
    }
    public int getOrder_by() {
        return order_by;
    }
    public void setOrder_by(int order_by) {
        this.order_by = order_by;
    }

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public RealmList<RealmInteger> getTry_also() {
        return try_also;
    }

    public void setTry_also(RealmList<RealmInteger> try_also) {
        this.try_also = try_also;
    }

    /**
     * Returns the boxed value, which may be null. Unboxing it into a boolean without a check
     * throws NullPointerException.
     */
    public Boolean getOnlyPickup() {
        return isOnlyPickup;
    }

    public void setOnlyPickup(Boolean onlyPickup) {
        isOnlyPickup = onlyPickup;
    }
}
