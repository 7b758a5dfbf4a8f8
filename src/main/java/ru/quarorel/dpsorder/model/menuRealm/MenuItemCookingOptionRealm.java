/*
 * Holds one cooking option of a menu item in Realm form and converts the server-side
 * MenuItemCookingOption into it, either one at a time or as a list. MenuCategoryItemRealm uses the
 * list form to fill an item's cooking_options. Unlike the item converter, this needs no Realm
 * instance, and the objects it makes are unmanaged.
 */
package ru.quarorel.dpsorder.model.menuRealm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;

public class MenuItemCookingOptionRealm extends RealmObject {
    /**
     * Realm primary key copied from the server option, so stored options need distinct ids.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String description;
    /**
     * Stored as the server's String and copied as is, with no parsing into a number.
     */
    private String calorie;

    private boolean is_check;
    private boolean is_main;

    /**
     * Returns null for a null option; otherwise a new object with all six fields copied directly.
     */
    public static MenuItemCookingOptionRealm getRealmObject(MenuItemCookingOption item){
        if(item==null){
            return null;
        }
        MenuItemCookingOptionRealm self=new MenuItemCookingOptionRealm();
        self.setId(item.id);
        self.setName(item.name);
        self.setDescription(item.description);
        self.setCalorie(item.calorie);
        self.setIs_check(item.is_check);
        self.setIs_main(item.is_main);
        return self;
    }

    /**
     * An empty list gives an empty RealmList and order is kept. A null list gives null rather than
     * an empty list, which leaves the item's cooking_options null.
     */
    public static RealmList<MenuItemCookingOptionRealm> getRealmObjects(ArrayList<MenuItemCookingOption> items){
        RealmList<MenuItemCookingOptionRealm> realmOptions=new RealmList<>();
        if(items==null){
            return null;
        }
        for(MenuItemCookingOption item:items){
            realmOptions.add(MenuItemCookingOptionRealm.getRealmObject(item));
        }
        return realmOptions;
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
    public String getCalorie() {
        return calorie;
    }
    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }
    public boolean is_check() {
        return is_check;
    }
    public void setIs_check(boolean is_check) {
        this.is_check = is_check;
    }
    public boolean is_main() {
        return is_main;
    }
    public void setIs_main(boolean is_main) {
        this.is_main = is_main;
    }


}
