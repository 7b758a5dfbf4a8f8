/*
 * A menu dish with its size variants (options), ingredients, cooking options, labels and related
 * dish ids. The copy constructor makes fresh lists and copies every option, ingredient, cooking
 * option and label. The price, count and size-name getters each pick an option in the same order,
 * then read it. getCurrentOption chooses by the size field and getOption by id; both fall back to
 * the first option. Favorite state is read from and written to Settings by dish id.
 */
package ru.quarorel.dpsorder.server.model;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import ru.quarorel.dpsorder.BaseDPSOrderActivity;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.Settings;

public class MenuCategoryItem {
    public static final String LARGE = "large";
    public static final String DEFAULT = "default";
    /**
     * SIZE_L has the same text as DEFAULT, so the default size selects the option named "default".
     */
    public static final String SIZE_L = "default";
    public static final String SIZE_M = "middle";
    public static final String SIZE_S = "small";
    public static final String SIZE_L_2 = "default_half";
    public static final String SIZE_M_2 = "middle_half";
    public static final String SIZE_S_2 = "small_half";
    public int id; // id
    public String name; // название
    public String description; // описание
    public String src; // ссылка на иконку блюда
    public String extra_description;
    public ArrayList<MenuLabel> label;
    public boolean is_addorder_list;
    @SerializedName("is_only_pickup")
    private Boolean isOnlyPickup;
    public boolean is_active; // активно ли блюдо
    public int parent_menu; // id категории
    public int min_order; // минимальное кол-во блюд в заказе
    public int order_by; // вес блюда при упорядочивании (самый большой вес показывается первым)
    public String calorie; // кол-во каллорий
    public ArrayList<Integer> try_also; // рекомендация попробовать
    public ArrayList<MenuItemIngredient> ingredients;
    public ArrayList<MenuItemCookingOption> cooking_options;
    public ArrayList<MenuItemOptions> options;
    /**
     * The starting size, so getCurrentOption first looks for the option named "default".
     */
    public String size = SIZE_L;

    public MenuCategoryItem() {
    }

    /**
     * With a null source it returns at once, so the new object keeps its default values and null
     * lists.
     */
    public MenuCategoryItem(MenuCategoryItem categoryItem) {
        if (categoryItem == null)
            return;
        id = categoryItem.id; // id
        name = categoryItem.name; // название
        description = categoryItem.description; // описание
        extra_description = categoryItem.extra_description;
        src = categoryItem.src; // ссылка на иконку блюда
        is_addorder_list = categoryItem.is_addorder_list;
        isOnlyPickup = categoryItem.isOnlyPickup;
        is_active = categoryItem.is_active; // активно ли блюдо
        parent_menu = categoryItem.parent_menu; // id категории
        min_order = categoryItem.min_order; // минимальное кол-во блюд в заказе
        order_by = categoryItem.order_by; // вес блюда при упорядочивании (самый большой вес показывается первым)
        calorie = categoryItem.calorie; // кол-во каллорий
        size = categoryItem.size;

        // Runs after the scalar fields are copied. Every list is rebuilt from scratch, so the copy
        // never has a null list even when the source does.
        copyAllLists(categoryItem);


    }

    private void copyAllLists(MenuCategoryItem categoryItem) {
        copyOptions(categoryItem);
        copyTryAlso(categoryItem);
        copyIngredients(categoryItem);
        copyCookingOptions(categoryItem);
        copyLabels(categoryItem);
    }

    private void copyCookingOptions(MenuCategoryItem categoryItem) {
        cooking_options = new ArrayList<>();
        if (categoryItem.cooking_options == null || categoryItem.cooking_options.isEmpty())
            return;
        for (MenuItemCookingOption cookingOption : categoryItem.cooking_options) {
            cooking_options.add(new MenuItemCookingOption(cookingOption));
        }
    }

    private void copyIngredients(MenuCategoryItem categoryItem) {
        ingredients = new ArrayList<>();
        if (categoryItem.ingredients == null || categoryItem.ingredients.isEmpty())
            return;
        for (MenuItemIngredient ingredient : categoryItem.ingredients) {
            ingredients.add(new MenuItemIngredient(ingredient));
        }
    }

    private void copyLabels(MenuCategoryItem categoryItem) {
        label = new ArrayList<>();
        if (categoryItem.label == null || categoryItem.label.isEmpty())
            return;
        for (MenuLabel menuLabel : categoryItem.label) {
            label.add(new MenuLabel(menuLabel));
        }
    }

