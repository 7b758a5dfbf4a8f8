/*
 * Checks how HistoryModel.getPrise adds up an order's price and the order that
 * HistoryDateComparator sorts history into. The helpers build history lines whose given
 * ingredients are marked checked, priced ingredients, and orders that carry only a date. Prices
 * are given multiplied by 100, so 30000 counts as 300 in the total.
 */
package ru.quarorel.dpsorder.server.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ru.quarorel.dpsorder.utils.comparators.HistoryDateComparator;

@RunWith(RobolectricTestRunner.class)
public class HistoryModelTest {

    private static HistoryItem item(int id, int count, double priceKop, MenuItemIngredient... checked) {
        HistoryItem item = new HistoryItem();
        item.id = id;
        item.count = count;
        item.item_option = new MenuItemOptions();
        item.item_option.price_kop = priceKop;
        item.item_option.ingredients = new ArrayList<>();
        for (MenuItemIngredient ingredient : checked) {
            // Only the ingredients passed in are added, and each is marked checked.
            ingredient.is_check = true;
            item.item_option.ingredients.add(ingredient);
        }
        return item;
    }

    private static MenuItemIngredient ingredient(int id, double priceKop) {
        MenuItemIngredient ingredient = new MenuItemIngredient();
        ingredient.id = id;
        ingredient.price_kop = priceKop;
        return ingredient;
    }

    private static HistoryModel order(String date) {
        HistoryModel order = new HistoryModel();
        order.date = date;
        return order;
    }

    @Test
    public void totalCountsEachOrderIngredientRowTimesTheItemCount() {
        HistoryModel order = new HistoryModel();
        order.order_item_options = Arrays.asList(item(1, 2, 30000), item(2, 1, 10000));
        HistoryIngredient cheese = new HistoryIngredient();
        // order_item 1 ties this row to the history line with id 1, the one with count 2.
        cheese.order_item = 1;
        cheese.item_ingridient = ingredient(5, 5000);
        order.order_ingridients = Collections.singletonList(cheese);

        // 2 x 300 + 2 x 50 for the first line, 100 for the second, which has no ingredient row.
        assertEquals(800.0, order.getPrise(), 0.001);
    }

    @Test
    public void withoutOrderIngredientRowsTheCheckedIngredientsOfTheOptionArePriced() {
        HistoryModel order = new HistoryModel();
        // Price 200 plus one checked ingredient at 49.50 gives 249.50 a piece; times 3 that is
        // 748.50.
        order.order_item_options = Collections.singletonList(item(1, 3, 20000, ingredient(5, 4950)));

        assertEquals(3 * 249.5, order.getPrise(), 0.001);
    }

    @Test
    public void historyIsSortedNewestFirst() {
        List<HistoryModel> orders = new ArrayList<>(Arrays.asList(
                order("2026-03-01T10:00:00+03:00"),
                order("2026-05-01T10:00:00+03:00"),
                order("2026-04-01T10:00:00+03:00")));

        // The dates share one format and offset; the newest is expected first.
        Collections.sort(orders, new HistoryDateComparator());

        assertEquals("2026-05-01T10:00:00+03:00", orders.get(0).date);
        assertEquals("2026-04-01T10:00:00+03:00", orders.get(1).date);
        assertEquals("2026-03-01T10:00:00+03:00", orders.get(2).date);
    }
}
