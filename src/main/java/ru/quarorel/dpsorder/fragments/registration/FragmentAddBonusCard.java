/*
 * Second step of binding an existing bonus card. It shows the phone number passed in, asks for its
 * last digits, and sends them to the server on a background thread. On success a done dialog
 * appears; confirming it refetches the account with the stored API key, saves it if one came back,
 * and has ActivityBonusCard show its success dialog. A failure with the attempt-limit reason ends
 * the activity after a dialog; any other failure shows the attempt count from the response. A null
 * response is tracked as the server being unreachable and shows a retry dialog.
 */
package ru.quarorel.dpsorder.fragments.registration;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBonusCard;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.BaseDPSOrderFragment;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.AcceptBindResponse;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;

@EFragment(R.layout.fragment_add_bonus_card)
public class FragmentAddBonusCard extends BaseDPSOrderFragment {

    /**
     * Server reason meaning no further attempts are allowed. Compared with equals, so a null
     * reason falls through to the attempt counter.
     */
    private static final String EXCEEDED_LIMIT = "EXCEEDED_LIMIT";

    @ViewById
    TextView number_start;

    @ViewById
    EditText last_digits;

    @ViewById
    TextView tries_counter;

    /**
     * Shown as the start of the number; FragmentRegistrationBonusCard fills it from the bind
     * response.
     */
    @FragmentArg
    String phone;

    @AfterViews
    void initFragment() {
        number_start.setText(phone);
    }

    /**
     * Ends the hosting activity, which closes the whole binding flow, not just this step.
     */
    private void finish() {
        getActivity().finish();
    }

    @Click(R.id.apply)
    void buttonApply() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BONUS_BINDING_FIRST_STEP_APPLY_CLICK);

        // Whitespace-only input is ignored silently: no progress dialog and no request.
        if (TextUtils.isEmpty(last_digits.getText().toString().trim())) {
            return;
        }

        Utils.hideKeyboard(getActivity());
        // The progress dialog stays up until onAcceptBind hides it.
        Utils.showProgress(getActivity());
        acceptBind(last_digits.getText().toString().trim());
    }

    @Background
    void acceptBind(String lastDigits) {
        AcceptBindResponse response = RequestManager.getInstance().acceptBindAccount(lastDigits);
        onAcceptBind(response);

    }

    @UiThread
    void onAcceptBind(AcceptBindResponse response) {
        Utils.hideProgress();

        if (response != null) {
            if (response.success) {
                Utils.showDoneDialog(getActivity(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateAccountAndFinish();
                    }
                });
            } else {
                if (EXCEEDED_LIMIT.equals(response.reason)) {
                    trackError(EXCEEDED_LIMIT);
                    Utils.showNoAttemptsDialog(getActivity(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                } else {
                    showAttempts(response.attempt);
                }
            }
        } else {
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
            Utils.showNetworkErrorRetry(getActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button closes the flow, and the negative button calls
                            // this fragment's onResume.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                finish();
                            }

                            if (which == DialogInterface.BUTTON_NEGATIVE) {
                                onResume();
                            }
                        }
                    });
        }
    }

    /**
     * Picks a plural string by count: 1 uses one_turn, 2 to 4 use some_turns, and anything else,
     * including 0 and 5, uses many_turns. For example, attempt 3 gives some_turns filled with "3".
     * The counter becomes visible on the first such failure and is rewritten on later ones.
     */
    private void showAttempts(final int attempt) {
        switch (attempt) {
            case 1:
                tries_counter.setText(getString(R.string.one_turn, String.valueOf(attempt)));
                break;
            case 2:
            case 3:
            case 4:
                tries_counter.setText(getString(R.string.some_turns, String.valueOf(attempt)));
                break;
            default:
                tries_counter.setText(getString(R.string.many_turns, String.valueOf(attempt)));
        }
        tries_counter.setVisibility(View.VISIBLE);
    }

    @Background
    void updateAccountAndFinish() {
        // Fetched again so the stored account reflects the new binding. A null result keeps the
        // old stored account, but the success dialog is still shown.
        Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
        onUpdateAccount(account);
    }

    @UiThread
    void onUpdateAccount(Account account) {
        if (account != null) {
            Settings.setAccount(account);
        }

        ((ActivityBonusCard) getActivity()).showDialogSuccess();
    }
}
