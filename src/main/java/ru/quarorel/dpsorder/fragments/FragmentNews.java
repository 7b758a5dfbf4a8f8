/*
 * Shows one promotion as a detail screen: a title made from the name and event date, a description
 * with clickable links, restaurant names with a dialable phone, and an image taken from the
 * promotion's pictures or from a single promo dish. The promotion arrives as a fragment argument,
 * views are bound by annotation, and initFragment fills them once the views exist. onResume sets
 * up a swipe-from-top dismiss slider once and registers a receiver for basket additions, which
 * onPause unregisters. Each resume and each basket broadcast re-runs conditionsCheck to update the
 * gradient and overlay visibility. Scrolling locks the slider unless the content is at the top.
 */
package ru.quarorel.dpsorder.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.customview.widget.ViewDragHelper;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrListener;
import com.r0adkll.slidr.model.SlidrPosition;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.dialogs.DialogMultipleImage_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.PromotionConditions;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.SizeUtils;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EFragment(R.layout.fragment_news)
public class FragmentNews extends BaseDPSOrderFragment {

    @FragmentArg
    Promotion promotion;
    @FragmentArg
    String transition_name;
    @ViewById
    View gradient;
    @ViewById
    TextView title;
    @ViewById
    TextView description;
    @ViewById
    TextView contact;
    @ViewById
    TextView contact_rest;
    @ViewById
    ImageView image;
    @ViewById
    View no_action_multi;
    @ViewById
    View no_action_single;
    @ViewById
    TextView no_action_single_text;
    @ViewById
    ImageView swipe_close;
    @ViewById
    ScrollView scrollViewNews;
    @ViewById
    FrameLayout frameLayout;
    @ViewById
    View view_for_single;
    @ViewById
    View container_single;
    @ViewById
    View contact_container;

    @ViewById
    View main_container;

    /**
     * Set in onAttach; close() needs it to reach ActivityMain.
     */
    Context mContext;

    /**
     * Created once in onResume and then kept; it stays null until then, which is why the scroll
     * listener checks for null.
     */
    SlidrInterface slidrInterface;

    public View getMainContainer() {
        return main_container;
    }

