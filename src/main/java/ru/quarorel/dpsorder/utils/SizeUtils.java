package ru.quarorel.dpsorder.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * Conversions between density-independent and screen pixels.
 */
public class SizeUtils {

    private SizeUtils() {}

    /**
     * For example 16 dp at a density of 2.0 give 32 px.
     */
    public static float dpToPx(Context context, int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
