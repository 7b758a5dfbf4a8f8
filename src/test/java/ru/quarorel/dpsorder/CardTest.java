package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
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

    @After
    public void tearDown() {
        ActivityMain.setCardActivityAlreadyRun(false);
    }

    @Test
    public void aNewCardIsRegisteredThroughItsStepsAndOpens() {
        ActivityMain_ main = AppRobot.start();
        Menu menu = shadowOf(main).getOptionsMenu();
        main.onOptionsItemSelected(menu.findItem(R.id.section_card));
        ActivitySMSRegistration_ sms = AppRobot.next(ActivitySMSRegistration_.class);
        View codeLayout = sms.findViewById(R.id.sms_code_layout);
        ((EditText) sms.findViewById(R.id.sms_name)).setText("Ирина");
        ((EditText) sms.findViewById(R.id.sms_phone)).setText("+7 900 700-30-40");
        sms.findViewById(R.id.sms_get_code).performClick();
        AppRobot.waitFor("the code step", () -> codeLayout.getVisibility() == View.VISIBLE);
        ((EditText) sms.findViewById(R.id.sms_code)).setText(ShopApi.server().sentSmsCode("+79007003040"));
        sms.findViewById(R.id.sms_confirm).performClick();
        AppRobot.waitFor("the registration", sms::isFinishing);

        main.onOptionsItemSelected(menu.findItem(R.id.section_card));
        AppRobot.next(ActivityNoCard_.class).findViewById(R.id.no_card_register).performClick();
        ActivityBonusCard_ card = AppRobot.next(ActivityBonusCard_.class);
        card.findViewById(R.id.apply).performClick();
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityBonusRegistration_ owner = AppRobot.next(ActivityBonusRegistration_.class);
        ((EditText) owner.findViewById(R.id.surname)).setText("Соколова");
        ((EditText) owner.findViewById(R.id.name)).setText("Ирина");
        ((EditText) owner.findViewById(R.id.phone)).setText("+79007003040");
        owner.findViewById(R.id.sex_female).performClick();
        owner.findViewById(R.id.birthday).performClick();
        AppRobot.waitFor("the birthday", () -> owner.getSupportFragmentManager().getFragments().size() > 0);
        ((DialogFragment) owner.getSupportFragmentManager().getFragments().get(0)).getDialog().findViewById(R.id.ok).performClick();
        assertEquals("01.01.1980", ((TextView) owner.findViewById(R.id.birthday)).getText().toString());
        owner.findViewById(R.id.next).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(owner).getResultCode());

        shadowOf(card).receiveResult(request, Activity.RESULT_OK, null);
        AppRobot.waitFor("the remarks", () -> card.findViewById(R.id.old_card) != null);
        ((EditText) card.findViewById(R.id.old_card)).setText("Старая карта 123");
        card.findViewById(R.id.apply).performClick();
        AppRobot.waitFor("the promo code", () -> card.findViewById(R.id.code_edit) != null);
        ((EditText) card.findViewById(R.id.code_edit)).setText("SUSHI100");
        card.findViewById(R.id.apply).performClick();
        // The job is polled until it ends; the progress is an AlertDialog too.
        AppRobot.waitFor("the card job's end", () -> card.getString(R.string.bonus_card_success)
                .equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityMyCard_ myCard = AppRobot.next(ActivityMyCard_.class);
        int number = Settings.getAccount().bonus_account.get(0).card_number;
        assertEquals("Соколова Ирина", Settings.getAccount().bonus_account.get(0).holder_name);
        assertEquals(myCard.getString(R.string.bonus_card_number, number), ((TextView) myCard.findViewById(R.id.bonusCard)).getText().toString());
        assertEquals("Соколова", ((TextView) myCard.findViewById(R.id.surname)).getText().toString());
    }
}
