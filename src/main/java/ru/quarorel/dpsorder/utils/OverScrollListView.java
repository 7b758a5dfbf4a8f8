package ru.quarorel.dpsorder.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The cuisine list of activity_cuisine. Nothing starts ActivityCuisine in this build
 * (MULTIKITCHEN is false), so it is a plain ListView inflated from that layout.
 */
public class OverScrollListView extends ListView {

    public OverScrollListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
