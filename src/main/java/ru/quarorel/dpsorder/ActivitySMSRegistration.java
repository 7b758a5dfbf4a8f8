/*
 * Runs registration as a chain of background calls, each followed by a UI-thread handler. getCode
 * validates the form and calls sendPhone, whose handler onPhoneSent reveals the code field;
 * confirm calls verifyCode, whose handler onCodeVerified calls register on success, and
 * onRegistered then finishes the screen. Progress is shown before each background step and hidden
 * in the handler that ends the chain or reports an error. A null response is treated as a network
 * failure and offers a retry with the same arguments, and sentPhone ties the code step to the
 * number that received the code.
 */
package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.RegistrationRequest;
import ru.quarorel.dpsorder.server.model.RegistrationRequestResponse;
import ru.quarorel.dpsorder.server.model.VerifyPhoneResponse;
import ru.quarorel.dpsorder.server.model.VerifySmsResponse;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * Registration by phone: the user gives a name and a phone number, the server sends a code by SMS,
 * and with the code the account is made. Its api key and account replace the anonymous ones in
 * Settings, and the screen finishes with RESULT_OK. Started for a result by FragmentActionNew
 * (promo = true) when a promotion needs a registered user.
 */
@EActivity(R.layout.activity_sms_registration)
public class ActivitySMSRegistration extends BaseDPSOrderActivity {

    /**
     * Opened for a promotion: a line says why registration is asked for.
     */
    @Extra
    boolean promo;

    @ViewById(R.id.sms_promo_text)
    TextView promoText;

    @ViewById(R.id.sms_name)
    EditText name;

    @ViewById(R.id.sms_phone)
    EditText phone;

    @ViewById(R.id.sms_code_layout)
    View codeLayout;

    @ViewById(R.id.sms_code_sent)
    TextView codeSent;

    @ViewById(R.id.sms_code)
    EditText code;

    /**
     * The number the last code was sent to; the code is checked and the account made for it, even
     * if the phone field has been edited since.
     */
    private String sentPhone;

    @AfterViews
    void initActivity() {
        setTitle(R.string.sms_registration_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The promo line shows only when the screen was opened with promo set.
        promoText.setVisibility(promo ? View.VISIBLE : View.GONE);
        name.setText(Settings.getName());
        phone.setText(Settings.getPhone());
    }

    @OptionsItem(android.R.id.home)
    void home() {
        // Back handling ends the screen without setResult, so the caller gets RESULT_CANCELED.
        onBackPressed();
    }

    @Click(R.id.sms_get_code)
    void getCode() {
        // Both fields are checked before anything returns, so both errors can show at once.
        boolean valid = true;
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            name.setError(getString(R.string.sms_registration_required));
            valid = false;
        }
        String number = normalisePhone(phone.getText().toString());
        if (number == null) {
            phone.setError(getString(R.string.sms_registration_wrong_phone));
            valid = false;
        }
        if (valid) {
            Utils.showProgress(this);
            sendPhone(number);
        }
    }

    /**
     * A Russian mobile number as "+7" and ten digits, from "+7 900 123-45-67", "89001234567" or
     * "9001234567"; null for anything else.
     */
    static String normalisePhone(String text) {
        // Worked example: "+7 900 123-45-67" gives "79001234567", eleven digits starting with 7,
        // so the first digit is dropped to leave "9001234567" and the prefix is added. "12345" or
        // an empty field leaves fewer than ten digits and gives null, and an eleven-digit number
        // starting with 1 keeps all eleven digits and is also null.
        String digits = text.replaceAll("[^0-9]", "");
        if (digits.length() == 11 && (digits.startsWith("7") || digits.startsWith("8"))) {
            digits = digits.substring(1);
        }
        return digits.length() == 10 ? Settings.PHONE_PREFIX_RU + digits : null;
    }

    @Background
    void sendPhone(String number) {
        onPhoneSent(number, RequestManager.getInstance().sendVerificationPhone(number));
    }

