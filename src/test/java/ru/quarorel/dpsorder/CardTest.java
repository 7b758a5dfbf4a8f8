/*
 * Drives the loyalty card screens under Robolectric through the AppRobot and OrderRobot helpers,
 * and checks what those screens show. One test registers a user and a card and places a pickup
 * order. It then opens the card section and waits for the balance and the single transaction that
 * the order earned. The other test walks the card application step by step: owner details,
 * remarks, a promo code, the polled job's success dialog, and finally the card number and holder
 * saved in Settings and shown on the card screen.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.quarorel.dpsorder.utils.Settings;

/**
 * A new loyalty card registered from "Моя карта" through every step of the registration.
 */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    @Test
    public void theCardShowsTheBalanceAndTransactionsOfTheOrdersPlaced() {
        ActivityMain_ main = AppRobot.start();
        // register returns the phone number it used, and registerCard takes it to attach a card.
        // The card exists before the order, so the order can earn points.
        OrderRobot.registerCard(OrderRobot.register(main));
        // 419 + 2 x 129 = 677 ₽ earn 5%: 33.85 points.
        OrderRobot.send(OrderRobot.toPickupCheck(OrderRobot.toDelivery(main, "Калифорния", "Гункан с лососем")));

        shadowOf(main).clickMenuItem(R.id.section_card);
        ActivityMyCard_ card = AppRobot.next(ActivityMyCard_.class);
        ListView transactions = card.findViewById(R.id.transactionsList);
        // The transactions load after the screen opens, so the adapter may still be null at first.
        // A count of exactly 1 means the one order placed above.
        AppRobot.waitFor("the card's update", () -> transactions.getAdapter() != null && transactions.getAdapter().getCount() == 1);
        assertEquals("33.85", ((TextView) card.findViewById(R.id.bonus_balance)).getText().toString());
        // Passing no recycled view builds a fresh row. The check only requires the order sum 677
        // and the earned 33.85 to appear somewhere in the row's text.
        String row = AppRobot.texts(transactions.getAdapter().getView(0, null, transactions));
        assertTrue(row, row.contains("677") && row.contains("33.85"));
    }

    @Test
    public void aNewCardIsRegisteredThroughItsStepsAndOpens() {
        ActivityMain_ main = AppRobot.start();
        // The registered phone number is typed into the owner form below, so the card belongs to
        // the same user.
        String phone = OrderRobot.register(main);

        AppRobot.next(ActivityNoCard_.class).findViewById(R.id.no_card_register).performClick();
        ActivityBonusCard_ card = AppRobot.next(ActivityBonusCard_.class);
        card.findViewById(R.id.apply).performClick();
        // The started intent is kept so that the registration's result can be handed back to the
        // card activity by hand further down.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityBonusRegistration_ owner = AppRobot.next(ActivityBonusRegistration_.class);
        ((EditText) owner.findViewById(R.id.surname)).setText("Соколова");
        ((EditText) owner.findViewById(R.id.name)).setText("Ирина");
        ((EditText) owner.findViewById(R.id.phone)).setText(phone);
        owner.findViewById(R.id.sex_female).performClick();
        owner.findViewById(R.id.birthday).performClick();
        // The birthday picker is a DialogFragment that appears after the click. Pressing ok
        // without changing anything gives the 01.01.1980 asserted next.
        AppRobot.waitFor("the birthday", () -> owner.getSupportFragmentManager().getFragments().size() > 0);
        ((DialogFragment) owner.getSupportFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.ok).performClick();
        assertEquals("01.01.1980", ((TextView) owner.findViewById(R.id.birthday)).getText().toString());
        owner.findViewById(R.id.next).performClick();
        // A completed owner form finishes with RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(owner).getResultCode());

        // Delivering that result moves the card activity to its remarks step. The old_card field
        // exists only once that step is shown, hence the wait.
        shadowOf(card).receiveResult(request, Activity.RESULT_OK, null);
        AppRobot.waitFor("the remarks", () -> card.findViewById(R.id.old_card) != null);
        ((EditText) card.findViewById(R.id.old_card)).setText("Старая карта 123");
        card.findViewById(R.id.apply).performClick();
        // Each apply advances one step, so the promo code field is awaited before it is filled in.
        AppRobot.waitFor("the promo code", () -> card.findViewById(R.id.code_edit) != null);
        ((EditText) card.findViewById(R.id.code_edit)).setText("SUSHI100");
        card.findViewById(R.id.apply).performClick();
        // The job is polled until it ends; the progress is an AlertDialog too.
        AppRobot.waitFor("the card job's end", () -> card.getString(R.string.bonus_card_success)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Confirming the success dialog leads on to the card screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityMyCard_ myCard = AppRobot.next(ActivityMyCard_.class);
        // The number assigned by the job is read from the saved account, so the screen's formatted
        // text can be compared with it.
        int number = Settings.getAccount().bonus_account.get(0).card_number;
        assertEquals("Соколова Ирина", Settings.getAccount().bonus_account.get(0).holder_name);
        // The number is filled into the screen after it opens, so the test waits until the text
        // matches.
        AppRobot.waitFor("the card's number", () -> myCard.getString(R.string.bonus_card_number, number)
                .equals(((TextView) myCard.findViewById(R.id.bonusCard)).getText().toString()));
        assertEquals("Соколова", ((TextView) myCard.findViewById(R.id.surname)).getText().toString());
    }
}
