/*
 * Robolectric tests of phone registration from an anonymous session. Each test first signs in
 * anonymously through RequestManager and stores that key and the anonymous flag in Settings, so it
 * can check afterwards whether they changed. It then opens the registration screen, types a name
 * and phone, and taps for a code. Once the code field shows, it asks the server which code went to
 * that phone. With the right code the screen closes with RESULT_OK and Settings holds a new key
 * and the account. A wrong code leaves the screen open and the anonymous key in place.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.AccountResponse;
import ru.quarorel.dpsorder.utils.Settings;
import shopapi.ShopApiServer;

/**
 * Registration by phone for a promotion, against the API stand-in: the code "sent by SMS" makes
 * an account whose key replaces the anonymous one.
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitySMSRegistrationTest {

    /**
     * Kept so a test can ask the server which code it sent to a phone number.
     */
    private ShopApiServer server;

    /**
     * The menu is loaded as the splash would, so the screen isn't sent back to the splash.
     */
    @Before
    public void setUp() {
        // The server is fetched before any request. Loading the menu first gives the registration
        // screen the state it expects on opening.
        server = ShopApi.server();
        RequestManager.getInstance().getMenu();
    }

    /**
     * AppRobot.waitFor polls the condition, idling the main looper between tries, and fails after
     * 30 seconds.
     */
    private static void waitFor(BooleanSupplier condition) {
        AppRobot.waitFor("the registration step", condition);
    }

    @Test
    public void aPhoneAndItsSmsCodeRegisterTheUser() throws InterruptedException {
        // The anonymous key is saved first so the final assertions can prove registration replaced
        // it.
        AccountResponse anonymous = RequestManager.getInstance().signInAsAnonym();
        Settings.setApiKey(anonymous.api_key);
        Settings.setAnonymous(true);

        // promo(true) is what makes the promo text visible, as the next line checks.
        Intent intent = ActivitySMSRegistration_.intent(RuntimeEnvironment.getApplication()).promo(true).get();
        final ActivitySMSRegistration_ activity = Robolectric.buildActivity(ActivitySMSRegistration_.class, intent).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sms_promo_text).getVisibility());
        final View codeLayout = activity.findViewById(R.id.sms_code_layout);
        // The code entry stays hidden until a code has been requested.
        assertEquals(View.GONE, codeLayout.getVisibility());

        ((EditText) activity.findViewById(R.id.sms_name)).setText("Анна");
        ((EditText) activity.findViewById(R.id.sms_phone)).setText("8 (900) 123-45-67");
        activity.findViewById(R.id.sms_get_code).performClick();
        waitFor(() -> codeLayout.getVisibility() == View.VISIBLE);
        // The phone was typed as "8 (900) 123-45-67", yet the code is found under "+79001234567".
        // So the number reaches the server with the leading 8 turned into +7 and the spaces,
        // brackets and dashes dropped.
        String code = server.sentSmsCode("+79001234567");
        assertNotNull(code);

        ((EditText) activity.findViewById(R.id.sms_code)).setText(code);
        activity.findViewById(R.id.sms_confirm).performClick();
        // Success is seen as the screen finishing itself; there is no other signal to wait on.
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The key must differ from the anonymous one, and the saved account keeps the name and the
        // phone in its +7 form.
        assertNotEquals(anonymous.api_key, Settings.getApiKey());
        assertFalse(Settings.isAnonymous());
        assertEquals("Анна", Settings.getAccount().first_name);
        assertEquals("+79001234567", Settings.getAccount().phone);
    }

    @Test
    public void aWrongCodeKeepsTheAnonymousSession() throws InterruptedException {
        AccountResponse anonymous = RequestManager.getInstance().signInAsAnonym();
        Settings.setApiKey(anonymous.api_key);
        Settings.setAnonymous(true);

        ActivitySMSRegistration_ activity = Robolectric.buildActivity(ActivitySMSRegistration_.class).setup().get();
        final View codeLayout = activity.findViewById(R.id.sms_code_layout);
        ((EditText) activity.findViewById(R.id.sms_name)).setText("Иван");
        ((EditText) activity.findViewById(R.id.sms_phone)).setText("+7 900 555-00-00");
        activity.findViewById(R.id.sms_get_code).performClick();
        waitFor(() -> codeLayout.getVisibility() == View.VISIBLE);
        // Picks a code sure to be wrong: "0000", or "1111" when "0000" is the code that was sent.
        String wrong = "0000".equals(server.sentSmsCode("+79005550000")) ? "1111" : "0000";

        ((EditText) activity.findViewById(R.id.sms_code)).setText(wrong);
        activity.findViewById(R.id.sms_confirm).performClick();
        // A rejected code gives no change to wait for, and with a condition that is already true
        // each call only idles the main looper once. The sleep in between gives the background
        // request time to answer, and the second idle runs what it posted.
        AppRobot.waitFor("the answer", () -> true);
        Thread.sleep(300);
        AppRobot.waitFor("the answer", () -> true);

        // The screen stays open and Settings keeps the anonymous key and flag.
        assertFalse(activity.isFinishing());
        assertEquals(anonymous.api_key, Settings.getApiKey());
        assertTrue(Settings.isAnonymous());
    }
}
