/*
 * Shows one promotion as a slide: its picture, loaded with rounded corners, and its name as a
 * caption below. The promotion arrives as a fragment argument. The views are bound before
 * initFragment runs, so a null promotion throws there on the first field access.
 */
package ru.quarorel.dpsorder.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBasket;
import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.Utils;

@EFragment(R.layout.fragment_action_in_slide)
public class FragmentActionHeader extends Fragment {

    @ViewById
    TextView info_text;

    @ViewById
    ImageView image_action;

    @FragmentArg
    Promotion promotion;

    @AfterViews
    void initFragment() {

        // Glide ties the request to the host activity. The same drawable is shown while loading
        // and if the load fails, and centerCrop fills the image view after the corner transform is
        // applied.
        Glide.with(getActivity())
                .load(promotion.picture)
                .transform(new Utils.RoundedCornersTransform(getContext(), 26, 1))
                .placeholder(R.drawable.no_image)
                .error(R.drawable.no_image)
                .thumbnail(1.0F)
                .centerCrop()
                .into(image_action);

        info_text.setText(promotion.name);

        image_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() instanceof ActivityMain) {
                } else if (getActivity() instanceof ActivityBasket) {
                }
            }
        });
    }

}
