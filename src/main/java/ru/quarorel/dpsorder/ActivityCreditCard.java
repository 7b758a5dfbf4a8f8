/*
 * Shows the user's bound credit cards and returns the tapped card to the caller. Each resume
 * builds a new adapter, fetches the bindings on a background thread, then fills the list on the UI
 * thread; the empty view shows when no cards come back. The bind button asks the server for a
 * binding order and opens the card payment screen with its order id and form URL, waiting for a
 * result under its own request code. If that binding is canceled, this screen finishes as canceled
 * too.
 */
package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.adapters.CreditCardAdapter;
import ru.quarorel.dpsorder.model.CreditCard;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.BindCreditCardResponse;
import ru.quarorel.dpsorder.server.model.CreditCardResponse;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.credit_card)
public class ActivityCreditCard extends BaseDPSOrderActivity {

    /**
     * Request code for the card payment screen; onActivityResult uses it to tell binding results
     * apart from any others.
     */
    private final static int REQUEST_CODE_BIND_CARD = 73;

    @ViewById
    ListView list;

    @ViewById
    TextView empty;

    CreditCardAdapter adapter;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Puts the tapped card under the "credit_card" extra and finishes with RESULT_OK. If the
     * adapter has no card at that position, the screen stays open.
     */
    @ItemClick
    void list(int position) {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.CREDIT_CARD_CLICK);
        Intent intent = new Intent();
        CreditCard card = adapter.getItem(position);
        if (card != null) {
            intent.putExtra("credit_card", card);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Shows a dialog with one delete entry and a cancel button, logging an analytics event at each
     * step. Any exception thrown while building or showing the dialog is caught and ignored.
     */
    @ItemLongClick(R.id.list)
    void listLong(int position) {
        try {
            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.CREDIT_CARD_LONG_TAP);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null);
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(ActivityCreditCard.this, android.R.layout.select_dialog_item);
            arrayAdapter.add(getString(R.string.delete));
            builder.setNegativeButton(android.R.string.cancel, null);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.DELETE_CREDIT_CARD_CLICK);
                }
            });
            builder.create().show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_ON_LONG_TAP_DIALOG);
        } catch (Exception ex) {

        }
    }

    public void removeCard(String id) {
    }

    /**
     * Runs on every resume, so the list is reloaded after returning from the payment screen. The
     * progress shown here is hidden in onGetCreditCards.
     */
    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.CREDIT_CARD_LIST_PAGE);
        Utils.showProgress(this);
        list.setEmptyView(empty);
        adapter = new CreditCardAdapter(this);
        list.setAdapter(adapter);
        getCreditCards();
    }

    /**
     * The progress shown here is hidden in onBindCreditCard, whether or not the request returned a
     * response.
     */
    @Click
    void bind_credit_card() {
        Utils.showProgress(this);
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FLOATING_ACTION_BUTTON_CLICK);
        bindCreditCard();
    }


    /**
     * The request blocks, so it runs off the UI thread and hands its response, possibly null, to
     * onBindCreditCard.
     */
    @Background
    void bindCreditCard() {
        onBindCreditCard(RequestManager.getInstance().bindCreditCard());
    }

    /**
     * A null response only hides the progress. Otherwise the payment screen opens in binding mode
     * with the server's order id and form URL.
     */
    @UiThread
    void onBindCreditCard(BindCreditCardResponse response) {
        Utils.hideProgress();
        if (response != null) {
            ActivityCardPayment_.intent(ActivityCreditCard.this)
                    .paymentOrderId(response.getOrderId())
                    .formUrl(response.getFormUrl())
                    .binding(true)
                    .startForResult(REQUEST_CODE_BIND_CARD);
        }
    }

    @Background
    void getCreditCards() {
        onGetCreditCards(RequestManager.getInstance().getCreditCards());
    }

    /**
     * The adapter is cleared before anything is added, so a failed (null) fetch leaves the list
     * empty and the empty view shows.
     */
    @UiThread
    void onGetCreditCards(CreditCardResponse response) {
        Utils.hideProgress();
        adapter.clear();
        if (response != null) {
            adapter.addAll(response.getBindings());
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        onBackPressed();
    }

    /**
     * Only a canceled binding is passed on to the caller. Any other result keeps this screen open,
     * and onResume then reloads the cards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_BIND_CARD && resultCode == RESULT_CANCELED) {
            setResult(RESULT_CANCELED, data);
            finish();
        }
    }
}
