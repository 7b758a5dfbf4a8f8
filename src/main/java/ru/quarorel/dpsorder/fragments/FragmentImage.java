/*
 * Shows one image, loaded from the url argument into the image view once AndroidAnnotations has
 * bound both.
 */
package ru.quarorel.dpsorder.fragments;

import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.R;

/**
 * One picture of the restaurant gallery in ActivityInfoRestaurant.
 */
@EFragment(R.layout.fragment_image)
public class FragmentImage extends BaseDPSOrderFragment {
    @FragmentArg
    String url;
    @ViewById
    ImageView image;

    @AfterViews
    void initFragment() {
        // Glide shows no_image while loading and again if the load fails. dontAnimate drops the
        // fade, so the picture appears at once.
        Glide.with(getActivity()).load(url)
                .placeholder(R.drawable.no_image)
                .dontAnimate()
                .error(R.drawable.no_image)
                .into(image);
    }
}
