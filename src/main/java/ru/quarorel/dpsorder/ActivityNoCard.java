package ru.quarorel.dpsorder;

import org.androidannotations.annotations.EActivity;

/**
 * "No loyalty card yet" screen of the cuisine choice. Only ActivityCuisine starts it, and nothing
 * starts ActivityCuisine in this build (MULTIKITCHEN is false).
 */
@EActivity
public class ActivityNoCard extends BaseDPSOrderActivity {
}
