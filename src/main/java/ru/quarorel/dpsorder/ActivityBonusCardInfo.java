/*
 * Shows the bonus programme text passed in the message extra, with an up arrow in the action bar
 * that closes the screen.
 */
package ru.quarorel.dpsorder;

import android.widget.TextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

/**
 * The text of the bonus programme (AppSettings.getBonusProgramText), opened from the card_info
 * menu item of ActivityMyCard.
 */
@EActivity(R.layout.activity_bonus_card_info)
public class ActivityBonusCardInfo extends BaseDPSOrderActivity {

    @ViewById
    TextView info_text;

    @Extra
    String message;

    @AfterViews
    void initActivity() {
        // The title and up arrow are set only when the theme supplies an action bar; the text is
        // set in either case.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.bonus_card_info_title);
        }
        info_text.setText(message);
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