    private void copyTryAlso(MenuCategoryItem categoryItem) {
        try_also = new ArrayList<>();
        if (categoryItem.try_also == null || categoryItem.try_also.isEmpty())
            return;
        // Integer ids are copied by reference into the new list; only the list itself is new.
        try_also.addAll(categoryItem.try_also);
    }

    /**
     * Each option is copied through MenuItemOptions' copy constructor, which also copies its own
     * ingredients and cooking options, so changing the copy does not touch the source's options.
     */
    private void copyOptions(MenuCategoryItem categoryItem) {
        options = new ArrayList<>();
        if (categoryItem.options == null || categoryItem.options.isEmpty())
            return;
        for (MenuItemOptions optionsItem : categoryItem.options) {
            options.add(new MenuItemOptions(optionsItem));
        }
    }

    public boolean getIsFavorite() {
        // Favorite state is looked up in Settings by the numeric id.
        return Settings.getIsFavorite(id);
    }

    public void removeFavorite() {
        Settings.setIsFavorite(String.valueOf(id));
    }

    public void saveFavorite() {
        // Passes the id as a string to Settings.setIsFavorite.
        Settings.setIsFavorite(String.valueOf(id));
    }

    /**
     * Picks the option named "default", then one named "large", then the first option, and
     * converts its kopecks to rubles. Example: options "small" and "large" at 45000 kop give
     * 450.0. Any exception, such as a null list, an option with a null name or an empty list, is
     * logged, and the method returns null.
     */
    public Double getPrise() {
        try {


            for (MenuItemOptions option : options) {
                if (option.name.equals(DEFAULT)) {
                    return option.price_kop / 100;
                }
            }

            for (MenuItemOptions option : options) {
                if (option.name.equals(LARGE)) {
                    return option.price_kop / 100;
                }
            }

            return options.get(0).price_kop / 100;

        } catch (Exception e) {
            Logger.w(BaseDPSOrderActivity.GLOBAL_TAG, e);
            return null;
        }


    }


    /**
     * Uses the same order of choice as getPrise, default, then large, then first, but returns the
     * selected count of that option.
     */
    public int getCount() {
        try {

            for (MenuItemOptions option : options) {
                if (option.name.equals(DEFAULT)) {
                    return option.count;
                }
            }

            for (MenuItemOptions option : options) {
                if (option.name.equals(LARGE)) {
                    return option.count;
                }
            }

            return options.get(0).count;

        } catch (Exception e) {
            Logger.w(BaseDPSOrderActivity.GLOBAL_TAG, e);
            // The fallback in the catch reads the first option again rather than returning a fixed
            // value.
            return options.get(0).count;
        }

    }

    /**
     * Returns the description of the option chosen in the same order as getPrise, used as the size
     * name.
     */
    public String getSizeName() {
        try {

            for (MenuItemOptions option : options) {
                if (option.name.equals(DEFAULT)) {
                    return option.description;
                }
            }

            for (MenuItemOptions option : options) {
                if (option.name.equals(LARGE)) {
                    return option.description;
                }
            }

            return options.get(0).description;
        } catch (Exception e) {
            Logger.w(BaseDPSOrderActivity.GLOBAL_TAG, e);
            return options.get(0).description;
        }


    }

    /**
     * Matches an option's name against the current size. If nothing matches, or the loop throws,
     * it returns the first option, so the list must hold at least one option.
     */
    public MenuItemOptions getCurrentOption() {
        try {

            for (MenuItemOptions option : options) {
                if (option.name.equals(size)) {
                    return option;
                }
            }

        } catch (Exception e) {
            Logger.w(BaseDPSOrderActivity.GLOBAL_TAG, e);
        }

        return options.get(0);
    }

    /**
     * Returns the option with the given id, or the first option when none matches.
     */
    public MenuItemOptions getOption(int  id) {
        try {

            for (MenuItemOptions option : options) {
                if (option.id == id) {
                    return option;
                }
            }

        } catch (Exception e) {
            Logger.w(BaseDPSOrderActivity.GLOBAL_TAG, e);
        }

        return options.get(0);
    }

    /**
     * Builds the analytics product from the option that matches the current size.
     */
    public Product getProduct() {
        return getCurrentOption().getProduct();
    }

    public boolean hasIngredients() {
        return ingredients != null && !ingredients.isEmpty();
    }

    public boolean hasCookingOptions() {
        return cooking_options != null && !cooking_options.isEmpty();
    }

    public boolean hasTryAlso() {
        return try_also != null && !try_also.isEmpty();
    }

    public Boolean getOnlyPickup() {
        return isOnlyPickup;
    }

    public void setOnlyPickup(Boolean onlyPickup) {
        isOnlyPickup = onlyPickup;
    }
}
