/*
 * Loads the delivery information page into a WebView and decides what to show when loading fails.
 * Tel links that the WebView reports as errors open the phone dialer and reload the delivery page.
 * Other failures blank the view and start a background connectivity check, whose result picks the
 * dialog text on the UI thread. After each page finishes, injected script hands the page markup to
 * MyJavaScriptInterface, which shows the server error dialog when the page contains a 502 Bad
 * Gateway text.
 */
package ru.quarorel.dpsorder.fragments;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.Menu;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.BaseDPSOrderActivity;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * Fragment featuring delivery info
 */
@EFragment(R.layout.fragment_delivery_info)
public class FragmentDeliveryInfo extends BaseDPSOrderFragment {
    @ViewById
    WebView web_view;

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DELIVERY_INFO_PAGE);
    }

    @AfterViews
    void initFragment() {
        // Init menu
        setHasOptionsMenu(true);
        // JavaScript must be on for the script injected in onPageFinished. The name "HTMLOUT" must
        // match window.HTMLOUT in that script.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        // The progress indicator shown here is hidden when a page finishes, when a tel link is
        // handled, or when the error dialog appears.
        Utils.showProgress(getActivity());
        Brand brand = Settings.getBrand();
        // The brand id is appended only in multibrand builds with a current brand. For example,
        // brand id 7 gives ".../delivery/7", and otherwise the bare delivery URL is used.
        String deliveryUrl = "https://orders.example/delivery" + (BuildConfig.MULTIBRAND && brand != null ? "/" + brand.id : "");
        WebViewClient client = new WebViewClient() {
            // This callback form, which passes the request, is used on API 23 and above.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                String url = request.getUrl().toString();
                // tel URLs cannot load in the WebView and arrive here as errors. The dialer is
                // opened with that number, and the delivery page is loaded again so the view is
                // not left on the failed link.
                if (url.startsWith("tel")) {
                    Utils.hideProgress();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    view.loadUrl(deliveryUrl);
                } else if (request.isForMainFrame()) {
                    // The page itself failed, not one of its pictures or scripts: blanks the
                    // WebView so its error page is not shown. A background check then chooses the
                    // message.
                    view.loadData("", "text/html", "utf-8");
                    isURLReachable(getContext());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (failingUrl.startsWith("tel")) {
                    Utils.hideProgress();
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(failingUrl));
                    startActivity(intent);
                    view.loadUrl(deliveryUrl);
                } else {
                    view.loadData("", "text/html", "utf-8");
                    isURLReachable(getContext());
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Utils.hideProgress();
                // Injected script passes the html element's inner markup, wrapped in '<head>'
                // tags, to processHTML. This happens after every finished page.
                view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
        };
        web_view.setWebViewClient(client);
        web_view.loadUrl(deliveryUrl);
    }

    @Background
    void isURLReachable(Context context) {
        boolean serverAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            try {
                URL url = new URL("http://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(3000);
                urlc.connect();
                serverAvailable = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
            } catch (IOException e) {
                Logger.w(BaseDPSOrderActivity.GLOBAL_TAG, e);
            }
        }
        // The result is handed to showErrorDialog, which @UiThread moves back to the UI thread.
        showErrorDialog(serverAvailable);
    }

    @UiThread
    void showErrorDialog(boolean serverAvailable) {
        // true means the internet works, so the failure is put on the delivery server: it is
        // tracked as SERVER_UNREACHABLE and no_server_message is shown. false shows
        // no_internet_message.
        if (serverAvailable) {
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
        }
        Utils.hideProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(null);
        builder.setMessage(serverAvailable ? R.string.no_server_message : R.string.no_internet_message);
        // The dialog cannot be cancelled. The user must press OK, which only records the click and
        // closes the dialog.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
            }
        });
        builder.create().show();
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_CONNECTION_ERROR_DIALOG);
    }

    @UiThread
    void loadEmptyPage() {
        web_view.loadData("", "text/html", "utf-8");
    }

    class MyJavaScriptInterface {

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void processHTML(String html) {
            if (!TextUtils.isEmpty(html)) {
                // Case-insensitive substring test on the page markup. An empty or null string is
                // skipped.
                if (html.toLowerCase().contains("502 Bad Gateway".toLowerCase())) {
                    showErrorDialog(true);
                    loadEmptyPage();
                }
            }
        }
    }

    /**
     * Hide opt menu items
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // The menu must contain the card item, because the result of findItem is not checked.
        menu.findItem(R.id.card).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }
}
