/*
 * Tests BasketModel's rules against the menu loaded from ShopApi. setUp starts the server before
 * RequestManager.getInstance, loads the menu, empties the singleton basket and picks a pizza and a
 * drink by their traits rather than by id. option builds each line from
 * RequestManager.getMenuCategory, so a line's own variant or ingredients are set apart from the
 * others. count asks the basket with a new MenuItemOptions made from the line, so the basket has
 * to find lines by their content.
 */
package ru.quarorel.dpsorder.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import ru.quarorel.dpsorder.ShopApi;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.server.model.OrderBasket;
import ru.quarorel.dpsorder.server.model.Promotion;

@RunWith(RobolectricTestRunner.class)
public class BasketModelTest {

    private RequestManager requestManager;
    private BasketModel basket;
    /** A dish of several sizes with cooking options and extra ingredients (a pizza). */
    private MenuCategoryItem pizza;
    /** A one-size dish with neither (a drink). */
    private MenuCategoryItem drink;

    @Before
    public void setUp() {
        // The server must be up before RequestManager.getInstance reads its host.
        ShopApi.server();
        requestManager = RequestManager.getInstance();
        requestManager.getMenu();
        basket = BasketModel.getInstance();
        // The basket is a singleton shared by all tests, so it is cleared each time.
        basket.clearBasket();
        pizza = dish(i -> i.options.size() > 1 && i.hasCookingOptions() && i.hasIngredients());
        // min_order 1 lets one added drink stand as a full line.
        drink = dish(i -> i.options.size() == 1 && !i.hasCookingOptions() && !i.hasIngredients() && i.min_order == 1);
    }

    /** The first dish of the loaded menu that fits; the menu's own object, not a copy. */
    private MenuCategoryItem dish(Predicate<MenuCategoryItem> fits) {
        for (MenuCategoryItem item : requestManager.getAllMenuItems()) {
            if (fits.test(item)) {
                return item;
            }
        }
        throw new AssertionError("the data file has no such dish");
    }

    /** A fresh copy of one of the dish's options, as a dish card hands it to the basket. */
    private MenuItemOptions option(MenuCategoryItem dish, int index) {
        return requestManager.getMenuCategory(dish.id).options.get(index);
    }

    private MenuItemCookingOption cookingOption(boolean main) {
        // Copies the pizza's main or non-main cooking option, so a line never holds the menu's own
        // object; fails if the pizza has none of that kind.
        for (MenuItemCookingOption option : pizza.cooking_options) {
            if (option.is_main == main) {
                return new MenuItemCookingOption(option);
            }
        }
        throw new AssertionError();
    }

    private int count(MenuItemOptions option) {
        return basket.getProductCount(new MenuItemOptions(option));
    }

    @Test
    public void linesMergeOnlyWhenOptionVariantAndCheckedIngredientsAreTheSame() {
        MenuItemOptions plain = option(pizza, 0);
        MenuItemOptions otherSize = option(pizza, 1);
        MenuItemOptions thin = option(pizza, 0);
        thin.currentVariant = cookingOption(false);
        MenuItemOptions thick = option(pizza, 0);
        thick.currentVariant = cookingOption(true);
        MenuItemOptions cheese = option(pizza, 0);
        cheese.ingredients.get(0).is_check = true;
        MenuItemOptions pepper = option(pizza, 0);
        pepper.ingredients.get(1).is_check = true;

        // Nine adds give six lines: plain merges with itself, otherSize stays apart, thin merges
        // but stays apart from thick, cheese merges but stays apart from pepper, which checks
        // another ingredient.
        for (MenuItemOptions line : new MenuItemOptions[]{plain, plain, otherSize, thin, thin, thick, cheese, cheese, pepper}) {
            basket.add(line);
        }

        assertEquals(6, basket.getProducts().size());
        assertEquals(2, count(plain));
        assertEquals(1, count(otherSize));
        assertEquals(2, count(thin));
        assertEquals(1, count(thick));
        assertEquals(2, count(cheese));
        assertEquals(1, count(pepper));
    }

    @Test
    public void aLineStopsAt98AndAnAddThatWouldPassItIsIgnored() {
        MenuItemOptions cola = option(drink, 0);
        // 95 + 4 = 99 would pass 98, so that add is dropped whole rather than cut; 95 + 3 lands on
        // 98, and one more add is ignored.
        basket.add(cola, null, 95);

        basket.add(cola, null, 4);
        assertEquals(95, count(cola));
        basket.add(cola, null, 3);
        assertEquals(98, count(cola));
        basket.add(cola);
        assertEquals(98, count(cola));
    }

