/*
 * One size variant of a dish, with its price in kopecks, ingredients, cooking options, chosen
 * cooking variant and selected count. Prices come from price_kop divided by 100, plus the
 * ingredients marked is_check. getCurrentID turns the variant and checked ingredients into a key,
 * and getProduct uses that key, the name, count and full price to build an analytics Product. The
 * copy constructor copies ingredients, cooking options and the current variant, so selection flags
 * on a copy stay separate from the source.
 */
package ru.quarorel.dpsorder.server.model;

import com.google.android.gms.analytics.ecommerce.Product;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ru.quarorel.dpsorder.server.RequestManager;

public class MenuItemOptions implements Serializable {
    public int id; // id
    public String name; // название
    public String parent_name; // название
    public String description; // описание
    public double price_kop; // цена в коп.
    public String calorie; // значение каллорий
    public int parent_item; // id дочернего меню

    /**
     * Starts at 0 and is copied as is by the copy constructor.
     */
    public int count = 0; // кол-во выбранных блюд
    public List<MenuItemIngredient> ingredients; // список ингредиентов
    public ArrayList<MenuItemCookingOption> cookingOptions; // список способов приготовления
    /**
     * The chosen cooking variant, or null when none is chosen. It adds "var=" to getCurrentID.
     */
    public MenuItemCookingOption currentVariant;
    public boolean is_check = false; // признак что блюдо выбрано
    public boolean is_action = false; // добавлено ли оно через операцию (из истории)

    public MenuItemOptions() {
    }

    public MenuItemOptions(MenuItemOptions itemOptions) {
        id = itemOptions.id;
        name = itemOptions.name;
        parent_name = itemOptions.parent_name;
        description = itemOptions.description;
        price_kop = itemOptions.price_kop;
        calorie = itemOptions.calorie;
        parent_item = itemOptions.parent_item;
        count = itemOptions.count;
        is_check = itemOptions.is_check;
        is_action = itemOptions.is_action;

        // Both lists are always created, even when the source's lists are null, so a copy never
        // has null ingredient or cooking option lists.
        ingredients = new ArrayList<>();
        cookingOptions = new ArrayList<>();
        if (itemOptions.ingredients != null && !itemOptions.ingredients.isEmpty())
            for (MenuItemIngredient itemIngredient : itemOptions.ingredients) {
                ingredients.add(new MenuItemIngredient(itemIngredient));
            }
        if (itemOptions.cookingOptions != null && !itemOptions.cookingOptions.isEmpty())
            for (MenuItemCookingOption cookingOption : itemOptions.cookingOptions) {
                cookingOptions.add(new MenuItemCookingOption(cookingOption));
            }
        // A copy of the variant is made, not a shared reference, so checking it on the copy leaves
        // the source alone.
        currentVariant = itemOptions.currentVariant == null? null : new MenuItemCookingOption(itemOptions.currentVariant);

    }

    /**
     * Kopecks to rubles as a double. Example: 12990 gives 129.9.
     */
    public double getPrice() {
        return price_kop / 100;
    }

    public double getPriceWithIngridients() {
        double price = getPrice();
        price = price + getPriceIngridients();
        return price;
    }

    /**
     * Sums only the ingredients with is_check set. Example: checked ingredients of 5000 and 3000
     * kop give 80.0; it returns 0 when the list is null or empty.
     */
    public double getPriceIngridients() {
        if (ingredients != null && !ingredients.isEmpty()) {
            double sum = 0;
            for (MenuItemIngredient ingredient : ingredients) {
                if (ingredient.is_check)
                    sum = sum + (ingredient.price_kop / 100);
            }
            return sum;
        }
        return 0;
    }

    /**
     * Builds a key from the id, the variant id and the ids of the checked ingredients in list
     * order. Example: id 5, variant 2 and checked ingredients 3 and 7 give "id=5var=2ingrs=3_7_".
     * Without a variant the key is "id=5ingrs=3_7_".
     */
    public String getCurrentID() {
        String uniqueId = "id=" + id;
        if(currentVariant != null)
            uniqueId = uniqueId + "var=" + currentVariant.id + "ingrs=";
        else
            uniqueId = uniqueId + "ingrs=";

        if (ingredients != null) {
            for (MenuItemIngredient ingredient : ingredients) {
                if (ingredient.is_check)
                    uniqueId = uniqueId + ingredient.id + "_";
            }
        }
        return uniqueId;


    }

    /**
     * Clears is_check on every ingredient; currentVariant is left unchanged.
     */
    public void removeIngredient() {
        if (ingredients != null && !ingredients.isEmpty()) {
            for (int i = 0; i < ingredients.size(); i++) {
                MenuItemIngredient ingredient = ingredients.get(i);
                ingredient.is_check = false;
            }
        }
    }

    /**
     * Clears is_check on every cooking option; currentVariant is left unchanged.
     */
    public void removeCookingOptions() {
        if (cookingOptions != null && !cookingOptions.isEmpty()) {
            for (int i = 0; i < cookingOptions.size(); i++) {
                MenuItemCookingOption cookingOption = cookingOptions.get(i);
                cookingOption.is_check = false;
            }
        }
    }

    /**
     * Fills a Google Analytics ecommerce Product with the key from getCurrentID, the parent name,
     * the count and the price with checked ingredients.
     */
    public Product getProduct() {
        Product product = new Product();
        product.setId(getCurrentID());
        product.setName(parent_name);
        product.setQuantity(count);
        product.setPrice(getPriceWithIngridients());
        // The category is set only when RequestManager finds a menu category for parent_item. Its
        // name is then looked up by that result's parent_menu.
        if(RequestManager.getInstance().getMenuCategory(parent_item)!=null)
            product.setCategory(RequestManager.getInstance().getCategoryNamebyId(RequestManager.getInstance().getMenuCategory(parent_item).parent_menu));
        return product;
    }
}
