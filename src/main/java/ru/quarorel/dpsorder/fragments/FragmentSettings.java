/*
 * Builds the settings screen. It shows the stored city, and each tappable row opens something: the
 * about screen, the city picker, this app's system details page, an email chooser addressed to the
 * support address held by RequestManager, or the store through Utils. Some rows record an
 * analytics event before opening. The page view and the city label are handled in onResume, so
 * returning from the city picker shows the new choice. The options menu is enabled once views are
 * bound, and the card item is hidden each time the menu is prepared.
 */
package ru.quarorel.dpsorder.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityAboutApp_;
import ru.quarorel.dpsorder.ActivityCity_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@SuppressWarnings("ConstantConditions")
@EFragment(R.layout.settings)
public class FragmentSettings extends BaseDPSOrderFragment {

    @ViewById(R.id.city_settings)
    TextView cityName;

    @OptionsMenuItem(R.id.card)
    MenuItem card;

    @SuppressWarnings("unused")

    @AfterViews
    void initFragment() {
        // Needed so this fragment takes part in the options menu and onPrepareOptionsMenu runs
        // here; without it the card item would not be hidden by this screen.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        trackPage(AnalyticsPages.SETTINGS_PAGE);

        // Read on every resume rather than once in initFragment, so a city picked in ActivityCity_
        // shows when the user comes back.
        cityName.setText(Settings.getCity());
    }

    @Click(R.id.about_app)
    void aboutApp() {
        ActivityAboutApp_.intent(this).start();
    }

    @Click(R.id.push)
    void push(){

        // Open this app settings
        if (getActivity() != null) {
            // Builds an intent for the system application details page of this package, where the
            // user can change this app's settings.
            final Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            final Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
            intent.setData(uri);
            getActivity().startActivity(intent);
        }
    }

    @Click(R.id.city_settings)
    void selectCity() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.CITY_CLICK);

        ActivityCity_.intent(this).start();
    }

    @Click(R.id.call_support)
    void support() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.CONTACT_SUPPORT);

        final Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", RequestManager.getInstance().feedback_email, null));
        // The mailto URI carries only the support address, and the chooser lets the user pick
        // which mail app sends it.
        startActivity(Intent.createChooser(intent, getActivity().getResources().getString(R.string.chooser_email_title)));
    }

    @Click(R.id.mark_app)
    void mark() {
        Utils.goToStore(this);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Runs on every menu preparation, so the card action stays hidden on this screen even when
        // the menu is rebuilt.
        card.setVisible(false);

        super.onPrepareOptionsMenu(menu);
    }
}
