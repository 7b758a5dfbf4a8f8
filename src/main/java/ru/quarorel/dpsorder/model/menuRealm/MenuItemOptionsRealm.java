/*
 * Copies a dish option received from the server (MenuItemOptions) into a Realm object of the same
 * shape so it can be stored locally. getRealmObject copies each scalar field one to one. It hands
 * the nested ingredients, the cooking variants and the chosen variant to the conversion helpers of
 * MenuItemIngredientRealm and MenuItemCookingOptionRealm. getRealmObjects applies that conversion
 * to each element of a list. The objects are built with new, so they stay unmanaged until
 * something copies them into a Realm, and id serves as the primary key at that point.
 */
package ru.quarorel.dpsorder.model.menuRealm;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

import ru.quarorel.dpsorder.server.model.MenuItemOptions;

/**
 * Класс для хранения опций блюд из меню.
 */
public class MenuItemOptionsRealm extends RealmObject {
    /**
     * Primary key, so option ids must be unique among the options stored in one Realm.
     */
    @PrimaryKey
    private int id;
    private String name;
    private String parent_name;
    private String description;
    /**
     * The price is stored as a double and copied from price_kop with no unit conversion.
     */
    private double price_kop;
    private String calorie;
    private boolean is_action;
    private int parent_item;
    private int count;
    private RealmList<MenuItemIngredientRealm> ingredients;
    private RealmList<MenuItemCookingOptionRealm> cookingOptions;//список всех вариантов приготовления
    private MenuItemCookingOptionRealm currentVariant;//вот тут будет хранится текущий выбранный пользователем вариант
    private boolean is_check;

    /**
     * Builds one detached option from a server option. The argument must be non-null, because its
     * fields are read without a check and a null throws NullPointerException on the first read.
     * How a null ingredient list, variant list or chosen variant is handled depends on the helper
     * converters called below.
     */
    public static MenuItemOptionsRealm getRealmObject(MenuItemOptions menuItemOption) {
        MenuItemOptionsRealm menuItemOptionsRealm = new MenuItemOptionsRealm();
        menuItemOptionsRealm.setId(menuItemOption.id);
        menuItemOptionsRealm.setName(menuItemOption.name);
        menuItemOptionsRealm.setParent_name(menuItemOption.parent_name);
        menuItemOptionsRealm.setDescription(menuItemOption.description);
        menuItemOptionsRealm.setPrice_kop(menuItemOption.price_kop);
        menuItemOptionsRealm.setCalorie(menuItemOption.calorie);
        menuItemOptionsRealm.setIs_action(menuItemOption.is_action);
        menuItemOptionsRealm.setParent_item(menuItemOption.parent_item);
        menuItemOptionsRealm.setCount(menuItemOption.count);
        menuItemOptionsRealm.setIngredients(MenuItemIngredientRealm.getRealmObjects((ArrayList) menuItemOption.ingredients));
        menuItemOptionsRealm.setCookingOptions(MenuItemCookingOptionRealm.getRealmObjects(menuItemOption.cookingOptions));
        menuItemOptionsRealm.setCurrentVariant(MenuItemCookingOptionRealm.getRealmObject(menuItemOption.currentVariant));
        menuItemOptionsRealm.setIs_check(menuItemOption.is_check);
        return menuItemOptionsRealm;
    }

    /**
     * Returns null for a null list. Otherwise it returns a new unmanaged RealmList with one
     * converted option per input element, in input order, so an empty input gives an empty list.
     * Every element goes through getRealmObject, so a null element fails there.
     */
    public static RealmList<MenuItemOptionsRealm> getRealmObjects(ArrayList<MenuItemOptions> options) {
        RealmList<MenuItemOptionsRealm> optionsList = new RealmList<>();
        if (options == null) return null;
        for (MenuItemOptions mio : options) {
            optionsList.add(getRealmObject(mio));
        }
        return optionsList;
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

    public String getParent_name() {
        return parent_name;
    }

    public void setParent_name(String parent_name) {
        this.parent_name = parent_name;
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

    public String getCalorie() {
        return calorie;
    }

    public void setCalorie(String calorie) {
        this.calorie = calorie;
    }

    public boolean is_action() {
        return is_action;
    }

    public void setIs_action(boolean is_action) {
        this.is_action = is_action;
    }

    public int getParent_item() {
        return parent_item;
    }

    public void setParent_item(int parent_item) {
        this.parent_item = parent_item;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the list held by this option itself rather than a copy, so edits made through it
     * change this option's ingredients.
     */
    public RealmList<MenuItemIngredientRealm> getIngredients() {
        return ingredients;
    }

    public void setIngredients(RealmList<MenuItemIngredientRealm> ingredients) {
        this.ingredients = ingredients;
    }

    public RealmList<MenuItemCookingOptionRealm> getCookingOptions() {
        return cookingOptions;
    }

    public void setCookingOptions(RealmList<MenuItemCookingOptionRealm> cookingOptions) {
        this.cookingOptions = cookingOptions;
    }

    public MenuItemCookingOptionRealm getCurrentVariant() {
        return currentVariant;
    }

    public void setCurrentVariant(MenuItemCookingOptionRealm currentVariant) {
        this.currentVariant = currentVariant;
    }

    public boolean is_check() {
        return is_check;
    }

    public void setIs_check(boolean is_check) {
        this.is_check = is_check;
    }

}
