/*
 * Lists past orders so the user can pick one for feedback and returns that choice to the caller.
 * On each resume it loads history from the server when an API key is saved, otherwise from locally
 * stored history. Both paths go through fetchLocalHistory, which passes the items to
 * Utils.fetchLocalHistory, rebuilds the adapter and toggles between the list and the empty label.
 * sendResult sets RESULT_OK with order_id and order_date extras and finishes.
 */
package ru.quarorel.dpsorder;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.adapters.FeedbackOrderHistoryAdapter;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EActivity(R.layout.feedback_order_history)
public class ActivityFeedbackOrderHistory extends BaseDPSOrderActivity {

    @ViewById
    StickyListHeadersListView list;
    @ViewById
    TextView empty;

    /**
     * Replaced on each fetch rather than cleared, so repeated resumes do not stack entries.
     */
    FeedbackOrderHistoryAdapter historyAdapter;

    @AfterViews
    void init() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The autofill constant exists only on API 26 and above, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            list.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
    }

    /**
     * The extra keys must match what ActivityFeedback.onActivityResult reads for request code
     * ORDER.
     */
    public void sendResult(int id, String date) {
        Intent data = new Intent();
        data.putExtra("order_id", id);
        data.putExtra("order_date", date);
        setResult(RESULT_OK, data);
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.HISTORY_ORDER_LIST_PAGE);
        String auth = Settings.getApiKey();
        // History is reloaded on every resume, including after returning from other screens.
        if (!TextUtils.isEmpty(auth)) { // Authorized
            Utils.showProgress(this);
            getHistory();
        } else {
            List<HistoryModel> savedHistory = Settings.getLocalHistory();
            if (savedHistory == null || savedHistory.isEmpty()) {
                empty.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            } else {
                // Passes an empty list with hasRemote false to Utils.fetchLocalHistory, leaving
                // what is shown up to that helper.
                fetchLocalHistory();
            }
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }

    @Background
    void getHistory() {
        onGetHistory(RequestManager.getInstance().getHistory());
    }


    /**
     * The adapter's count after adding decides whether the list or the empty label is visible.
     */
    void fetchLocalHistory(List<HistoryModel> items, boolean hasRemote) {
        List<HistoryModel> distinctList = Utils.fetchLocalHistory(items, hasRemote);

        historyAdapter = new FeedbackOrderHistoryAdapter(this);
        list.setAdapter(historyAdapter);
        historyAdapter.addAll(distinctList);

        if (historyAdapter.getCount() > 0) {
            list.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
        } else {
            empty.setVisibility(View.VISIBLE);
            list.setVisibility(View.GONE);
        }
    }

    /**
     * Used for server results, which are always passed with hasRemote true.
     */
    void fetchLocalHistory(List<HistoryModel> items) {
        fetchLocalHistory(items, true);
    }

    /**
     * Used when there is no API key.
     */
    void fetchLocalHistory() {
        fetchLocalHistory(new ArrayList<HistoryModel>(), false);
    }

    @UiThread
    void onGetHistory(List<HistoryModel> orders) {
        Utils.hideProgress();
        // A null list means the request failed and brings up the retry dialog. An empty but
        // non-null list falls back to local history and shows the empty label only when none is
        // saved.
        if (orders != null) {
            if (!orders.isEmpty()) {
                fetchLocalHistory(orders);
            } else {
                List<HistoryModel> savedHistory = Settings.getLocalHistory();
                if (savedHistory == null || savedHistory.isEmpty()) {
                    empty.setVisibility(View.VISIBLE);
                    list.setVisibility(View.GONE);
                } else {
                    fetchLocalHistory(orders);
                }
            }
        } else {
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The negative button retries with a progress indicator. The positive button
                    // closes the picker without setting a result, so ActivityFeedback sees a
                    // non-OK result and keeps its previous order.
                    switch (which) {
                        case DialogInterface.BUTTON_NEGATIVE:
                            Utils.showProgress(getApplicationContext());
                            getHistory();
                            break;
                        case DialogInterface.BUTTON_POSITIVE:
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            };
            Utils.showNetworkErrorRetry(this, listener);
        }
    }
}
