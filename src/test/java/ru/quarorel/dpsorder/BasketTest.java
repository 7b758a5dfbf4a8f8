/*
 * Robolectric tests of the basket screen. Each test starts the app afresh, which empties the
 * static basket, and puts one "Калифорния" into the basket from its menu row. Tests open the
 * basket from the action bar and act on it. They then check BasketModel's product list and its
 * sum, which is read back as a string. From the sums here, "Калифорния" costs 419, the sauce 39,
 * mozzarella 79, and "Маргарита" with bacon 638.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


import ru.quarorel.dpsorder.model.BasketModel;

/**
 * The basket: its lines, the "don't forget" footer and the continue button.
 */
@RunWith(RobolectricTestRunner.class)
public class BasketTest {

    private ActivityMain_ main;

    @Before
    public void setUp() {
        main = AppRobot.start();
        // The basket item of the action bar shows once the basket holds a dish.
        AppRobot.row(main, "Калифорния").findViewById(R.id.price_conteiner).performClick();
    }

    /**
     * Taps the action view of the bar's basket item, then takes the basket activity that tap
     * started.
     */
    private ActivityBasket_ basket(AppCompatActivity from) {
        AppRobot.menu(from).findItem(R.id.card).getActionView().performClick();
        return AppRobot.next(ActivityBasket_.class);
    }

    /**
     * Taps the positive button of the latest alert, then idles the main looper so its action is
     * done before the next assertion.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFooterAddsItsDish() {
        ActivityBasket_ basket = basket(main);
        // The categories drawer is the main screen's only.
        assertFalse(AppRobot.menu(basket).findItem(R.id.category).isVisible());
        AppRobot.child(basket.findViewById(R.id.dont_forget_layout), "Соевый соус").performClick();

        // The first dish stays at index 0 and the footer's sauce is appended at index 1.
        assertEquals(2, BasketModel.getInstance().getProducts().size());
        assertEquals("Соевый соус", BasketModel.getInstance().getProducts().get(1).parent_name);
        // 419 for "Калифорния" plus 39 for the sauce gives 458.
        assertEquals("458", BasketModel.getInstance().getSum());
    }

    @Test
    public void linesChangeAndGoAndAnEmptyBasketLeavesNothingToContinue() {
        // dialogOnCard also waits out the dialog's size reset 100 ms after it opens.
        ActivityProductInfo_ card = AppRobot.dialogOnCard(main, "Маргарита");
        View dialog = card.getSupportFragmentManager().findFragmentByTag("").getView();
        dialog.findViewById(R.id.ingredients_btn).performClick();
        ViewGroup ingredients = dialog.findViewById(R.id.ingredients_list_layout);
        AppRobot.child(ingredients, "Моцарелла").performClick();
        AppRobot.child(ingredients, "Бекон").performClick();
        dialog.findViewById(R.id.into_busket).performClick();
        // 419 for "Калифорния" plus "Маргарита" with mozzarella and bacon gives 1136.
        assertEquals("1136", BasketModel.getInstance().getSum());

        ActivityBasket_ basket = basket(card);
        ListView list = basket.findViewById(R.id.list);
        // The rows are only there once the list has laid them out, so the test waits for both.
        AppRobot.waitFor("the lines", () -> list.getChildCount() == 2);

        View mozzarella = AppRobot.child(AppRobot.child(list, "Маргарита").findViewById(R.id.addIngridients), "Моцарелла");
        mozzarella.findViewById(R.id.ingr_remove).performClick();
        AppRobot.waitFor("the line without it", () -> !AppRobot.texts(AppRobot.child(list, "Маргарита")).contains("Моцарелла"));
        // Removing mozzarella takes 79 off: 1136 − 79 = 1057.
        assertEquals("1057", BasketModel.getInstance().getSum());

        // + and - open with a tap on the line's price.
        AppRobot.child(list, "Калифорния").findViewById(R.id.quantityPrice).performClick();
        AppRobot.waitFor("the counter", () -> AppRobot.child(list, "Калифорния").findViewById(R.id.plus).isShown());
        AppRobot.child(list, "Калифорния").findViewById(R.id.plus).performClick();
        // One more "Калифорния": 1057 + 419 = 1476; the minus brings it back to 1057.
        assertEquals("1476", BasketModel.getInstance().getSum());
        AppRobot.child(list, "Калифорния").findViewById(R.id.minus).performClick();
        assertEquals("1057", BasketModel.getInstance().getSum());

        // A long press asks to delete the line. Confirming drops "Маргарита" with bacon (638),
        // leaving 1057 − 638 = 419.
        AppRobot.child(list, "Маргарита").performLongClick();
        confirm();
        assertEquals("419", BasketModel.getInstance().getSum());

        View next = basket.findViewById(R.id.next);
        // Checked before clearing, so a height of 0 later shows the button went hidden rather than
        // never being laid out.
        assertTrue(next.getHeight() > 0);
        AppRobot.menu(basket).performIdentifierAction(R.id.clearBasket, 0);
        confirm();
        assertTrue(BasketModel.getInstance().isEmpty());
        // With the button hidden, the continue has nothing left to tap.
        AppRobot.waitFor("no continue", () -> next.getHeight() == 0);
    }
}
