/*
 * Exercises checkout under Robolectric: the delivery form's checks and time picking, the saved
 * addresses behind it, paying part of the order check with points, and what ShopApi's server
 * records for each order sent. Each test starts the app anew in setUp and moves between activities
 * with AppRobot.next, so every step depends on the screen the previous click opened. The
 * assertions read the visible text views, the fields of the last order the server received and, in
 * one case, the local history in Settings.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * From the basket to the order the stand-in takes: the delivery form, saved addresses, the order
 * check's payment choice and the orders themselves.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutTest {

    /**
     * The main activity is started anew for each test, and every flow begins from it.
     */
    private ActivityMain_ main;

    @Before
    public void setUp() {
        main = AppRobot.start();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void pointsEarnedByAnOrderPayPartOfTheNextOne() {
        // A card is registered first, so that the first order earns the points the second order
        // spends.
        OrderRobot.registerCard(OrderRobot.register(main));
        // 419 + 2 x 129 = 677 ₽ earn 5%: 33.85 points.
        OrderRobot.send(OrderRobot.toPickupCheck(OrderRobot.toDelivery(main, "Калифорния", "Гункан с лососем")));

        // The second order is a single 29 ₽ dish, which costs less than the 33.85 points already
        // held.
        ActivityCheck_ check = OrderRobot.toPickupCheck(OrderRobot.toDelivery(main, "Имбирь маринованный"));
        // The points title is refreshed once the card data arrives, so the test waits until the
        // title shows the 33.85 balance.
        AppRobot.waitFor("the card", () -> text(check, R.id.bonus_payment_title).equals("Оплатить бонусами (33.85)"));
        check.findViewById(R.id.pay_btn).performClick();
        ListAdapter methods = OrderRobot.alert(null).getListView().getAdapter();
        // The whole order can be paid by points, since the balance is more than its 29 ₽.
        assertEquals(3, methods.getCount());
        // The third method offers the whole balance as payment.
        assertEquals("Бонусами (33.85)", methods.getItem(2).toString());
        // The first method is picked; the order's payment_type "0" asserted below comes from this
        // choice.
        OrderRobot.alert(null).getListView().performItemClick(null, 0, 0);

        ((EditText) check.findViewById(R.id.bonus_payment_body)).setText("10");
        // 29 ₽ less the 10 points typed leaves 19 to pay, and bonus_assume shows it as soon as the
        // text changes.
        assertEquals("19", text(check, R.id.bonus_assume));
        assertEquals(View.VISIBLE, check.findViewById(R.id.rest_from_la).getVisibility());
        OrderRobot.send(check);

        // The server's record of the last order shows the 10 points typed arriving as "1000",
        // together with the app's build string.
        Map<String, String> sent = ShopApi.server().lastOrderSent();
        assertEquals("0", sent.get("payment_type"));
        assertEquals("1000", sent.get("points"));
        assertEquals("1.0 build 4", sent.get("app_version"));
    }

    @Test
    public void theDeliveryFormChecksItsFieldsAndTheTime() {
        ActivityDelivery_ delivery = OrderRobot.toDelivery(main, "Калифорния");
        // With no address chosen, next is refused. After switching to pickup, it is refused again
        // until a restaurant is chosen.
        delivery.findViewById(R.id.delivery_next).performClick();
        OrderRobot.alert(delivery.getString(R.string.delivery_choose_address)).dismiss();
        delivery.findViewById(R.id.delivery_type_pickup).performClick();
        delivery.findViewById(R.id.delivery_next).performClick();
        OrderRobot.alert(delivery.getString(R.string.delivery_choose_restaurant)).dismiss();
        delivery.findViewById(R.id.delivery_restaurant_layout).performClick();
        // Item 1 of the restaurant list is the restaurant asserted on the next line.
        OrderRobot.alert(null).getListView().performItemClick(null, 1, 1);
        assertEquals("Sushigo на Московском, Санкт-Петербург, Московский проспект, 212", text(delivery, R.id.delivery_restaurant));

        // A past time keeps the dialog open; a time outside the order hours is refused by the form.
        Dialog time = OrderRobot.timeDialog(delivery);
        // pickTime takes a day and an hour. Hour 0 of today has already passed, so the date error
        // appears and the dialog stays open.
        OrderRobot.pickTime(time, LocalDate.now(), 0);
        OrderRobot.alert(delivery.getString(R.string.utils_date_error)).dismiss();
        assertTrue(time.isShowing());
        // Tomorrow at 3 is in the future but before 10:00, so the form refuses it and the time
        // stays at "Как можно скорее".
        OrderRobot.pickTime(time, LocalDate.now().plusDays(1), 3);
        OrderRobot.alert("Заказы принимаются с 10:00 до 23:00").dismiss();
        assertEquals("Как можно скорее", text(delivery, R.id.delivery_time));
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        OrderRobot.pickTime(OrderRobot.timeDialog(delivery), tomorrow, 12);
        // The label is the day and the Russian month name, followed by the hour 12:00.
        String noon = tomorrow.toString("d MMMM", new Locale("ru", "RU")) + ", 12:00";
        assertEquals(noon, text(delivery, R.id.delivery_time));

        delivery.findViewById(R.id.delivery_next).performClick();
        // The name is checked first, so its error appears while both fields are still empty.
        assertEquals(delivery.getString(R.string.hint_necessary), ((EditText) delivery.findViewById(R.id.delivery_name)).getError());
        ((EditText) delivery.findViewById(R.id.delivery_name)).setText("Анна");
        ((EditText) delivery.findViewById(R.id.delivery_phone)).setText("+7 921 555");
        delivery.findViewById(R.id.delivery_next).performClick();
        // "+7 921 555" has too few digits and is marked wrong.
        assertEquals(delivery.getString(R.string.delivery_wrong_phone), ((EditText) delivery.findViewById(R.id.delivery_phone)).getError());
        ((EditText) delivery.findViewById(R.id.delivery_phone)).setText("8 (921) 555-01-01");
        delivery.findViewById(R.id.delivery_next).performClick();

        ActivityCheck_ check = AppRobot.next(ActivityCheck_.class);
        // "8 (921) 555-01-01" is accepted and reaches the check as +79215550101.
        assertEquals("+79215550101", text(check, R.id.phone_number));
        // For pickup, the addressee line is the restaurant name alone, without its street.
        assertEquals("Sushigo на Московском", text(check, R.id.to_adressee));
        assertEquals(noon, text(check, R.id.to_time));
    }

    /** The form of a new address: street, house, apartment and floor, saved. */
    private static void fillAddress(Activity adressee, String street, String apartment) {
        ((EditText) adressee.findViewById(R.id.adressee_street)).setText(street);
        ((EditText) adressee.findViewById(R.id.adressee_house)).setText("5");
        ((EditText) adressee.findViewById(R.id.adressee_apartment)).setText(apartment);
        ((EditText) adressee.findViewById(R.id.adressee_floor)).setText("4");
        // Saving finishes the form after the click. Waiting until it is finishing returns the
        // caller to the address list.
        adressee.findViewById(R.id.adressee_save).performClick();
        AppRobot.waitFor("the address saved", adressee::isFinishing);
    }

    /** Back on the address list after a new or edited address: its rows as they read. */
    private static String rows(ActivityHome_ home) {
        // Resume is called by hand so that the list reloads the saved addresses after the form
        // closes.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        ListView list = home.findViewById(R.id.listHome);
        AppRobot.waitFor("the addresses", () -> true);
        StringBuilder rows = new StringBuilder();
        // Each row is built fresh and the texts are joined in list order, so callers list the
        // expected addresses from top to bottom.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(AppRobot.texts(list.getAdapter().getView(i, null, list)));
        }
        return rows.toString();
    }

    /** Picks the address of that row for the delivery, tomorrow at noon, and goes on to the check. */
    private static ActivityCheck_ toDeliveryCheck(ActivityDelivery_ delivery, ActivityHome_ home, int row) {
        ((ListView) home.findViewById(R.id.listHome)).performItemClick(null, row, row);
        OrderRobot.returnTo(delivery, home);
        // Tomorrow at 12 lies within the order hours on whatever day the test runs.
        OrderRobot.pickTime(OrderRobot.timeDialog(delivery), LocalDate.now().plusDays(1), 12);
        ((EditText) delivery.findViewById(R.id.delivery_name)).setText("Анна");
        ((EditText) delivery.findViewById(R.id.delivery_phone)).setText("9215550101");
        delivery.findViewById(R.id.delivery_next).performClick();
        return AppRobot.next(ActivityCheck_.class);
    }

    @Test
    public void savedAddressesAreAddedEditedDeletedAndTheOnePickedGetsTheOrder() {
        ActivityDelivery_ delivery = OrderRobot.toDelivery(main, "Калифорния");
        delivery.findViewById(R.id.delivery_address_layout).performClick();
        ActivityHome_ home = AppRobot.next(ActivityHome_.class);
        ListView list = home.findViewById(R.id.listHome);
        home.findViewById(R.id.fabInfo).performClick();
        ActivityAdressee_ adressee = AppRobot.next(ActivityAdressee_.class);
        // Saving an empty form marks the street as required and keeps the form open.
        adressee.findViewById(R.id.adressee_save).performClick();
        assertEquals(adressee.getString(R.string.hint_necessary), ((EditText) adressee.findViewById(R.id.adressee_street)).getError());
        fillAddress(adressee, "Садовая улица", "12");
        home.findViewById(R.id.fabInfo).performClick();
        fillAddress(AppRobot.next(ActivityAdressee_.class), "Невский проспект", "7");
        // Each row reads street, house, apartment and floor, in the order the addresses were
        // added.
        assertEquals("Садовая улица, д.5, кв.12, этаж 4\nНевский проспект, д.5, кв.7, этаж 4\n", rows(home));

        // A long press on row 0 opens a menu. Its first item edits the address, and, as used for
        // row 1 below, its second item deletes one.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        OrderRobot.alert(null).getListView().performItemClick(null, 0, 0);
        ActivityAdressee_ edit = AppRobot.next(ActivityAdressee_.class);
        ((EditText) edit.findViewById(R.id.adressee_apartment)).setText("14");
        edit.findViewById(R.id.adressee_save).performClick();
        AppRobot.waitFor("the address saved", edit::isFinishing);
        assertEquals("Садовая улица, д.5, кв.14, этаж 4\nНевский проспект, д.5, кв.7, этаж 4\n", rows(home));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        OrderRobot.alert(null).getListView().performItemClick(null, 1, 1);
        // Deletion finishes after the click; one remaining row means only Садовая улица is left.
        AppRobot.waitFor("the address deleted", () -> list.getAdapter().getCount() == 1);

        OrderRobot.send(toDeliveryCheck(delivery, home, 0));
        // The delivery field shows street, house and apartment, but not the floor.
        assertEquals("Садовая улица, д.5, кв.14 ", text(delivery, R.id.delivery_address));

        Map<String, String> sent = ShopApi.server().lastOrderSent();
        assertEquals("1", sent.get("is_delivery"));
        assertEquals("Садовая улица", sent.get("street"));
        assertEquals("14", sent.get("apartment"));
        // The floor is not sent as a field of its own but inside the comment, as "этаж 4,".
        assertEquals("этаж 4,", sent.get("comment"));
    }

    @Test
    public void aPickupOnlyDishIsRefusedDeliveryAndTakenForPickup() {
        // This dish can only be picked up, which the check raises only after a delivery address is
        // chosen.
        ActivityDelivery_ delivery = OrderRobot.toDelivery(main, "Запечённый ролл с лососем");
        delivery.findViewById(R.id.delivery_address_layout).performClick();
        ActivityHome_ home = AppRobot.next(ActivityHome_.class);
        home.findViewById(R.id.fabInfo).performClick();
        fillAddress(AppRobot.next(ActivityAdressee_.class), "Садовая улица", "12");
        rows(home);
        ActivityCheck_ check = toDeliveryCheck(delivery, home, 0);
        // The negative answer to the check's first question leads to the refusal that names the
        // pickup-only dish.
        check.findViewById(R.id.next).performClick();
        OrderRobot.alert(null).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        OrderRobot.alert("Блюдо «Запечённый ролл с лососем» можно заказать только на самовывоз.").dismiss();
        // Back returns to the delivery form, which keeps the name, phone and time typed earlier,
        // as the sent fields below show.
        check.onBackPressed();

        OrderRobot.send(OrderRobot.toPickupCheck(delivery));
        Map<String, String> sent = ShopApi.server().lastOrderSent();
        assertEquals("0", sent.get("is_delivery"));
        assertEquals("Sushigo на Невском", sent.get("rest_name"));
        // The pickup time keeps tomorrow at 12:00, sent as the ISO date followed by the hour.
        assertEquals(LocalDate.now().plusDays(1) + " 12:00", sent.get("pickup_time"));
        assertEquals("9215550101", sent.get("phone"));
        assertEquals("Анна", sent.get("username"));
        assertEquals("1.0 build 4", sent.get("app_version"));
        // Without an account the order is kept in the local history, with its dishes.
        List<HistoryModel> local = Settings.getLocalHistory();
        // The newest entry is the last one in the list, and its first item holds the dish's option
        // id.
        assertEquals(4011, local.get(local.size() - 1).order_item_options.get(0).item_option.id);
    }
}
