/*
 * Holds one ingredient of a menu item in Realm form and converts the server-side
 * MenuItemIngredient into it, singly or as a list. MenuCategoryItemRealm uses the list form for an
 * item's ingredients. No Realm instance is needed, and the objects built are unmanaged until
 * stored.
 */
package ru.quarorel.dpsorder.model.menuRealm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

import ru.quarorel.dpsorder.server.model.MenuItemIngredient;

public class MenuItemIngredientRealm extends RealmObject {
    /**
     * Realm primary key copied from the server ingredient, so each stored ingredient needs a
     * distinct id.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String description;
    /**
     * Copied unchanged as a double, with no rounding or unit conversion applied here.
     */
    private double price_kop;
    private boolean is_check;

    /**
     * Returns null for a null ingredient; otherwise a new object with id, name, description,
     * price_kop and is_check copied.
     */
    public static MenuItemIngredientRealm  getRealmObject(MenuItemIngredient item) {
        if(item==null)return null;
        MenuItemIngredientRealm self=new MenuItemIngredientRealm();
        self.setId(item.id);
        self.setName(item.name);
        self.setDescription(item.description);
        self.setPrice_kop(item.price_kop);
        self.setIs_check(item.is_check);
        return self;
    }

    /**
     * Keeps the source order and turns an empty list into an empty RealmList. A null list returns
     * null, which leaves the item's ingredients null.
     */
    public static RealmList<MenuItemIngredientRealm> getRealmObjects(ArrayList<MenuItemIngredient> items){
        RealmList<MenuItemIngredientRealm> realmIngredients=new RealmList<>();
        if(items==null){
            return null;
        }
        for(MenuItemIngredient item:items){
            realmIngredients.add(MenuItemIngredientRealm.getRealmObject(item));
        }
        return realmIngredients;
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
    public double getPrice_kop() {
        return price_kop;
    }
    public void setPrice_kop(double price_kop) {
        this.price_kop = price_kop;
    }
    public boolean is_check() {
        return is_check;
    }
    public void setIs_check(boolean is_check) {
        this.is_check = is_check;
    }

}
