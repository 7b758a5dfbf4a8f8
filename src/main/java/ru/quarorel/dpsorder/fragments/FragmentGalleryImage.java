/*
 * Shows one gallery image from its url with Glide, using no_image both while loading and on
 * failure. Tapping the image or the close view dismisses the surrounding DialogMultipleImage_.
 */
package ru.quarorel.dpsorder.fragments;

import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.dialogs.DialogMultipleImage_;

/**
 * Fragment showing a single gallery image
 */
@EFragment(R.layout.fragment_gallery_image)
public class FragmentGalleryImage extends Fragment {
    @FragmentArg
    String url;
    @ViewById
    ImageView image;

    @AfterViews
    void initFragment() {
        Glide.with(getActivity()).load(url)
                .placeholder(R.drawable.no_image)
                .dontAnimate()
                .error(R.drawable.no_image)
                .into(image);
    }

    @Click({R.id.close, R.id.image})
    void close() {
        // Only dismisses when the parent fragment is a DialogMultipleImage_. Anywhere else a tap
        // does nothing.
        if (getParentFragment() instanceof DialogMultipleImage_) {
            ((DialogMultipleImage_) getParentFragment()).dismiss();
        }
    }
}
