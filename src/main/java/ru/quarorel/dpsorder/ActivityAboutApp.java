/*
 * Shows the app's name and its version name and code on a screen whose action-bar home button
 * closes it. The texts are filled once the views are bound, in initActivity.
 */
package ru.quarorel.dpsorder;

import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * The app's name and version.
 */
@EActivity(R.layout.activity_about_app)
public class ActivityAboutApp extends BaseDPSOrderActivity {

    @ViewById
    TextView about_app_name, about_app_version;

    @AfterViews
    void initActivity() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.settings_about_app);
        about_app_name.setText(R.string.app_name);
        // The format string gets the version name as its first argument and the version code as
        // its second.
        about_app_version.setText(getString(R.string.about_app_version, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
