package ru.quarorel.dpsorder;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * The bank's card payment form (or card binding form) at formUrl. Only reached with online card
 * payment (CARDS_PAYMENTS), which this build leaves off; it shows the form and reports no result.
 */
@EActivity(R.layout.activity_card_payment)
public class ActivityCardPayment extends BaseDPSOrderActivity {

    @Extra
    String paymentOrderId;

    @Extra
    String formUrl;

    @Extra
    boolean binding;

    @ViewById
    WebView web_view;

    @AfterViews
    void initActivity() {
        web_view.setWebViewClient(new WebViewClient());
        web_view.loadUrl(formUrl);
    }
}
