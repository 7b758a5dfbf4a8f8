/*
 * Shows a list of Promotion entries as cards with a title and a rounded, center-cropped image, and
 * opens FragmentActionSlides at the tapped card's list index. The constructor picks one of two
 * hosts: an ActivityBasket, or a fragment whose activity is an ActivityMain. The isActivity flag
 * then decides which host is cast for image loading and for switching fragments. Every ViewHolder
 * shares one listener, so a card tap goes from ViewHolder.onClick through
 * ViewHolderListenerImpl.onItemClicked to openAction; showPromotion reaches the same openAction by
 * promotion id instead of by tap.
 */
package ru.quarorel.dpsorder.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import ru.quarorel.dpsorder.ActivityBasket;
import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.fragments.FragmentActionSlides;
import ru.quarorel.dpsorder.fragments.FragmentActionSlides_;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.Utils;

public class PromoAdapter extends RecyclerView.Adapter<PromoAdapter.ViewHolder> {
    private List<Promotion> data;
    private Activity activity;
    private Fragment fragment;
    /**
     * True only for the Activity constructor. In that case openAction and setImage cast activity
     * to ActivityBasket; otherwise they cast the fragment's activity or context to ActivityMain,
     * so the host must be of that type.
     */
    private boolean isActivity;
    /**
     * One listener is created per adapter and handed to every ViewHolder in onCreateViewHolder.
     */
    private final ViewHolderListener viewHolderListener;

    public PromoAdapter(Fragment fragmentMain,List<Promotion> data) {
        this.data = data;
        viewHolderListener = new ViewHolderListenerImpl(fragmentMain);
        fragment = fragmentMain;
        isActivity = false;
    }

    public PromoAdapter(Activity activity,List<Promotion> data) {
        this.data = data;
        viewHolderListener = new ViewHolderListenerImpl(activity);
        this.activity = activity;
        isActivity = true;
    }

    /**
     * Scans the whole list and calls openAction with the data.indexOf index of each promotion
     * whose id equals the argument; if no id matches, nothing opens.
     */
    public void showPromotion(int id){
        for (Promotion promo:data){
            if (promo.id==id) {
                openAction(data.indexOf(promo));
            }
        }
    }

    public class ViewHolderListenerImpl implements ViewHolderListener {
        private Activity activityImpl;
        private Fragment fragment;
        private boolean isActivity;
        private AtomicBoolean enterTransitionStarted;

        ViewHolderListenerImpl(Activity activity) {
            this.activityImpl = activity;
            this.isActivity = true;
            enterTransitionStarted = new AtomicBoolean();
        }
        ViewHolderListenerImpl(Fragment fragment) {
            this.fragment = fragment;
            this.enterTransitionStarted = new AtomicBoolean();
            this.isActivity = false;
        }

        @Override
        public void onLoadCompleted(ImageView view, int position) {
        }

        /**
         * Taps become openAction at the holder's adapter position; onLoadCompleted has an empty
         * body, so image-load results lead to nothing further.
         */
        @Override
        public void onItemClicked(View view, int position) {
            openAction(position);
        }
    }

    private interface ViewHolderListener {

        void onLoadCompleted(ImageView view, int position);

        void onItemClicked(View view, int position);
    }
    /**
     * Passes the list index as the new fragment's position and attaches a fade enter transition
     * before the switch.
     */
    private void openAction(int position){
        FragmentActionSlides fragmentActionSlides = FragmentActionSlides_.builder().position(position).build();
        android.transition.Fade fade = new android.transition.Fade();
        // An AccelerateInterpolator with factor 2 starts slowly and speeds up over the 600 ms
        // fade.
        fade.setInterpolator(new AccelerateInterpolator(2));
        fade.setDuration(600);
        fragmentActionSlides.setEnterTransition(fade);
        // The Activity host switches with a single argument, while the Fragment host goes through
        // ActivityMain.switchFragment with true as the second argument.
        if (isActivity)
            ((ActivityBasket)activity).switchFragment(fragmentActionSlides);
        else ((ActivityMain)fragment.getActivity()).switchFragment(fragmentActionSlides,true);
    }
    @Override
    public PromoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_action_in_slide, parent, false);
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

        public ViewHolder(View v, ViewHolderListener viewHolderListener) {
            super(v);
            image_action = v.findViewById(R.id.image_action);
            info_text = v.findViewById(R.id.info_text);
            this.viewHolderListener = viewHolderListener;
            v.findViewById(R.id.card_view).setOnClickListener(this);
        }
        /**
         * Reads getAdapterPosition() rather than the position given to onBindViewHolder, then sets
         * the text and image. On API 21+ the transition name is taken from the first picture's
         * src, so pictures must hold at least one entry.
         */
        void onBind(){
            int position = getAdapterPosition();
            setImage(position);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                image_action.setTransitionName(String.valueOf(data.get(position).pictures.get(0).src));
            }
        }
        /**
         * Uses the thumbnail when it is non-empty, else the first picture's src; for example, a
         * null or "" thumbnail falls back to pictures.get(0).src.
         */
        void setImage(int position){
            info_text.setText(data.get(position).name);
            // Context for the rounded-corner transform: the fragment's context in fragment mode,
            // the application context in activity mode.
            Context ctx = (!isActivity)?(ActivityMain)fragment.getContext():((ActivityBasket)activity).getApplicationContext();
            String imageUrl;
            String thumbnail = data.get(position).thumbnail;
            if (TextUtils.isEmpty(thumbnail)){
                imageUrl = data.get(position).pictures.get(0).src;
            }else {
                imageUrl = thumbnail;
            }
            // The Glide request is tied to the host activity, so loads follow that activity's
            // lifecycle.
            Glide.with(isActivity?(ActivityBasket)activity:(ActivityMain)fragment.getActivity())
                    .load(imageUrl)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            viewHolderListener.onLoadCompleted(image_action, position);
                            // Returning false leaves Glide to set the loaded drawable, or the
                            // no_image error drawable, on image_action itself.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            viewHolderListener.onLoadCompleted(image_action, position);
                            return false;
                        }
                    })
                    .transform(new Utils.RoundedCornersTransform(ctx, 26, 1))
                    .error(R.drawable.no_image)
                    .centerCrop()
                    .into(image_action);
        }
        @Override
        public void onClick(View v) {
            // Uses the adapter position at tap time, which is forwarded unchanged to openAction.
            viewHolderListener.onItemClicked(v, getAdapterPosition());
        }
    }
}
