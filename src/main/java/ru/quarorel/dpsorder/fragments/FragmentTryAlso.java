/*
 * Fills a two-slot "try also" row on the product info screen. Each slot looks up a menu category
 * by the id passed as a fragment argument, then shows its name and image. On tap it records
 * analytics and asks the hosting ActivityProductInfo_ to slide to that id. The left slot is
 * handled first, and if it has no item the method returns before the right slot is touched.
 * Product views are tracked when the fragment becomes visible to the user, only for slots whose
 * items were found. All images load through Glide with no_image as both placeholder and error
 * drawable.
 */
package ru.quarorel.dpsorder.fragments;

import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityProductInfo_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsProductWhere;

@EFragment(R.layout.item_recommended)
public class FragmentTryAlso extends BaseDPSOrderFragment {

    @ViewById
    LinearLayout left_layout;

    @ViewById
    ImageView left_image;

    @ViewById
    TextView left_text;

    @ViewById
    LinearLayout right_layout;

    @ViewById
    ImageView right_image;

    @ViewById
    TextView right_text;

    /**
     * Id of the category for the left slot; used for the lookup and passed to onSlide on tap.
     */
    @FragmentArg
    int id1;

    @FragmentArg
    int id2;

    /**
     * Set in initFragment and read later by the click listener and setUserVisibleHint; stays null
     * when the lookup found nothing or before views are bound.
     */
    MenuCategoryItem itemLeft;

    MenuCategoryItem itemRight;

    @AfterViews
    void initFragment() {
        itemLeft = RequestManager.getInstance().getMenuCategory(id1);
        // Returning here also skips the right slot, so a missing left item leaves both slots as
        // the layout defines them, even if id2 would resolve.
        if (itemLeft == null) {
            // empty
            return;
        }

        // Made visible only once an item exists for this slot.
        left_layout.setVisibility(View.VISIBLE);
        left_text.setText(itemLeft.name);

        // With no image path, a transparent colour resource is loaded, with no_image set as
        // placeholder and error image.
        if (TextUtils.isEmpty(itemLeft.src)) {
            Glide.with(getActivity())
                    .load(android.R.color.transparent)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .dontAnimate()
                    .into(left_image);
        } else {
            // On medium and high density screens the image is requested at 200 by 200 pixels and
            // centre-cropped. Every other density loads it without a size override. Both density
            // cases build the same request.
            switch (getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_MEDIUM:
                    Glide.with(getActivity())
                            .load("https://shop.example" + itemLeft.src)
                            .override(200, 200)
                            .centerCrop()
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(left_image);
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    Glide.with(getActivity())
                            .load("https://shop.example" + itemLeft.src)
                            .override(200, 200)
                            .centerCrop()
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(left_image);
                    break;
                default:
                    Glide.with(getActivity())
                            .load("https://shop.example" + itemLeft.src)
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(left_image);
            }
        }

        // Casts the host to ActivityProductInfo_, so placing this fragment in another activity
        // would throw on tap. The listener reads itemLeft at tap time.
        left_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackProductClick(itemLeft.getProduct(), AnalyticsProductWhere.TRY_ALSO_MENU);

                ((ActivityProductInfo_) getActivity()).onSlide(id1);
            }
        });

        // Filled the same way as the left slot; a null result here leaves the already prepared
        // left slot in place.
        itemRight = RequestManager.getInstance().getMenuCategory(id2);
        if (itemRight == null) {
            // empty
            return;
        }

        right_layout.setVisibility(View.VISIBLE);
        right_text.setText(itemRight.name);

        if (TextUtils.isEmpty(itemRight.src)) {
            Glide.with(getActivity())
                    .load(android.R.color.transparent)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .dontAnimate()
                    .into(right_image);
        } else {
            // Same density rule as the left slot: 200 by 200 on medium and high, no override
            // otherwise, but without centre-cropping.
            switch (getResources().getDisplayMetrics().densityDpi) {
                case DisplayMetrics.DENSITY_MEDIUM:
                    Glide.with(getActivity())
                            .load("https://shop.example" + itemRight.src)
                            .override(200, 200)
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(right_image);
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    Glide.with(getActivity())
                            .load("https://shop.example" + itemRight.src)
                            .override(200, 200)
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(right_image);
                    break;
                default:
                    Glide.with(getActivity())
                            .load("https://shop.example" + itemRight.src)
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(right_image);
            }
        }

        right_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityProductInfo_) getActivity()).onSlide(id2);

                trackProductClick(itemRight.getProduct(), AnalyticsProductWhere.TRY_ALSO_MENU);
            }
        });
    }

    /**
     * Tracks views only when the fragment becomes visible, and only for slots whose items are set.
     * If this runs before initFragment, both items are still null and nothing is tracked.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            if (itemLeft != null) {
                trackProductView(itemLeft.getProduct(), AnalyticsProductWhere.TRY_ALSO_MENU);
            }

            if (itemRight != null) {
                trackProductView(itemRight.getProduct(), AnalyticsProductWhere.TRY_ALSO_MENU);
            }
        }
    }
}