    @UiThread
    void onPhoneSent(final String number, VerifyPhoneResponse response) {
        Utils.hideProgress();
        if (response == null) {
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the negative button retries, sending the same number again with the
                    // progress shown.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        Utils.showProgress(ActivitySMSRegistration.this);
                        sendPhone(number);
                    }
                }
            });
        } else if (!response.success) {
            // A WRONG_PHONE reason gets its own message; any other failure gets the general error.
            showMessage("WRONG_PHONE".equals(response.reason)
                    ? R.string.sms_registration_wrong_phone : R.string.sms_registration_error);
        } else {
            // Set only on success, so a rejected number never replaces the one a code was sent to.
            sentPhone = number;
            codeSent.setText(getString(R.string.sms_registration_code_sent, number));
            codeLayout.setVisibility(View.VISIBLE);
            // A code typed for an earlier number is cleared when a new one is sent.
            code.setText("");
            code.requestFocus();
        }
    }

    @Click(R.id.sms_confirm)
    void confirm() {
        String smsCode = code.getText().toString().trim();
        if (TextUtils.isEmpty(smsCode)) {
            code.setError(getString(R.string.sms_registration_required));
            return;
        }
        Utils.showProgress(this);
        // The name is read again here, so any edits made after requesting the code are what gets
        // registered.
        verifyCode(sentPhone, name.getText().toString().trim(), smsCode);
    }

    @Background
    void verifyCode(String number, String userName, String smsCode) {
        onCodeVerified(number, userName, smsCode, RequestManager.getInstance().sendVerificationSms(number, smsCode));
    }

    @UiThread
    void onCodeVerified(final String number, final String userName, final String smsCode, VerifySmsResponse response) {
        // Progress is hidden only on the error branches; on success it stays up through register
        // until onRegistered hides it.
        if (response == null) {
            Utils.hideProgress();
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        Utils.showProgress(ActivitySMSRegistration.this);
                        verifyCode(number, userName, smsCode);
                    }
                }
            });
        } else if (!response.success) {
            Utils.hideProgress();
            showMessage("WRONG_CODE".equals(response.reason)
                    ? R.string.sms_registration_wrong_code : R.string.sms_registration_error);
        } else {
            register(number, userName, smsCode);
        }
    }

    /**
     * The account is read with the new key before anything is stored, so a failure leaves the
     * anonymous session as it was.
     */
    @Background
    void register(String number, String userName, String smsCode) {
        RegistrationRequest request = new RegistrationRequest();
        request.phone = number;
        request.name = userName;
        RegistrationRequestResponse response = RequestManager.getInstance().sendRegistrationSMS(request, smsCode);
        Account account = null;
        if (response != null && response.success) {
            // The account is requested with the key just returned, not the one in Settings.
            account = RequestManager.getInstance().getAccount(response.api_key);
            if (account != null && account.success) {
                Settings.setApiKey(response.api_key);
                Settings.setAccount(account);
                Settings.setAnonymous(false);
                userLoggedIn(String.valueOf(account.id));
                // Runs on this background thread after the user is stored; its result is not used
                // here.
                RequestManager.getInstance().getPromotionsForUser();
            }
        }
        // account stays null unless registration succeeded; onRegistered uses it together with
        // response to choose its branch.
        onRegistered(number, userName, smsCode, response, account);
    }

    @UiThread
    void onRegistered(final String number, final String userName, final String smsCode, RegistrationRequestResponse response, Account account) {
        Utils.hideProgress();
        // A null response, or a successful registration whose account could not be read, counts as
        // a network failure; the retry runs all of register again, including the registration
        // request.
        if (response == null || (response.success && (account == null || !account.success))) {
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        Utils.showProgress(ActivitySMSRegistration.this);
                        register(number, userName, smsCode);
                    }
                }
            });
        } else if (!response.success) {
            showMessage("WRONG_CODE".equals(response.reason)
                    ? R.string.sms_registration_wrong_code : R.string.sms_registration_error);
        } else {
            // Reached only after Settings holds the new key and account, so the caller can rely on
            // them.
            setResult(RESULT_OK);
            finish();
        }
    }

    private void showMessage(int message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
