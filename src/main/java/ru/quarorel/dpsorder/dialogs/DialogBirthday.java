/*
 * Dialog where the user picks a birth date with spinners, limited to the range from 1920 to today
 * and starting at 1 January 1980. OK builds a Joda DateTime, rejects future dates with an error,
 * and otherwise gives the date to the host, a bonus-registration or profile activity, then
 * dismisses.
 */
package ru.quarorel.dpsorder.dialogs;

import android.widget.DatePicker;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import ru.quarorel.dpsorder.ActivityBonusRegistration;
import ru.quarorel.dpsorder.ActivityBonusRegistration_;
import ru.quarorel.dpsorder.ActivityProfile;
import ru.quarorel.dpsorder.ActivityProfile_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.dialog_birthday)
public class DialogBirthday extends BaseDPSOrderDialog {

    @ViewById
    DatePicker datePicker;

    @Click(R.id.ok)
    void onOkClick() {
        // Starts from now, so the time of day is the current one. The picker's month is 0-based
        // and Joda's is 1-based, so picker month 0 becomes January (1).
        DateTime userDate = new DateTime()
                .withYear(datePicker.getYear())
                .withMonthOfYear(datePicker.getMonth() + 1)
                .withDayOfMonth(datePicker.getDayOfMonth());

        // A future date shows an error and leaves the dialog open.
        if (userDate.getMillis() > DateTime.now().getMillis()){
            Utils.dateError(getActivity());
        } else {
            // If the host is neither activity type, nothing happens and the dialog stays open.
            if (getActivity() instanceof ActivityBonusRegistration) {
                ((ActivityBonusRegistration_) getActivity()).setDateOfBirth(userDate);
                dismiss();
            } else if (getActivity() instanceof ActivityProfile) {
                ((ActivityProfile_) getActivity()).setDateOfBirth(userDate);
                dismiss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DIALOG_BIRTHDAY);
    }

    @AfterViews
    void initViews() {
        datePicker.setMaxDate(System.currentTimeMillis());
        DateTime date = new DateTime(1920, 1, 1, 0, 0);
        // One second before 1 January 1920 00:00, so that day itself is within the selectable
        // range.
        datePicker.setMinDate(date.getMillis() - 1000);
        datePicker.setSpinnersShown(true);
        datePicker.setCalendarViewShown(false);
        // Month 0 is January, so the picker opens at 1 January 1980.
        datePicker.updateDate(1980, 0, 1);
    }
}
