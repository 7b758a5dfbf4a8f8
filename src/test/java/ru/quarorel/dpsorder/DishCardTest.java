/*
 * Checks the dish card and its add-to-basket dialog under Robolectric, reading sums from the card,
 * the dialog and the BasketModel singleton. One test adds units on the card and follows the
 * toolbar's basket sum into the basket. One builds a basket line from a size, a dough variant and
 * two ingredients and checks its label, price and stored fields. One checks that a dish with
 * neither a default nor a large size opens its dialog on the first size.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import ru.quarorel.dpsorder.dialogs.DialogAddIngredients_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;

/**
 * The dish card and its dialog of sizes, cooking variants and extra ingredients.
 */
@RunWith(RobolectricTestRunner.class)
public class DishCardTest {

    private ActivityMain_ main;

    @Before
    public void setUp() {
        main = AppRobot.start();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void unitsAddedOnTheCardShowInItsBasketItemThatOpensTheBasket() {
        // info_la on the menu row opens the dish card rather than the dialog.
        AppRobot.row(main, "Калифорния").findViewById(R.id.info_la).performClick();
        ActivityProductInfo_ card = AppRobot.next(ActivityProductInfo_.class);
        View dish = card.getCurrentFragmentProductInfo().getView();
        assertEquals("8 шт, 230 г(175 ккал/100 г)", text(dish, R.id.pizzaSize));

        // Two presses raise the count from 1 to 3, so 3 x 419 = 1257 goes into the basket.
        dish.findViewById(R.id.plus).performClick();
        dish.findViewById(R.id.plus).performClick();
        dish.findViewById(R.id.into_busket).performClick();

        assertEquals("3 шт", text(dish, R.id.in_count));
        // The basket sum sits in the toolbar item's action view, and clicking it opens the basket.
        TextView sum = (TextView) AppRobot.menu(card).findItem(R.id.card).getActionView();
        assertEquals("1257", sum.getText().toString());
        sum.performClick();
        AppRobot.next(ActivityBasket_.class);
    }

    @Test
    public void theDialogsSizeVariantAndTwoIngredientsMakeTheLineAndItsSum() {
        ActivityProductInfo_ card = AppRobot.dialogOnCard(main, "Маргарита");
        // The dialog fragment is looked up by an empty tag.
        View dialog = card.getSupportFragmentManager().findFragmentByTag("").getView();

        AppRobot.child(dialog.findViewById(R.id.sizes_layout), "35 см, 780 г").performClick();
        dialog.findViewById(R.id.variants_btn).performClick();
        AppRobot.child(dialog.findViewById(R.id.variants_list_layout), "Тонкое тесто").performClick();
        dialog.findViewById(R.id.ingredients_btn).performClick();
        ViewGroup ingredients = dialog.findViewById(R.id.ingredients_list_layout);
        AppRobot.child(ingredients, "Моцарелла").performClick();
        AppRobot.child(ingredients, "Бекон").performClick();

        // 1910 ккал of the size less 60 of the thin dough.
        assertEquals("35 см, 780 г /1850 ккал", text(dialog, R.id.weight_text));
        // The button shows the price of the size, the variant and both ingredients together.
        assertEquals("В корзину за 867 ₽", text(dialog, R.id.into_busket));
        dialog.findViewById(R.id.into_busket).performClick();

        // The basket's first product is the line just added, with its ingredients in the order
        // they were picked.
        MenuItemOptions line = BasketModel.getInstance().getProducts().get(0);
        assertEquals("35 см, 780 г", line.description);
        assertEquals("Тонкое тесто", line.currentVariant.name);
        assertEquals("Моцарелла", line.ingredients.get(0).name);
        assertEquals("Бекон", line.ingredients.get(1).name);
        // The basket sum equals the price on the dialog's button.
        assertEquals("867", BasketModel.getInstance().getSum());
    }

    @Test
    public void aDishWithNeitherADefaultNorALargeSizeOpensItsDialogOnTheFirstSize() {
        // price_conteiner, unlike info_la, opens the dialog straight from the menu row.
        AppRobot.row(main, "Лимонад").findViewById(R.id.price_conteiner).performClick();
        // The dialog fragment and its view both appear after the click, so the test waits for
        // both.
        AppRobot.waitFor("the dialog", () -> AppRobot.shown(main, DialogAddIngredients_.class) != null
                && AppRobot.shown(main, DialogAddIngredients_.class).getView() != null);
        View dialog = AppRobot.shown(main, DialogAddIngredients_.class).getView();

        assertEquals("В корзину за 119 ₽", text(dialog, R.id.into_busket));
        dialog.findViewById(R.id.into_busket).performClick();
        // The first size, 0,3 л at 119, is the one put into the basket.
        assertEquals("0,3 л", BasketModel.getInstance().getProducts().get(0).description);
    }
}
