package ru.quarorel.dpsorder;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import ru.quarorel.dpsorder.adapters.HistoryDetailsAdapter;
import ru.quarorel.dpsorder.server.model.HistoryModel;

/**
 * One past order: its date, its status and its lines with the total. A line's price offers to add
 * that dish to the basket again (HistoryDetailsAdapter).
 */
@EActivity(R.layout.activity_history_details)
public class ActivityHistoryDetails extends BaseDPSOrderActivity {

    @Extra
    HistoryModel item;

    @ViewById
    TextView date, status;
    @ViewById
    View statusLayout;
    @ViewById
    ListView list;

    @AfterViews
    void initActivity() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(String.format(getString(R.string.order_number), item.id));

        // The date pattern of the history list headers, followed by the time.
        date.setText(DateTimeFormat.forPattern("dd MMMMM yyyy, HH:mm")
                .withLocale(new Locale("ru", "RU"))
                .print(new DateTime(item.date)));
        showStatus();

        HistoryDetailsAdapter adapter = new HistoryDetailsAdapter(this, item);
        adapter.addAll(item.order_item_options);
        list.setAdapter(adapter);
    }

    /**
     * Called by LifecycleHandler when a push reports a new status of the order.
     */
    public void updateStatus(int newStatus) {
        item.status = newStatus;
        showStatus();
    }

    /**
     * The statuses and colours of the history list: 1 confirmed, 2 in delivery, 3 completed. Any
     * other status hides the row.
     */
    private void showStatus() {
        switch (item.status) {
            case HistoryModel.STATUS_CONFIRMED:
                statusLayout.setVisibility(View.VISIBLE);
                status.setText(R.string.confirmed);
                status.setTextColor(getResources().getColor(R.color.status_confirmed));
                break;
            case HistoryModel.STATUS_IN_DELIVERY:
                statusLayout.setVisibility(View.VISIBLE);
                status.setText(R.string.in_delivery);
                status.setTextColor(getResources().getColor(R.color.status_in_delivery));
                break;
            case HistoryModel.STATUS_COMPLETED:
                statusLayout.setVisibility(View.VISIBLE);
                status.setText(R.string.completed);
                status.setTextColor(getResources().getColor(R.color.status_completed));
                break;
            default:
                statusLayout.setVisibility(View.GONE);
                break;
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
