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

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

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
@Config(application = MainApplication_.class)
public class ActivitySMSRegistrationTest {

    private static ShopApiServer server;

    @BeforeClass
    public static void startServer() {
        server = ShopApiServer.start();
        System.setProperty("dpsorder.host", server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void aPhoneAndItsSmsCodeRegisterTheUser() throws Exception {
        AccountResponse anonymous = RequestManager.getInstance().signInAsAnonym();
        Settings.setApiKey(anonymous.api_key);
        Settings.setAnonymous(true);

        Intent intent = ActivitySMSRegistration_.intent(RuntimeEnvironment.getApplication()).promo(true).get();
        ActivityController<ActivitySMSRegistration_> controller = Robolectric.buildActivity(ActivitySMSRegistration_.class, intent).setup();
        final ActivitySMSRegistration_ activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sms_promo_text).getVisibility());
        final View codeLayout = activity.findViewById(R.id.sms_code_layout);
        assertEquals(View.GONE, codeLayout.getVisibility());

        ((EditText) activity.findViewById(R.id.sms_name)).setText("Анна");
        ((EditText) activity.findViewById(R.id.sms_phone)).setText("8 (900) 123-45-67");
        activity.findViewById(R.id.sms_get_code).performClick();
        waitFor(() -> codeLayout.getVisibility() == View.VISIBLE);
        String code = server.sentSmsCode("+79001234567");
        assertNotNull(code);

        ((EditText) activity.findViewById(R.id.sms_code)).setText(code);
        activity.findViewById(R.id.sms_confirm).performClick();
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotEquals(anonymous.api_key, Settings.getApiKey());
        assertFalse(Settings.isAnonymous());
        assertEquals("Анна", Settings.getAccount().first_name);
        assertEquals("+79001234567", Settings.getAccount().phone);
    }

    @Test
    public void aWrongCodeKeepsTheAnonymousSession() throws Exception {
        AccountResponse anonymous = RequestManager.getInstance().signInAsAnonym();
        Settings.setApiKey(anonymous.api_key);
        Settings.setAnonymous(true);

        ActivitySMSRegistration_ activity = Robolectric.buildActivity(ActivitySMSRegistration_.class).setup().get();
        final View codeLayout = activity.findViewById(R.id.sms_code_layout);
        ((EditText) activity.findViewById(R.id.sms_name)).setText("Иван");
        ((EditText) activity.findViewById(R.id.sms_phone)).setText("+7 900 555-00-00");
        activity.findViewById(R.id.sms_get_code).performClick();
        waitFor(() -> codeLayout.getVisibility() == View.VISIBLE);
        String wrong = "0000".equals(server.sentSmsCode("+79005550000")) ? "1111" : "0000";

        ((EditText) activity.findViewById(R.id.sms_code)).setText(wrong);
        activity.findViewById(R.id.sms_confirm).performClick();
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertFalse(activity.isFinishing());
        assertEquals(anonymous.api_key, Settings.getApiKey());
        assertTrue(Settings.isAnonymous());
    }
}
