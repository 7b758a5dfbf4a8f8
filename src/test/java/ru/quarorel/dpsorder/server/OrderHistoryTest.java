/*
 * Sends pickup orders through RequestManager to the ShopApi server and reads them back with
 * getHistory. setUp loads the menu, empties the shared BasketModel and sets a fresh random API
 * key, so each test sees only its own orders. It then picks two dishes from the menu: pizza, the
 * first with cooking options and ingredients, and drink, the first with neither and min_order 1.
 * Tests fill the basket, send through sendPickupOrder and match history entries to the sent order
 * by its id.
 */
package ru.quarorel.dpsorder.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.ShopApi;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.PaymentMethodsModel;
import ru.quarorel.dpsorder.server.model.HistoryItem;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.server.model.OrderResponse;
import ru.quarorel.dpsorder.server.model.Order;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.Settings;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {

    private RequestManager requestManager;
    private BasketModel basket;
    private MenuCategoryItem pizza;
    private MenuCategoryItem drink;

    @Before
    public void setUp() {
        ShopApi.server();
        requestManager = RequestManager.getInstance();
        // The menu is loaded first, because the loop below reads it through getAllMenuItems.
        requestManager.getMenu();
        basket = BasketModel.getInstance();
        // BasketModel is taken through getInstance and kept between tests, so lines left over from
        // an earlier test are removed here.
        basket.clearBasket();
        Settings.setApiKey(UUID.randomUUID().toString());
        for (MenuCategoryItem item : requestManager.getAllMenuItems()) {
            // pizza or drink stays null when no menu item fits, and the tests would then fail with
            // a NullPointerException rather than a clear assertion.
            if (pizza == null && item.hasCookingOptions() && item.hasIngredients()) {
                pizza = item;
            }
            if (drink == null && !item.hasCookingOptions() && !item.hasIngredients() && item.min_order == 1) {
                drink = item;
            }
        }
    }

    /** A pickup order, filled in as ActivityCheck.onGetTime does for an order at a set time. */
    private OrderResponse sendPickupOrder(Restaurant restaurant) {
        Order order = new Order();
        order.payment_type = PaymentMethodsModel.METHOD.CASH;
        order.basket = basket.getJsonOrder();
        // Strips the leading +7, so "+79215550101" becomes "9215550101", the form the first test
        // expects back in order.phone.
        order.phone = "+79215550101".replaceFirst("\\+7", "");
        order.change_from = "";
        order.pickup_time = "19:30";
        order.is_delivery = 0;
        order.rest_name = restaurant.name;
        order.city = restaurant.city.id;
        order.comment = "Без лука";
        order.name = "Анна";
        order.cutlery = 2;
        order.codeword = "";
        order.is_call_back = Settings.getOperator() ? 1 : 0;
        order.appVersion = BuildConfig.VERSION_NAME;
        return requestManager.sendOrder(order, null);
    }

    private Restaurant pickupRestaurant() {
        // get(0) fails when no restaurant offers pickup; otherwise the first one in the list is
        // used for every order.
        return requestManager.getSavedRestaurantsWithOptions(RequestManager.RESTAURANT_OPTIONS.SELF_CARRY).get(0);
    }

    private static HistoryModel find(List<HistoryModel> history, OrderResponse sent) {
        for (HistoryModel order : history) {
            // The history id is turned into text to compare with order_id; null is returned when
            // the sent order is not in the list.
            if (String.valueOf(order.id).equals(sent.order_id)) {
                return order;
            }
        }
        return null;
    }

    @Test
    public void aSentOrderComesBackInTheHistoryOfItsApiKeyWithItsLines() {
        // The pizza's first option, its last cooking option and its first ingredient are chosen,
        // so the history can be checked for exactly these choices.
        MenuItemOptions thin = requestManager.getMenuCategory(pizza.id).options.get(0);
        MenuItemCookingOption variant = pizza.cooking_options.get(pizza.cooking_options.size() - 1);
        thin.currentVariant = variant;
        MenuItemIngredient extra = thin.ingredients.get(0);
        extra.is_check = true;
        MenuItemOptions cola = requestManager.getMenuCategory(drink.id).options.get(0);
        // Two of the pizza and one of the drink, so the history must show the counts 2 and 1.
        basket.add(thin, null, 2);
        basket.add(cola);
        Restaurant restaurant = pickupRestaurant();

        OrderResponse sent = sendPickupOrder(restaurant);

        assertTrue(sent.success);
        HistoryModel order = find(requestManager.getHistory(), sent);
        // For a pickup order the history address holds the restaurant's name.
        assertTrue(order.address.contains(restaurant.name));
        assertEquals("9215550101", order.phone);
        Map<Integer, HistoryItem> lines = new HashMap<>();
        for (HistoryItem line : order.order_item_options) {
            lines.put(line.item_option.id, line);
        }
        // Lines are keyed by option id. A size of 2 shows that the pizza and the drink came back
        // as separate lines, with none extra.
        assertEquals(2, lines.size());
        assertEquals(2, lines.get(thin.id).count);
        assertEquals(variant.id, lines.get(thin.id).cooking_option);
        List<Integer> checked = new ArrayList<>();
        for (MenuItemIngredient ingredient : lines.get(thin.id).item_option.ingredients) {
            if (ingredient.is_check) {
                checked.add(ingredient.id);
            }
        }
        // Only the one ingredient ticked before sending may come back checked.
        assertEquals(List.of(extra.id), checked);
        assertEquals(1, lines.get(cola.id).count);

        // Under a new API key none of the orders sent with the old key may be listed.
        Settings.setApiKey(UUID.randomUUID().toString());
        assertTrue(requestManager.getHistory().isEmpty());
    }

    @Test
    public void historyDropsLinesOfDishesOffTheMenuAndOrdersLeftWithoutLines() {
        MenuItemOptions small = requestManager.getMenuCategory(pizza.id).options.get(0);
        MenuItemOptions cola = requestManager.getMenuCategory(drink.id).options.get(0);
        basket.add(small);
        basket.add(cola);
        // The first order holds the pizza and the cola; its response is kept so the order can be
        // found later.
        OrderResponse pizzaAndCola = sendPickupOrder(pickupRestaurant());
        basket.clearBasket();
        basket.add(cola);
        // The second order holds only the cola.
        assertTrue(sendPickupOrder(pickupRestaurant()).success);

        // The drink is taken off the menu after both orders were sent. getHistory must drop its
        // lines, so the first order keeps only the pizza line. The second order is left with no
        // lines and disappears, which is why one order is expected.
        drink.is_active = false;
        List<HistoryModel> history = requestManager.getHistory();

        assertEquals(1, history.size());
        HistoryModel kept = find(history, pizzaAndCola);
        assertEquals(1, kept.order_item_options.size());
        assertEquals(small.id, kept.order_item_options.get(0).item_option.id);
    }
}
