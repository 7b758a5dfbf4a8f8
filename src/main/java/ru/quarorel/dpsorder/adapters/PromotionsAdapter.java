/*
 * Shows promotions as event cards with a title and a rounded, center-cropped image, inside a
 * fragment whose activity is an ActivityMain. Each ViewHolder receives the adapter's single
 * ViewHolderListenerImpl. A tap on the card view passes the adapter position from
 * ViewHolder.onClick to onItemClicked, which picks the next screen by promotion type. Binding and
 * clicks both index the same data list, so the list and the displayed rows must stay in step for a
 * clicked index to point at the right promotion.
 */
package ru.quarorel.dpsorder.adapters;

import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.FragmentActionSlides_;
import ru.quarorel.dpsorder.fragments.FragmentNews_;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.Utils;

public class PromotionsAdapter extends RecyclerView.Adapter<PromotionsAdapter.ViewHolder> {
    List<Promotion> data;
    private Fragment fragment;
    /**
     * Created once in the constructor and shared by every holder.
     */
    private final ViewHolderListener viewHolderListener;

    public PromotionsAdapter(Fragment fragmentMain,List<Promotion> data) {
        this.data = data;
        viewHolderListener = new ViewHolderListenerImpl(fragmentMain);
        fragment = fragmentMain;
    }

    public class ViewHolderListenerImpl implements ViewHolderListener {

        /**
         * Shadows the adapter's field of the same name; both hold the same fragment, since the
         * constructor passes fragmentMain to both.
         */
        private Fragment fragment;
        private AtomicBoolean enterTransitionStarted;

        ViewHolderListenerImpl(Fragment fragment) {
            this.fragment = fragment;
            this.enterTransitionStarted = new AtomicBoolean();
        }

        @Override
        public void onLoadCompleted(ImageView view, int position) {
        }

        @Override
        public void onItemClicked(View view, int position) {
            // EVENT and NEWS open FragmentNews with the whole promotion as the "promotion"
            // argument. SALE and SALE_DISH open FragmentActionSlides with this adapter's list index
            // as "position". Any other type ignores the click.
            if ((data.get(position).type==Promotion.EVENT)||(data.get(position).type==Promotion.NEWS))
                ((ActivityMain)fragment.getActivity()).switchFragment(FragmentNews_.builder().arg(FragmentNews_.PROMOTION_ARG,data.get(position)).build(),true);
            else if ((data.get(position).type==Promotion.SALE)||(data.get(position).type==Promotion.SALE_DISH))
                ((ActivityMain)fragment.getActivity()).switchFragment(FragmentActionSlides_.builder().arg(FragmentActionSlides_.POSITION_ARG, position).build(),true);

        }
    }

    private interface ViewHolderListener {

        void onLoadCompleted(ImageView view, int position);

        void onItemClicked(View view, int position);
    }
    @Override
    public PromotionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // Inflates item_event without attaching it, because RecyclerView adds the view to parent
        // itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_event, parent, false);
        return new ViewHolder(v, viewHolderListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.onBind();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image_action;
        private final ViewHolderListener viewHolderListener;
        private TextView info_text;

        /**
         * Looks up image and title_event in the inflated layout, and makes only card_view respond
         * to clicks.
         */
        public ViewHolder(View v, ViewHolderListener viewHolderListener) {
            super(v);
            image_action = v.findViewById(R.id.image);
            info_text = v.findViewById(R.id.title_event);
            this.viewHolderListener = viewHolderListener;
            v.findViewById(R.id.card_view).setOnClickListener(this);
        }
        void onBind(){
            int position = getAdapterPosition();
            setImage(position);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Runs after setImage, so on API 21 and above this empty name replaces the
                // title-based name that setImage set at its end; below API 21, setImage's name is
                // the only one set.
                image_action.setTransitionName("");
            }
        }
        /**
         * Falls back to the first picture's src when the thumbnail is null or empty, so such a
         * promotion needs at least one picture; for example, a null thumbnail with pictures [a]
         * loads a's src.
         */
        void setImage(int position){
            info_text.setText(data.get(position).name);
            String imageUrl;
            String thumbnail = data.get(position).thumbnail;
            if (TextUtils.isEmpty(thumbnail)){
                imageUrl = data.get(position).pictures.get(0).src;
            }else {
                imageUrl = thumbnail;
            }
            // Glide is bound to the fragment's activity and the transform to the fragment's
            // context, so the fragment must be attached while rows bind.
            Glide.with(fragment.getActivity())
                    .load(imageUrl)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            viewHolderListener.onLoadCompleted(image_action, position);
                            // Returning false lets Glide still apply the image, or the no_image
                            // error drawable, itself.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            viewHolderListener.onLoadCompleted(image_action, position);
                            return false;
                        }
                    })
                    .transform(new Utils.RoundedCornersTransform(fragment.getContext(), 26, 1))
                    .error(R.drawable.no_image)
                    .centerCrop()
                    .into(image_action);
            // Uses the title just set by info_text.setText as the shared-element name.
            ViewCompat.setTransitionName(image_action, info_text.getText().toString());
        }
        @Override
        public void onClick(View v) {
            // Forwards the position current at tap time, and onItemClicked indexes data with it
            // directly.
            viewHolderListener.onItemClicked(v, getAdapterPosition());
        }
    }
}
