/*
 * Each track method passes its arguments unchanged to the same-named method of the host activity,
 * reached through getBaseActivity.
 */
package ru.quarorel.dpsorder.fragments;

import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.ecommerce.Product;

import ru.quarorel.dpsorder.BaseDPSOrderActivity;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsProductWhere;

/**
 * Base fragment: its analytics hits go through the tracker of the host activity.
 */
public class BaseDPSOrderFragment extends Fragment {

    public BaseDPSOrderActivity getBaseActivity() {
        // The cast requires the host to be a BaseDPSOrderActivity, or it throws
        // ClassCastException. While the fragment is detached getActivity() is null, so any track
        // call here would throw NullPointerException.
        return (BaseDPSOrderActivity) getActivity();
    }

    public void trackPage(AnalyticsPages page) {
        getBaseActivity().trackPage(page);
    }

    public void trackEvent(AnalyticsEventCategory category, AnalyticsEvents event) {
        getBaseActivity().trackEvent(category, event);
    }

    public void trackError(AnalyticsEvents error) {
        getBaseActivity().trackError(error);
    }

    /**
     * Same target as the overload above, but it takes a plain string instead of an AnalyticsEvents
     * value.
     */
    public void trackError(String error) {
        getBaseActivity().trackError(error);
    }

    public void trackProductView(Product product, AnalyticsProductWhere where) {
        getBaseActivity().trackProductView(product, where);
    }

    public void trackProductClick(Product product, AnalyticsProductWhere where) {
        getBaseActivity().trackProductClick(product, where);
    }

    public void trackProductDetails(Product product) {
        getBaseActivity().trackProductDetails(product);
    }
}
