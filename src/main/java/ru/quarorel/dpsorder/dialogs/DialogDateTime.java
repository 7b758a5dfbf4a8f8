/*
 * Two-step delivery time picker: a date page (date_la) and then a time page (time_la), with
 * currentState tracking which page is shown. OK on the date page, or any date change, switches to
 * the time page. OK on the time page checks the chosen moment and passes it to the
 * ActivityDelivery_ host, while "as soon" passes null. Back on the time page returns to the date
 * page instead of closing, so state and visibilities must change together.
 */
package ru.quarorel.dpsorder.dialogs;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import java.util.Calendar;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import ru.quarorel.dpsorder.ActivityDelivery_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.dialog_date_time)
public class DialogDateTime extends BaseDPSOrderDialog {

    @ViewById
    View date_la;
    @ViewById
    TextView dateHeader;
    @ViewById
    DatePicker datePicker;

    @ViewById
    View time_la;
    @ViewById
    TextView timeHeader;
    @ViewById
    TimePicker timePicker;

    @ViewById
    View as_soon;
    @ViewById
    View ok;
    /**
     * Must match which of date_la and time_la is visible; onOkClick and the back handler switch on
     * it.
     */
    STATE currentState;

    private enum STATE {
        DATE,
        TIME
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DIALOG_DELIVERY_DATE);
        // Derives the state from visibility on resume; if both pages are visible, DATE wins
        // because it is checked last.
        if (time_la.getVisibility() == View.VISIBLE) {
            currentState = STATE.TIME;
        }
        if (date_la.getVisibility() == View.VISIBLE) {
            currentState = STATE.DATE;
        }
    }

    @Click(R.id.ok)
    void onOkClick() {
        switch (currentState) {
            case DATE:
                // Same page switch as the date listener in initViews: time page shown, OK shown,
                // "as soon" hidden.
                currentState = STATE.TIME;

                date_la.setVisibility(View.GONE);
                time_la.setVisibility(View.VISIBLE);
                ok.setVisibility(View.VISIBLE);
                as_soon.setVisibility(View.GONE);

                ((ActivityDelivery_) getActivity()).trackEvent(AnalyticsEventCategory.USER_EXPERIENCE,AnalyticsEvents.DELIVERY_TIME_CHOSE);
                break;
            case TIME:
                // The date comes from the picker and the hour and minute from timePicker, while
                // seconds and milliseconds stay at those of now.
                DateTime dt = new DateTime()
                        .withYear(datePicker.getYear())
                        .withMonthOfYear(datePicker.getMonth() + 1)
                        .withDayOfMonth(datePicker.getDayOfMonth());
                // getHour and getMinute exist from API 23; older versions use getCurrentHour and
                // getCurrentMinute.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    dt = dt
                            .withMinuteOfHour(timePicker.getMinute())
                            .withHourOfDay(timePicker.getHour());
                } else {
                    dt = dt
                            .withMinuteOfHour(timePicker.getCurrentMinute())
                            .withHourOfDay(timePicker.getCurrentHour());
                }
                // A past moment shows an error and stays on the time page.
                if (dt.isBeforeNow()) {
                    Utils.dateError(getActivity());
                    break;
                }
                // Requires at least getDeliveryTimeStart minutes of lead time; for example, with
                // 60 at 12:00, picking 12:30 shows the too-early message.
                if (dt.isBefore(new DateTime().plusMinutes(Settings.getDeliveryTimeStart()))) {
                    Utils.tooEarlyDelivery(getActivity());
                    break;
                }
                ((ActivityDelivery_) getActivity()).onTimeChoose(dt);
                dismiss();
                break;
        }
    }

    @Click(R.id.as_soon)
    void onSoonClick() {
        ((ActivityDelivery_) getActivity()).onTimeChoose(null);
        ((ActivityDelivery_) getActivity()).trackEvent(AnalyticsEventCategory.USER_EXPERIENCE,AnalyticsEvents.DELIVERY_TIME_CHOSE);
        dismiss();
    }


    @AfterViews
    void initViews() {

        // On API 21 only, OK is shown from the start; on other versions it keeps the layout's
        // initial visibility until the time page.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            ok.setVisibility(View.VISIBLE);
        }

        currentState = STATE.DATE;

        // Opens on today, with the month made 0-based. Any date change jumps straight to the time
        // page, without waiting for OK.
        datePicker.init(DateTime.now().getYear(), DateTime.now().getMonthOfYear() - 1, DateTime.now().getDayOfMonth(), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                currentState = STATE.TIME;

                date_la.setVisibility(View.GONE);
                time_la.setVisibility(View.VISIBLE);
                ok.setVisibility(View.VISIBLE);
                as_soon.setVisibility(View.GONE);
            }
        });
        Calendar minDate = Calendar.getInstance();
        // Today at 00:00:00. Calendar.set leaves the current milliseconds in place, so /1000*1000
        // removes them.
        minDate.set(minDate.get(Calendar.YEAR), minDate.get(Calendar.MONTH), minDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        datePicker.setMinDate(minDate.getTimeInMillis() / 1000 * 1000);

        Calendar maxDate = Calendar.getInstance();
        // Month+1 and day+1 at midnight, minus 1 ms, gives the end of the day one month ahead; for
        // example, 10 March gives 10 April 23:59:59.999. Overflowing fields roll into the next
        // month or year.
        maxDate.set(maxDate.get(Calendar.YEAR), maxDate.get(Calendar.MONTH) + 1, maxDate.get(Calendar.DAY_OF_MONTH) + 1, 0, 0, 0);
        datePicker.setMaxDate(maxDate.getTimeInMillis() / 1000 * 1000 - 1);
        timePicker.setIs24HourView(true);
        datePicker.setSpinnersShown(true);
        datePicker.setCalendarViewShown(false);
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On the date page, back closes the dialog; on the time page it restores the date page,
        // hides OK, shows "as soon" and resets the state to DATE.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                switch (currentState) {
                    case DATE:
                        dismiss();
                        break;
                    case TIME:
                        date_la.setVisibility(View.VISIBLE);
                        time_la.setVisibility(View.GONE);
                        ok.setVisibility(View.GONE);
                        as_soon.setVisibility(View.VISIBLE);
                        currentState = STATE.DATE;
                        break;
                }
            }
        };
    }
}
