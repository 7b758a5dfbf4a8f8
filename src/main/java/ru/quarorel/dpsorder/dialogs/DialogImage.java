/*
 * Shows one image, loaded by Glide from the "url" argument, in a dialog that closes when the image
 * is tapped. Each time it resumes it is logged as a page view. When it is destroyed it tells the
 * host activity, if that is a product-info or event screen, that the image is no longer shown.
 */
package ru.quarorel.dpsorder.dialogs;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityEvent_;
import ru.quarorel.dpsorder.ActivityProductInfo_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.dialog_image)
public class DialogImage extends BaseDPSOrderDialog {
    @ViewById
    ImageView image;
    Context context;

    @AfterViews
    void initImage() {
        // Reads the "url" string from the arguments; no_image is shown while loading and if the
        // load fails.
        String url = getArguments().getString("url");
        Glide.with(getActivity())
                .load(url)
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .dontAnimate()
                .into(image);
    }

    @Click(R.id.image)
    void onImageClick() {
        dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.DIALOG_IMAGE);
    }

    @Override
    public void onDestroy() {
        // Other host types are not notified.
        if (context instanceof ActivityProductInfo_){
            ((ActivityProductInfo_) context).setImageShow(false);
        } else if(context instanceof ActivityEvent_){
            ((ActivityEvent_) context).setImageShow(false);
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super so onDestroy can reach the host activity.
        this.context = context;
        super.onAttach(context);
    }
}