    @Test
    public void removeTakesOneUnitAboveTheMinimumAndEveryLineOfTheDishAtIt() {
        // The data file's only dish sold from two has a single size; give the pizza that minimum
        // in the loaded menu to see all its sizes go.
        pizza.min_order = 2;
        MenuItemOptions small = option(pizza, 0);
        MenuItemOptions large = option(pizza, 1);
        MenuItemOptions cola = option(drink, 0);
        basket.add(small, null, 2);
        basket.add(large);
        basket.add(cola);

        // With min_order 2, three pizza units over both sizes are above it, so one small goes; at
        // two units the next remove takes every pizza line, while the cola stays.
        basket.remove(small);
        assertEquals(1, count(small));
        assertEquals(1, count(large));

        basket.remove(small);
        assertEquals(0, count(small));
        assertEquals(0, count(large));
        assertEquals(1, count(cola));
        assertEquals(1, basket.getProducts().size());
    }

    @Test
    public void theSumAddsCheckedIngredientsAndTheDeliveryFee() {
        MenuItemOptions cheese = option(pizza, 0);
        cheese.ingredients.get(0).is_check = true;
        MenuItemOptions cola = option(drink, 0);
        basket.add(cheese, null, 2);
        basket.add(cola);

        // Two cheese pizzas, each the size's price plus the cheese, and one drink, in kopecks
        // divided by 100; getSum adds its argument as a fee, nothing for "" and 300 for "300".
        double expected = (2 * (cheese.price_kop + cheese.ingredients.get(0).price_kop) + cola.price_kop) / 100;
        assertEquals(expected, Double.parseDouble(basket.getSum("")), 0.001);
        assertEquals(expected + 300, Double.parseDouble(basket.getSum("300")), 0.001);
    }

    @Test
    public void theJsonOrderSendsTheChosenOrMainCookingOptionAndOnlyCheckedIngredients() {
        MenuItemOptions thin = option(pizza, 0);
        thin.currentVariant = cookingOption(false);
        thin.ingredients.get(1).is_check = true;
        MenuItemOptions plain = option(pizza, 1);
        // plain gets the full cooking option list but no currentVariant, so the order must fall
        // back to the main option.
        plain.cookingOptions = requestManager.getMenuCategory(pizza.id).cooking_options;
        MenuItemOptions cola = option(drink, 0);
        basket.add(thin, null, 2);
        basket.add(plain);
        basket.add(cola);

        // The order JSON is parsed back into OrderBasket lines, in the order they were added.
        OrderBasket[] lines = new Gson().fromJson(basket.getJsonOrder(), OrderBasket[].class);

        assertEquals(3, lines.length);
        assertEquals(thin.id, lines[0].id);
        assertEquals(2, lines[0].count);
        assertEquals(Integer.valueOf(cookingOption(false).id), lines[0].cooking_option_id);
        assertEquals(1, lines[0].ingrs.size());
        assertEquals(thin.ingredients.get(1).id, lines[0].ingrs.get(0).id);
        // The checked ingredient goes as one unit with its id; unchecked ones are left out, which
        // leaves the other lists empty.
        assertEquals(1, lines[0].ingrs.get(0).count);

        assertEquals(plain.id, lines[1].id);
        assertEquals(1, lines[1].count);
        assertEquals(Integer.valueOf(cookingOption(true).id), lines[1].cooking_option_id);
        assertTrue(lines[1].ingrs.isEmpty());

        assertEquals(cola.id, lines[2].id);
        assertNull(lines[2].cooking_option_id);
        assertTrue(lines[2].ingrs.isEmpty());
    }

    @Test
    public void anotherDishOfTheActivePromotionTakesThePromoPlaceOfTheFirst() {
        // The data file's promotion with two dishes to choose from, over its minimum sum.
        Promotion pizzaForOne = new Gson().fromJson(ShopApi.data().getAsJsonArray("promotions").get(1), Promotion.class);
        // Five of the large pizza put the basket over this promotion's minimum.
        basket.add(option(pizza, 1), null, 5);

        // Choosing dish 0, then dish 1, of the same promotion must leave one promo line.
        basket.setPromotion(pizzaForOne, null, 0);
        basket.setPromotion(pizzaForOne, null, 1);

        List<Integer> promoLines = new ArrayList<>();
        for (MenuItemOptions line : basket.getProducts()) {
            if (line.is_action) {
                promoLines.add(line.id);
            }
        }
        // A promo line's id is its dish's item_option times 1000, so item_option 7 would give
        // 7000; only dish 1's id is left.
        assertEquals(List.of(pizzaForOne.promo_dishes.get(1).item_option * 1000), promoLines);
        assertEquals(pizzaForOne.promo_dishes.get(1).item, basket.getPromotion().dish.item);
    }
}
