/*
 * Checks the order history section under Robolectric for a registered user. setUp places one
 * pickup order of Калифорния and Кола, 548 in all. lastOrder opens the section and builds its
 * first row. The tests then open the order's details, check its lines and how recycled rows are
 * redrawn, and put the whole order and then a single dish back into the basket, following
 * BasketModel's sum.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.quarorel.dpsorder.fragments.FragmentHistory;
import ru.quarorel.dpsorder.model.BasketModel;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * A registered user's past order in the history section: its row, its details, and the order or
 * one of its dishes put into the basket again.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    private ActivityMain_ main;

    @Before
    public void setUp() {
        main = AppRobot.start();
        OrderRobot.register(main);
        // The no-card screen that registration opens is taken off before the order is placed.
        AppRobot.next(ActivityNoCard_.class);
        OrderRobot.send(OrderRobot.toPickupCheck(OrderRobot.toDelivery(main, "Калифорния", "Кола")));
    }

    /** The history section's row of the last order. */
    private View lastOrder() {
        shadowOf(main).clickMenuItem(R.id.section_history);
        // The section's fragment, its view and its first row appear in turn, so all three are
        // awaited.
        AppRobot.waitFor("the history", () -> main.getCurrentFragment() instanceof FragmentHistory
                && main.getCurrentFragment().getView() != null
                && ((StickyListHeadersListView) main.findViewById(R.id.list)).getAdapter().getCount() > 0);
        StickyListHeadersListView list = main.findViewById(R.id.list);
        // The row is built by the sticky adapter, with the wrapped list as its parent.
        return list.getAdapter().getView(0, null, list.getWrappedList());
    }

    private static ListAdapter lines(ActivityHistoryDetails_ details) {
        return ((ListView) details.findViewById(R.id.list)).getAdapter();
    }

    @Test
    public void theHistoryListsTheOrderAndOpensItsDetails() {
        View row = lastOrder();
        String texts = AppRobot.texts(row);
        // 548 is 419 for Калифорния plus 129 for Кола.
        assertTrue(texts, texts.contains("Калифорния") && texts.contains("Кола") && texts.contains("548"));
        assertTrue(texts, texts.contains(main.getString(R.string.confirmed)));

        row.performClick();
        ActivityHistoryDetails_ details = AppRobot.next(ActivityHistoryDetails_.class);
        ListAdapter lines = lines(details);
        // There are three lines: one for each dish and a last one for the total.
        assertEquals(3, lines.getCount());
        String first = AppRobot.texts(lines.getView(0, null, null));
        assertTrue(first, first.contains("Калифорния") && first.contains("1 x 419"));
        assertTrue(AppRobot.texts(lines.getView(2, null, null)).contains("548"));

        // Rows recycled as the list scrolls: a line drawn in the total's row is styled as a line,
        // and the total drawn in a line's row opens no line's dialog.
        View line = lines.getView(0, lines.getView(2, null, null), null);
        assertEquals(details.getColor(R.color.text_primary), ((TextView) line.findViewById(R.id.pizzaPrice)).getCurrentTextColor());
        View total = lines.getView(2, lines.getView(1, null, null), null);
        // performClick returns false when no click listener is set, so the total's price opens
        // nothing.
        assertFalse(total.findViewById(R.id.quantityPrice).performClick());
    }

    @Test
    public void theOrderAndOneOfItsDishesGoIntoTheBasketAgain() {
        View row = lastOrder();
        row.findViewById(R.id.price_and_basket).performClick();
        OrderRobot.alert(main.getString(R.string.history_add_order_question)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The reordered copy brings the basket to the order's 548.
        AppRobot.waitFor("the order in the basket", () -> "548".equals(BasketModel.getInstance().getSum()));

        row.performClick();
        ActivityHistoryDetails_ details = AppRobot.next(ActivityHistoryDetails_.class);
        lines(details).getView(1, null, null).findViewById(R.id.quantityPrice).performClick();
        OrderRobot.alert("Добавить «Кола» в корзину?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // One more Кола adds 129: 548 + 129 = 677.
        AppRobot.waitFor("the cola in the basket", () -> "677".equals(BasketModel.getInstance().getSum()));
    }
}