    @Click(R.id.close)
    void close() {
        // Back navigation happens only when the activity's current fragment is a FragmentNews;
        // otherwise the click does nothing.
        if (mContext instanceof ActivityMain) {
            Fragment currentFragment = ((ActivityMain) mContext).getCurrentFragment();
            if (!(currentFragment instanceof FragmentMainPage) && currentFragment instanceof FragmentNews) {
                getActivity().onBackPressed();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.ACTION_PAGE_DROP_DOWN);

        // When the view can still scroll up, this resume only scrolls it back to the top and skips
        // both slider setup and receiver registration. The try in onPause absorbs the resulting
        // unregister of a receiver that was never registered.
        if (getView().isScrollContainer() && getView().canScrollVertically(-1))
            getView().scrollTo(0, 0);
        else {
            try {
                if (slidrInterface == null) {
                    // Wraps content_container so that a slide from the top dismisses the screen.
                    // On API 23+ an edge size of 1f makes the whole height count as edge, while
                    // older versions use 0.15. The 16 dp touch size is converted to pixels.
                    slidrInterface = Slidr.replace(getView().findViewById(R.id.content_container), new SlidrConfig.Builder()
                            .position(SlidrPosition.TOP)
                            .scrimStartAlpha(0.8f)
                            .scrimEndAlpha(0f)
                            .velocityThreshold(2400)
                            .edge(true)
                            .edgeSize(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 1f : 0.15f) // The % of the screen that counts as the edge
                            .distanceThreshold(0.25f)
                            .touchSize(SizeUtils.dpToPx(getContext(), 16))
                            .listener(new SlidrListener() {

                                @Override
                                public void onSlideStateChanged(int state) {
                                    Log.d("DB", "state  " + state);
                                    // When a drag begins, the content is reset to the top so it
                                    // does not scroll while sliding.
                                    if (state == ViewDragHelper.STATE_DRAGGING)
                                        getView().scrollTo(0, 0);
                                }

                                @Override
                                public void onSlideChange(float percent) {
                                    Log.d("DB", "percent  " + percent);
                                }

                                @Override
                                public void onSlideOpened() {
                                    Log.d("DB", "onSlideOpened");
                                }


                                @Override
                                public void onSlideClosed() {
                                    Log.d("DB", "onSlideClosed()");
                                }

                            })
                            .build());
                }
                // Registered on each pass through this branch; it is paired with the unregister in
                // onPause.
                getActivity().registerReceiver(broadcastReceiver, new IntentFilter(Utils.BASKET_ITEM_ADD));
            } catch (Exception e) { }

        }


        conditionsCheck();
    }

    /**
     * Only ever shows the gradient, never hides it. It is shown when there are two or more promo
     * dishes, or when a registration-bonus promotion meets a disabled registration, an empty API
     * key or an anonymous user.
     */
    void conditionsCheck() {
        if (promotion.promo_dishes != null && !promotion.promo_dishes.isEmpty() && promotion.promo_dishes.size() > 1) {
            gradient.setVisibility(View.VISIBLE);
            if (promotion.conditions.size() == 1 && promotion.conditions.get(0).type == PromotionConditions.TYPE_AMOUNT) {
                if (BasketModel.getInstance().getSumDoubleWithoutAction() >= promotion.conditions.get(0).min_sum / 100) {
                    no_action_single.setVisibility(View.GONE);
                } else {
                    no_action_single.setVisibility(View.GONE);
                }
            } else {
                if (Utils.isAvailable(promotion, Utils.CheckAvailabilityLocation.ALL)) {
                    no_action_single.setVisibility(View.GONE);

                } else {
                    no_action_single.setVisibility(View.GONE);
                }
            }
        }
        Promotion actionInBasket = BasketModel.getInstance().getPromotion();
        Settings.getBrand();

        if (actionInBasket != null) {

            if (promotion.is_register_bonus) {
                if (!BuildConfig.REGISTRATION || TextUtils.isEmpty(Settings.getApiKey()) || Settings.isAnonymous()) {
                    gradient.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (promotion.is_register_bonus) {
                if (!BuildConfig.REGISTRATION || TextUtils.isEmpty(Settings.getApiKey()) || Settings.isAnonymous()) {
                    gradient.setVisibility(View.VISIBLE);
                }
            }
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @AfterViews
    void initFragment() {

        // Builds the title from the name plus the event date on a new line; for example, name
        // "Sale" with date_event "Fri" gives "Sale\nFri". The title is hidden only when date_event
        // and date are both null and nothing was appended.
        StringBuilder stringBuilder = new StringBuilder();

        if (promotion.name != null) {
            stringBuilder.append(promotion.name);
        }

        if (promotion.date_event != null && !promotion.date_event.isEmpty()) {
            stringBuilder.append("\n").append(promotion.date_event);
        }

        if (promotion.date_event == null && promotion.date == null && stringBuilder.length() == 0)
            title.setVisibility(View.GONE);
        else
            title.setText(stringBuilder);


        // Link, email and hashtag spans become clickable through LinkMovementMethod, and the
        // transparent highlight removes the pressed-color flash.
        Spannable span = Utils.getTextWithHighlighted(getActivity(), promotion.description, Utils.OPTIONS.LINK, Utils.OPTIONS.EMAIL, Utils.OPTIONS.HASHTAG);
        description.setText(span);
        description.setMovementMethod(LinkMovementMethod.getInstance());
        description.setHighlightColor(Color.TRANSPARENT);


        // count is the number of restaurants plus one if there is a phone. For example,
        // restaurants A and B with phone P give contacts "A, B", phone "\nP" and a count of 3, so
        // the contact container is shown.
        String contacts = "";
        int count = 0;
        if (promotion.restaurant != null) {
            for (Restaurant restaurant : promotion.restaurant) {
                contacts = TextUtils.isEmpty(contacts) ? restaurant.name : contacts + ", " + restaurant.name;
                count++;
            }
        }

        String phone = "";
        if (!TextUtils.isEmpty(promotion.phone)) {
            // The newline is added only when restaurant names were counted first.
            phone = count > 0 ? "\n" + promotion.phone : promotion.phone;
            count++;
        }


        contact_container.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        contact_rest.setVisibility(!contacts.equals("") ? View.VISIBLE : View.GONE);

        contact_rest.setText(contacts);
        contact.setText(phone);

        contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer prefilled with the number and does not place the
                // call.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + promotion.phone));
                startActivity(intent);
            }
        });

        // && binds tighter than ||, so this branch runs when promo_dishes is null, or when it is
        // empty and the promotion is not a promo code.
        if (promotion.promo_dishes == null || promotion.promo_dishes.isEmpty() && !promotion.is_promo_code) {
            view_for_single.setVisibility(View.VISIBLE);
            container_single.setVisibility(View.GONE);

            // Only the first picture is used, and the image container is shown only when such a
            // picture exists.
            if (promotion.pictures != null && !promotion.pictures.isEmpty() && getActivity() != null) {
                view_for_single.setVisibility(View.VISIBLE);
                container_single.setVisibility(View.VISIBLE);
                Glide.with(getActivity()).load(promotion.pictures.get(0).src).placeholder(R.drawable.no_image).dontAnimate().error(R.drawable.no_image).into(image);

            }
        } else {
            view_for_single.setVisibility(View.VISIBLE);
            container_single.setVisibility(View.VISIBLE);
            if (promotion.pictures != null && !promotion.pictures.isEmpty() && getActivity() != null) {
                // Both outcomes call startPostponedEnterTransition on the parent fragment, so the
                // postponed transition resumes whether loading succeeds or fails. Returning false
                // lets Glide set the image or the error drawable itself.
                Glide.with(getActivity()).load(promotion.pictures.get(0).src).listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        getParentFragment().startPostponedEnterTransition();
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        getParentFragment().startPostponedEnterTransition();
                        return false;
                    }
                }).placeholder(R.drawable.no_image).dontAnimate().error(R.drawable.no_image).into(image);

            } else if (promotion.promo_dishes.size() == 1) {
                MenuCategoryItem menuCategoryItem = RequestManager.getInstance().getMenuCategory(promotion.promo_dishes.get(0).item);

                if (menuCategoryItem != null && getActivity() != null) {
                    if (TextUtils.isEmpty(menuCategoryItem.src)) {
                        String image_def = RequestManager.getInstance().getMenuCategoryDefaultDishImage(menuCategoryItem.parent_menu);

                        if (TextUtils.isEmpty(image_def)) {
                            // Loading a transparent color leaves the no_image placeholder and
                            // error drawable as the visible fallback.
                            Glide.with(getActivity()).load(android.R.color.transparent).placeholder(R.drawable.no_image).error(R.drawable.no_image).into(image);
                        } else {
                            Glide.with(getActivity()).load("https://shop.example" + image_def).placeholder(R.drawable.no_image).dontAnimate().error(R.drawable.no_image).into(image);
                        }
                    } else {
                        Glide.with(getActivity()).load("https://shop.example" + menuCategoryItem.src).listener(new RequestListener<String, GlideDrawable>() {
                            @Override
                            public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                                getParentFragment().startPostponedEnterTransition();
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                                getParentFragment().startPostponedEnterTransition();
                                return false;
                            }
                        }).placeholder(R.drawable.no_image).dontAnimate().error(R.drawable.no_image).into(image);
                    }
                }

            }

        }
        // OnScrollChangeListener exists only from API 23, so on older versions scrolling never
        // locks the slider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            scrollViewNews.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The swipe is unlocked only at the very top, so scroll gestures further down
                    // are not taken for a dismiss.
                    if (scrollY == 0) {
                        if (slidrInterface != null)
                            slidrInterface.unlock();
                    } else {
                        if (slidrInterface != null)
                            slidrInterface.lock();
                    }
                }
            });

    }

    @Click
    void image() {
        // Opens the image dialog with the whole promotion passed under PROMOTION_ARG, shown
        // through the activity's fragment manager.
        DialogMultipleImage_ dialogMultipleImage = new DialogMultipleImage_();
        dialogMultipleImage.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style_image);
        Bundle bundle = new Bundle();
        bundle.putSerializable(DialogMultipleImage_.PROMOTION_ARG, promotion);
        dialogMultipleImage.setArguments(bundle);
        dialogMultipleImage.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Re-runs conditionsCheck after each basket addition; the intent's contents are ignored.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            conditionsCheck();
        }
    };
}
