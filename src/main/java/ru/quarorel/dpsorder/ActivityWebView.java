package ru.quarorel.dpsorder;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * Shows the page at "url" with "name" as the title, e.g. the delivery conditions from the order
 * check or a link of the brand menu. Links on the page open in the same view.
 */
@EActivity(R.layout.activity_web_view)
public class ActivityWebView extends BaseDPSOrderActivity {

    @Extra
    String name;

    @Extra
    String url;

    @ViewById
    WebView web_view;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(name);
        }
        web_view.setWebViewClient(new WebViewClient());
        web_view.loadUrl(url);
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
