package ru.quarorel.dpsorder;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;

/**
 * "No loyalty card yet": "Моя карта" of a registered user without a card leads here, and the
 * button on to the card registration.
 */
@EActivity(R.layout.activity_no_card)
public class ActivityNoCard extends BaseDPSOrderActivity {

    @AfterViews
    void initActivity() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.my_card);
    }

    @Click(R.id.no_card_register)
    void register() {
        ActivityBonusCard_.intent(this).start();
        finish();
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
