/*
 * Lets the card owner change sex and birthday through a two-stage server exchange. save() collects
 * what was chosen, and updateGenderBirthday sends it off the main thread. A successful answer
 * carries a job id, which is stored in Settings and then polled by sendJobIdUpdateGenderBirthday
 * every DELAY ms while the service reports JOB_IN_PROCESS. The stored id is cleared when the job
 * succeeds or fails, but kept on network errors and during polling, so initActivity resumes
 * polling the same job the next time the screen opens.
 */
package ru.quarorel.dpsorder;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import ru.quarorel.dpsorder.dialogs.DialogBirthday;
import ru.quarorel.dpsorder.dialogs.DialogBirthday_;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.CardRegistration;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * The card owner's sex and birthday: save sends them to the card service, which updates them in
 * a job; the job is polled until it ends.
 */
@EActivity(R.layout.activity_profile)
public class ActivityProfile extends BaseDPSOrderActivity {

    /**
     * 2000 ms, waited before the first status request and between each request and the next.
     */
    private static final int DELAY = 2 * 1000;

    /**
     * Compared with the server's reason field: the first means poll again, the second selects a
     * specific error text.
     */
    private static final String JOB_IN_PROCESS = "JOB_IN_PROCESS";
    private static final String NOT_ENOUGH_PARAMS = "NOT_ENOUGH_PARAMS";

    @ViewById
    RadioButton sex_male;

    @ViewById
    RadioButton sex_female;

    @ViewById
    TextView birthday;

    private DateTime dateOfBirth;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.profile_title);
        }
        // An update whose job was still polled when the screen closed is polled again.
        String jobId = Settings.getJobIdUpdateGenderBirthday();
        if (!TextUtils.isEmpty(jobId)) {
            Utils.showProgress(this);
            sendJobIdUpdateGenderBirthday(jobId);
        }
    }

    @Click(R.id.birthday)
    void chooseBirthday() {
        DialogBirthday dialog = DialogBirthday_.builder().build();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * The date picked in DialogBirthday.
     */
    public void setDateOfBirth(DateTime date) {
        dateOfBirth = date;
        // The picked date is kept as a DateTime and shown in BIRTHDAY_SHOW_FORMAT; save formats it
        // again with BIRTHDAY_FORMAT for sending.
        birthday.setText(DateTimeFormat.forPattern(ActivityBonusRegistration.BIRTHDAY_SHOW_FORMAT).print(date));
    }

    @Click(R.id.save)
    void save() {
        // Stays null when neither radio button is checked; for example, female checked and no date
        // picked sends (SEX_FEMALE, null).
        Integer gender = null;
        if (sex_male.isChecked()) {
            gender = ActivityBonusRegistration.SEX_MALE;
        } else if (sex_female.isChecked()) {
            gender = ActivityBonusRegistration.SEX_FEMALE;
        }
        String date = dateOfBirth == null
                ? null : DateTimeFormat.forPattern(ActivityBonusRegistration.BIRTHDAY_FORMAT).print(dateOfBirth);
        // Nothing chosen, nothing to send.
        if (gender == null && date == null) {
            return;
        }
        // The progress indicator stays up across the whole request and polling chain; the result
        // handlers below hide it when the chain stops.
        Utils.showProgress(this);
        updateGenderBirthday(gender, date);
    }

    @Background
    void updateGenderBirthday(Integer gender, String date) {
        // Runs off the main thread; a null response is treated below as a network failure.
        onUpdateGenderBirthday(RequestManager.getInstance().updateGenderBirthdayRequest(gender, date), gender, date);
    }

    @UiThread
    void onUpdateGenderBirthday(ServerJobIdRequest response, final Integer gender, final String date) {
        if (response == null) {
            Utils.hideProgress();
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only the negative button retries, with the same gender and date; any other
                    // button ends the attempt with nothing sent.
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        Utils.showProgress(ActivityProfile.this);
                        updateGenderBirthday(gender, date);
                    }
                }
            });
        } else if (response.success) {
            // Stored before the first poll, so the job can be resumed if the screen closes before
            // it finishes.
            Settings.setJobIdUpdateGenderBirthday(response.job_id);
            sendJobIdUpdateGenderBirthday(response.job_id);
        } else {
            Utils.hideProgress();
            showError(response.reason);
        }
    }

    /**
     * Asks the state of the update job DELAY ms after the call.
     */
    @Background(delay = DELAY)
    void sendJobIdUpdateGenderBirthday(String jobId) {
        onSendJobIdUpdateGenderBirthday(RequestManager.getInstance().sendJobIdUpdateGenderBirthday(jobId), jobId);
    }

    @UiThread
    void onSendJobIdUpdateGenderBirthday(CardRegistration result, final String jobId) {
        if (result == null) {
            Utils.hideProgress();
            // The job id stays stored; retry asks about the same job.
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        Utils.showProgress(ActivityProfile.this);
                        sendJobIdUpdateGenderBirthday(jobId);
                    }
                }
            });
        } else if (result.success) {
            // Cleared on success, so the next opening doesn't poll a finished job.
            Settings.setJobIdUpdateGenderBirthday(null);
            Utils.hideProgress();
            Toast.makeText(this, R.string.profile_saved, Toast.LENGTH_SHORT).show();
            finish();
        } else if (JOB_IN_PROCESS.equals(result.reason)) {
            // The job is still running, so ask again DELAY ms later and leave the progress
            // indicator showing.
            sendJobIdUpdateGenderBirthday(jobId);
        } else {
            // Any other reason ends the job: the id is cleared and the reason is mapped to a
            // message.
            Settings.setJobIdUpdateGenderBirthday(null);
            Utils.hideProgress();
            showError(result.reason);
        }
    }

    private void showError(String reason) {
        // Only NOT_ENOUGH_PARAMS gets its own text; every other reason, null included, shows the
        // generic card service error.
        if (NOT_ENOUGH_PARAMS.equals(reason)) {
            Utils.showCardRegistrationDialog(this, getString(R.string.not_enough_params), null);
        } else {
            Utils.showCardRegistrationDialog(this, getString(R.string.card_service_error), null);
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        // Up closes the screen; a stored job id survives and is polled again the next time the
        // screen opens.
        finish();
    }
}
