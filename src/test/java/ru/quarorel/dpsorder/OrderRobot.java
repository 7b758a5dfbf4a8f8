package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.LocalDate;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Random;


/**
 * The order flow as a user goes through it, for the checkout, history and card tests:
 * registration by SMS and of a card, dishes quick-added from the menu, the basket, the delivery form and the order check.
 */
final class OrderRobot {

    private OrderRobot() {
    }

    /**
     * "Моя карта" of a new user: registration with a phone of its own and the code "sent by SMS";
     * its result handed back, the app goes on to the no-card screen.
     */
    static String register(ActivityMain_ main) {
        String phone = String.format("+79%09d", new Random().nextInt(1000000000));
        shadowOf(main).clickMenuItem(R.id.section_card);
        ActivitySMSRegistration_ sms = AppRobot.next(ActivitySMSRegistration_.class);
        ((EditText) sms.findViewById(R.id.sms_name)).setText("Анна");
        ((EditText) sms.findViewById(R.id.sms_phone)).setText(phone);
        sms.findViewById(R.id.sms_get_code).performClick();
        AppRobot.waitFor("the SMS code", () -> sms.findViewById(R.id.sms_code_layout).getVisibility() == View.VISIBLE);
        ((EditText) sms.findViewById(R.id.sms_code)).setText(ShopApi.server().sentSmsCode(phone));
        sms.findViewById(R.id.sms_confirm).performClick();
        AppRobot.waitFor("the registration", sms::isFinishing);
        returnTo(main, sms);
        return phone;
    }

    /** Adds the dishes from the menu, opens the basket and goes on to the delivery form. */
    static ActivityDelivery_ toDelivery(ActivityMain_ main, String... dishes) {
        for (String dish : dishes) {
            AppRobot.row(main, dish).findViewById(R.id.price_conteiner).performClick();
            AppRobot.waitFor(dish, () -> true);
            // A dish with options opens its dialog, where it goes into the basket as offered.
            Dialog options = ShadowDialog.getLatestDialog();
            if (options != null && options.isShowing() && options.findViewById(R.id.into_busket) != null) {
                // It settles its size 100 ms after it opens.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                options.findViewById(R.id.into_busket).performClick();
            }
        }
        shadowOf(main).getOptionsMenu().findItem(R.id.card).getActionView().findViewById(R.id.card_menu).performClick();
        ActivityBasket_ basket = AppRobot.next(ActivityBasket_.class);
        AppRobot.waitFor("the basket's promotions", () -> ((RecyclerView) basket.findViewById(R.id.recycle_picker)).getAdapter() != null);
        // The first tap shows the basket's promotions, the second goes on.
        basket.findViewById(R.id.next).performClick();
        basket.findViewById(R.id.next).performClick();
        return AppRobot.next(ActivityDelivery_.class);
    }

    /** Opens the time dialog of the delivery form. */
    static Dialog timeDialog(ActivityDelivery_ delivery) {
        delivery.findViewById(R.id.delivery_time).performClick();
        AppRobot.waitFor("the time dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.timePicker) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Picks a date and an hour and presses OK. The date is turned to the next day and back, as a
     * user does to get from the date step to the time step.
     */
    static void pickTime(Dialog dialog, LocalDate date, int hour) {
        DatePicker datePicker = dialog.findViewById(R.id.datePicker);
        LocalDate next = date.plusDays(1);
        datePicker.updateDate(next.getYear(), next.getMonthOfYear() - 1, next.getDayOfMonth());
        datePicker.updateDate(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setHour(hour);
        ((TimePicker) dialog.findViewById(R.id.timePicker)).setMinute(0);
        dialog.findViewById(R.id.ok).performClick();
        AppRobot.waitFor("the time", () -> true);
    }

    /** Pickup from the first restaurant offered, tomorrow at noon (whatever the hour of the test). */
    static ActivityCheck_ toPickupCheck(ActivityDelivery_ delivery) {
        delivery.findViewById(R.id.delivery_type_pickup).performClick();
        delivery.findViewById(R.id.delivery_restaurant_layout).performClick();
        alert(null).getListView().performItemClick(null, 0, 0);
        pickTime(timeDialog(delivery), LocalDate.now().plusDays(1), 12);
        delivery.findViewById(R.id.delivery_next).performClick();
        return AppRobot.next(ActivityCheck_.class);
    }

    /** Sends the order, answers the operator question and closes the confirmation. */
    static void send(ActivityCheck_ check) {
        check.findViewById(R.id.next).performClick();
        alert(null).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        alert(check.getString(R.string.confirm)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRobot.waitFor("the order", check::isFinishing);
    }

    /** The alert shown now (with this message, unless null), once it is up. */
    static AlertDialog alert(String message) {
        AppRobot.waitFor("an alert " + message, () -> {
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            return dialog != null && dialog.isShowing() && !(dialog instanceof android.app.ProgressDialog)
                    && (message == null || message.equals(String.valueOf(shadowOf(dialog).getMessage())));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * From the no-card screen that registration leads to: the owner's data, no remark, no promo
     * code, then the card.
     */
    static void registerCard(String phone) {
        AppRobot.next(ActivityNoCard_.class).findViewById(R.id.no_card_register).performClick();
        ActivityBonusCard_ card = AppRobot.next(ActivityBonusCard_.class);
        card.findViewById(R.id.apply).performClick();
        ActivityBonusRegistration_ owner = AppRobot.next(ActivityBonusRegistration_.class);
        ((EditText) owner.findViewById(R.id.surname)).setText("Иванова");
        ((EditText) owner.findViewById(R.id.name)).setText("Анна");
        ((EditText) owner.findViewById(R.id.phone)).setText(phone);
        owner.findViewById(R.id.next).performClick();
        returnTo(card, owner);
        AppRobot.waitFor("the remarks", () -> true);
        card.findViewById(R.id.button_next).performClick();
        AppRobot.waitFor("the promo code", () -> true);
        card.findViewById(R.id.button_next).performClick();
        alert(card.getString(R.string.bonus_card_success)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRobot.waitFor("the card", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(ActivityMyCard_.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Hands a finished screen's result to the screen that started it. */
    static void returnTo(Activity caller, Activity started) {
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }
}
