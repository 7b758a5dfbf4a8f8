package ru.quarorel.dpsorder;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * Sign-in screen of the cuisine choice. Only ActivityCuisine starts it, and nothing starts
 * ActivityCuisine in this build (MULTIKITCHEN is false): it has only the extra that caller sets.
 */
@EActivity
public class ActivityEnter extends BaseDPSOrderActivity {

    @Extra
    boolean from_brand;
}
