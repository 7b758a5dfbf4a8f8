package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;

import ru.quarorel.dpsorder.fragments.registration.FragmentNewBonusCardRemarks_;
import ru.quarorel.dpsorder.fragments.registration.FragmentRegistrationBonusCard_;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.CardRegistration;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * Registration of a new loyalty card, one step after another: the choice
 * (FragmentRegistrationBonusCard), the owner's data (ActivityBonusRegistration), the old card or
 * a remark (FragmentNewBonusCardRemarks) and the promo code (FragmentNewBonusCardPromocode). The
 * steps collect the request in Settings (RegisterCardRequestModel); registerCard sends it and
 * polls the registration job until the card is made.
 */
@EActivity(R.layout.activity_bonus_card)
public class ActivityBonusCard extends BaseDPSOrderActivity {

    private static final int REQUEST_CODE_REGISTRATION = 1;

    private static final int DELAY = 2 * 1000;

    private static final String JOB_IN_PROCESS = "JOB_IN_PROCESS";
    private static final String NOT_ENOUGH_PARAMS = "NOT_ENOUGH_PARAMS";

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.bonus_card_title);
        }
        // After a recreation the fragment manager already holds the current step.
        if (getSupportFragmentManager().findFragmentById(R.id.bonus_card_container) == null) {
            switchFragment(FragmentRegistrationBonusCard_.builder().build(), false);
        }
        // A registration whose job was still polled when the screen closed is polled again.
        String jobId = Settings.getJobIdReistration();
        if (!TextUtils.isEmpty(jobId)) {
            Utils.showProgress(this);
            sendJobId(jobId);
        }
    }

    public void switchFragment(Fragment fragment, boolean addToBackStack) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.bonus_card_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /**
     * Goes on to the owner's data; when they are stored, onActivityResult moves to the remarks
     * step.
     */
    public void registerNewCard() {
        // Settings merges only the fields that are set, so a new registration starts from an empty
        // model and nothing of an earlier one is sent.
        Settings.clearRegisterCardRequestModel();
        ActivityBonusRegistration_.intent(this).startForResult(REQUEST_CODE_REGISTRATION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REGISTRATION && resultCode == RESULT_OK) {
            switchFragment(FragmentNewBonusCardRemarks_.builder().build(), true);
        }
    }

    /**
     * Sends the stored request with the promo code (null when none was entered).
     */
    public void registerCard(@Nullable String promoCode) {
        RegisterCardRequestModel model = Settings.getRegisterCardRequestModel();
        // Without the owner's data there is nothing to register.
        if (model == null) {
            return;
        }
        model.setPromocode(promoCode);
        Utils.hideKeyboard(this);
        Utils.showProgress(this);
        sendRegisterCardRequest(model);
    }

    @Background
    void sendRegisterCardRequest(RegisterCardRequestModel model) {
        onRegisterCardRequest(RequestManager.getInstance().registerCardRequest(model), model.getPromocode());
    }

    @UiThread
    void onRegisterCardRequest(ServerJobIdRequest response, final String promoCode) {
        if (response == null) {
            Utils.hideProgress();
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        registerCard(promoCode);
                    }
                }
            });
        } else if (response.success) {
            // The job id is kept until the job ends, so a closed screen polls it again when
            // opened.
            Settings.setJobIdReistration(response.job_id);
            sendJobId(response.job_id);
        } else {
            Utils.hideProgress();
            showError(response.reason);
        }
    }

    /**
     * Asks the state of the registration job DELAY ms after the call.
     */
    @Background(delay = DELAY)
    void sendJobId(String jobId) {
        onSendJobId(RequestManager.getInstance().sendJobId(jobId), jobId);
    }

    @UiThread
    void onSendJobId(CardRegistration result, final String jobId) {
        if (result == null) {
            Utils.hideProgress();
            // The job id stays stored; retry asks about the same job.
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        Utils.showProgress(ActivityBonusCard.this);
                        sendJobId(jobId);
                    }
                }
            });
        } else if (result.success) {
            Settings.setJobIdReistration(null);
            Settings.clearRegisterCardRequestModel();
            // The account now lists the new card.
            updateAccount();
        } else if (JOB_IN_PROCESS.equals(result.reason)) {
            sendJobId(jobId);
        } else {
            Utils.hideProgress();
            Settings.setJobIdReistration(null);
            showError(result.reason);
        }
    }

    @Background
    void updateAccount() {
        onUpdateAccount(RequestManager.getInstance().getAccount(Settings.getApiKey()));
    }

    @UiThread
    void onUpdateAccount(Account account) {
        Utils.hideProgress();
        // The card is registered even when the account could not be fetched; the stored account
        // is then brought up to date by the next account load.
        if (account != null && account.success) {
            Settings.setAccount(account);
        }
        showDialogSuccess();
    }

    /**
     * The card is registered or bound: OK opens the card.
     */
    public void showDialogSuccess() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.bonus_card_success)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityMyCard_.intent(ActivityBonusCard.this).start();
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .show();
    }

    private void showError(String reason) {
        if (NOT_ENOUGH_PARAMS.equals(reason)) {
            Utils.showCardRegistrationDialog(this, getString(R.string.not_enough_params), null);
        } else {
            Utils.showCardRegistrationDialog(this, getString(R.string.card_service_error), null);
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        onBackPressed();
    }
}
