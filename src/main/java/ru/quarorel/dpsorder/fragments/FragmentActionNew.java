/*
 * Shows one promotion (title, description, picture or a list of its dishes) with a footer button
 * whose label and action depend on the basket's current promotion, the user's registration state
 * and availability. initFragment picks the single or multi layout once the views are injected.
 * Each onResume registers a receiver for basket-item-added broadcasts and runs conditionsCheck,
 * which rewrites visibility, the remaining-sum texts and the button label; onPause unregisters the
 * receiver. Dish rows and the footer button write the choice into the BasketModel singleton and
 * then re-run conditionsCheck. Promo codes are checked on a background thread and the result is
 * shown on the UI thread.
 */
package ru.quarorel.dpsorder.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBasket;
import ru.quarorel.dpsorder.ActivityBasket_;
import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.ActivitySMSRegistration_;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.dialogs.DialogMultipleImage_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.CheckPromocode;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.PromotionConditions;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * Фрагмент с действием
 */
@EFragment(R.layout.fragment_action_new)
public class FragmentActionNew extends BaseDPSOrderFragment {

    /**
     * Request code passed to startForResult whenever SMS registration is launched from the footer
     * button.
     */
    public static final int REQUEST_CODE_REGISTRATION = 3112;

    /**
     * Promotion shown by this fragment; conditionsCheck and initFragment dereference it without a
     * null check, so it must be supplied, and its position field is written by initMultiActions
     * and selectDish.
     */
    @FragmentArg
    Promotion promotion;
    @ViewById
    TextView title;
    @ViewById
    TextView title2;
    @ViewById
    ImageView image;
    @ViewById
    TextView description;
    @ViewById
    TextView description2;
    @ViewById
    LinearLayout container;
    @ViewById
    Button btn_conditions;
    @ViewById
    ScrollView scrollView;
    @ViewById
    View container_single;
    @ViewById
    View view_for_single;
    @ViewById
    View view_for_multi;
    @ViewById
    FrameLayout frameLayout;
    @ViewById
    TextView conditions;
    @ViewById
    View no_action_single;
    @ViewById
    View no_action_multi;
    @ViewById
    TextView no_action_single_text;
    /**
     * Receives the remaining-sum or unavailable text in the multi-dish layout.
     */
    @ViewById
    TextView no_action_single_multi;
    @ViewById
    ImageView swipe_close;
    @ViewById
    View gradient;
    @ViewById(R.id.button_footer)
    View buttonFooter;
    /**
     * Hidden together with the footer when no footer is needed, so the scroll content is not
     * padded for a missing button.
     */
    @ViewById(R.id.scroll_space_compensation)
    Space scrollCompensation;

    @FragmentArg
    String transition_name;

    /**
     * Goes back only when the host's current fragment is FragmentActionSlides; in any other host
     * or fragment state, tapping does nothing. mContext comes from onAttach and decides which
     * activity type is asked.
     */
    @Click(R.id.swipe_close)
    void close(){
        if (mContext instanceof ActivityMain) {
            if (((ActivityMain) mContext).getCurrentFragment() instanceof FragmentActionSlides) {
                getActivity().onBackPressed();
            }
        } else if (mContext instanceof ActivityBasket) {
            if (((ActivityBasket) mContext).getCurrentFragment() instanceof FragmentActionSlides) {
                getActivity().onBackPressed();
            }
        }
    }
    
    /**
     * Re-evaluates the conditions whenever a basket item is added, so the amount still needed
     * stays current while the fragment is visible.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            conditionsCheck();
        }
    };
    
    /**
     * Host captured in onAttach; close() uses it to tell which activity type holds this fragment.
     */
    Context mContext;

    @Override
    public void onResume() {
        super.onResume();
        BasketModel.getInstance().refreshTexts();
        trackPage(AnalyticsPages.ACTION_PAGE_DROP_DOWN);
        // Registration is paired with unregisterReceiver in onPause, so the receiver listens only
        // between resume and pause; any exception here is swallowed.
        try {
            getActivity().registerReceiver(broadcastReceiver, new IntentFilter(Utils.BASKET_ITEM_ADD));
        } catch (Exception e) {
        }
        // Runs on every resume because basket changes made while paused were not broadcast to this
        // fragment.
        conditionsCheck();
    }
    
    /**
     * Two stages: first the layout for the dish count (nothing for a null or empty dish list,
     * rebuilt rows for several dishes, the conditions text for one), then the footer label from
     * the basket's promotion and registration state. The second stage runs even when the dish list
     * is empty.
     */
    void conditionsCheck(){
        if (promotion.promo_dishes == null || promotion.promo_dishes.isEmpty()){
            
        } else if (promotion.promo_dishes.size() > 1) {
            initMultiActions();
            buttonFooter.setVisibility(View.GONE);
            // A basket-sum threshold is used only when there is exactly one condition and it is of
            // type TYPE_AMOUNT. Any other set of conditions is judged by Utils.isAvailable.
            if (promotion.conditions.size() == 1 && promotion.conditions.get(0).type == PromotionConditions.TYPE_AMOUNT){
                // Threshold is min_sum divided by 100. Example: min_sum 150000 gives 1500; with a
                // basket sum of 1200 (excluding the promotion) the rows are disabled and the text
                // shows 300 left.
                if (BasketModel.getInstance().getSumDoubleWithoutAction() >= (promotion.conditions.get(0).min_sum/100)){
                    no_action_multi.setVisibility(View.GONE);
                    container.setEnabled(true);
                } else {
                    container.setEnabled(false);
                    no_action_multi.setVisibility(View.GONE);
                    no_action_single_multi.setText(getString(R.string.action_products_left, Utils.doubleToFormattedString((promotion.conditions.get(0).min_sum/100) - BasketModel.getInstance().getSumDoubleWithoutAction())));
                }
            } else {
                // In the multi layout a met condition enables the row container; an unmet one
                // disables it so rows look inactive, though their click listeners still run.
                if (Utils.isAvailable(promotion, Utils.CheckAvailabilityLocation.ALL)) {
                    no_action_multi.setVisibility(View.GONE);
                    container.setEnabled(true);
                } else {
                    container.setEnabled(false);
                    no_action_multi.setVisibility(View.GONE);
                    no_action_single_multi.setText(R.string.action_left);
                }
            }
        } else {
            // Single-dish layout: the gradient is always shown, and the conditions text is shown
            // only when the requirement is not met.
            gradient.setVisibility(View.VISIBLE);
            if (promotion.conditions.size() == 1 && promotion.conditions.get(0).type == PromotionConditions.TYPE_AMOUNT){
                if (BasketModel.getInstance().getSumDoubleWithoutAction() >= (promotion.conditions.get(0).min_sum/100)){
                    no_action_single.setVisibility(View.GONE);
                    conditions.setVisibility(View.GONE);
                } else {
                    no_action_single.setVisibility(View.GONE);
                    // Same threshold arithmetic as the multi branch: the shortfall is the
                    // threshold minus the basket sum without the promotion, formatted by Utils.
                    conditions.setText(getString(R.string.action_products_left, Utils.doubleToFormattedString((promotion.conditions.get(0).min_sum/100) - BasketModel.getInstance().getSumDoubleWithoutAction())));
                    conditions.setVisibility(View.VISIBLE);
                }
            } else {
                if (Utils.isAvailable(promotion, Utils.CheckAvailabilityLocation.ALL)) {
                    no_action_single.setVisibility(View.GONE);
                } else {
                    no_action_single.setVisibility(View.GONE);
                    conditions.setText(R.string.action_left_list);
                    conditions.setVisibility(View.VISIBLE);
                }
            }
        }
        
        // From here the footer label is chosen. A promotion already in the basket gives remove,
        // add or to-menu; otherwise register-bonus promotions need registration, and plain ones
        // keep a footer only for SALE_DISH.
        Promotion actionInBasket = BasketModel.getInstance().getPromotion();
        Brand brand = Settings.getBrand();
        if (actionInBasket != null){
            if (promotion.is_register_bonus){
                // Counts as registered only when the REGISTRATION build flag is on, an API key is
                // stored and the session is not anonymous; btn_conditions uses the same test.
                if (BuildConfig.REGISTRATION && !TextUtils.isEmpty(Settings.getApiKey()) && !Settings.isAnonymous()) {
                    // Remove when this promotion is the basket's; otherwise add if it is
                    // available, or send the user to the menu.
                    btn_conditions.setText((actionInBasket.id == promotion.id) ? R.string.action_button_remove : (Utils.isAvailable(promotion, Utils.CheckAvailabilityLocation.ALL) ? R.string.action_button_add : R.string.action_to_menu));
                    conditions.setVisibility(View.GONE);
                } else {
                    // Unregistered users see a registration label and message; btn_conditions then
                    // launches SMS registration for this promotion.
                    gradient.setVisibility(View.VISIBLE);
                    btn_conditions.setText(R.string.registration);
                    conditions.setText(R.string.registration_msg);
                    conditions.setVisibility(View.VISIBLE);
                }
            } else {
                btn_conditions.setText((actionInBasket.id == promotion.id) ? R.string.action_button_remove : (Utils.isAvailable(promotion, Utils.CheckAvailabilityLocation.ALL) ? R.string.action_button_add : R.string.action_to_menu));
                // Only SALE_DISH promotions keep the footer button in this branch.
                if (promotion.type != Promotion.SALE_DISH){
                    buttonFooter.setVisibility(View.GONE);
                }
            }
        } else if (promotion.is_register_bonus){
            if (BuildConfig.REGISTRATION && !TextUtils.isEmpty(Settings.getApiKey()) && !Settings.isAnonymous()) {
                btn_conditions.setText(R.string.action_button_add);
                conditions.setVisibility(View.GONE);
            } else {
                gradient.setVisibility(View.VISIBLE);
                btn_conditions.setText(R.string.registration);
                conditions.setText(R.string.registration_msg);
                conditions.setVisibility(View.VISIBLE);
            }
        } else {
            // No promotion in the basket and no registration bonus.
            if (promotion.type != Promotion.SALE_DISH) {
                buttonFooter.setVisibility(View.GONE);
                scrollCompensation.setVisibility(View.GONE);
            } else {
                // In a multibrand build, a selected brand without delivery hides the footer even
                // for SALE_DISH.
                if (BuildConfig.MULTIBRAND && (brand != null && !brand.with_delivery)){
                    buttonFooter.setVisibility(View.GONE);
                    scrollCompensation.setVisibility(View.GONE);
                } else {
                    // No "remove" option here, since the basket holds no promotion.
                    btn_conditions.setText((Utils.isAvailable(promotion, Utils.CheckAvailabilityLocation.ALL) ? R.string.action_button_add : R.string.action_to_menu));
                }
            }
        }
    }

    /**
     * Unregistering throws if the receiver is not registered, e.g. when registration in onResume
     * failed; that exception is swallowed here.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e){
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * The same highlighted text (links, e-mails, hashtags) goes into both description views;
     * LinkMovementMethod makes its spans tappable.
     */
    private void fillDescriptions() {
        Spannable text = Utils.getTextWithHighlighted(getActivity(), promotion.description, Utils.OPTIONS.LINK, Utils.OPTIONS.EMAIL, Utils.OPTIONS.HASHTAG);
        description.setText(text);
        description.setMovementMethod(LinkMovementMethod.getInstance());
        description2.setText(text);
        description2.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Runs once the injected views are bound. A null dish list, or an empty one without a promo
     * code, uses the single layout and shows the picture block only if pictures exist. Several
     * dishes use the row list; otherwise the single layout loads the first picture or falls back
     * to the dish image.
     */
    @AfterViews
    void initFragment() {
        title.setText(promotion.name);
        title2.setText(promotion.name);

        fillDescriptions();
        
        btn_conditions.setVisibility(View.VISIBLE);
        // The tag stores the promotion id as a string.
        btn_conditions.setTag(String.valueOf(promotion.id));
        // An empty dish list on a promo-code promotion skips this branch and lands in the
        // single-dish layout below, where no image is loaded unless pictures exist.
        if (promotion.promo_dishes == null || (promotion.promo_dishes.isEmpty() && !promotion.is_promo_code)){
            view_for_multi.setVisibility(View.GONE);
            view_for_single.setVisibility(View.VISIBLE);
            container_single.setVisibility(View.GONE);
            container.setVisibility(View.GONE);
            if (promotion.pictures != null && !promotion.pictures.isEmpty() && getActivity() != null) {
                view_for_single.setVisibility(View.VISIBLE);
                container_single.setVisibility(View.VISIBLE);
                Glide.with(getActivity())
                        .load(promotion.pictures.get(0).src)
                        .placeholder(R.drawable.no_image)
                        .dontAnimate()
                        .error(R.drawable.no_image)
                        .into(image);
            }
            
        } else {
            if (promotion.promo_dishes.size() > 1) {
                view_for_multi.setVisibility(View.VISIBLE);
                view_for_single.setVisibility(View.GONE);
                container_single.setVisibility(View.GONE);
                container.setVisibility(View.VISIBLE);
                initMultiActions();
            } else {
                btn_conditions.setVisibility(View.VISIBLE);
                view_for_single.setVisibility(View.VISIBLE);
                view_for_multi.setVisibility(View.GONE);
                container_single.setVisibility(View.VISIBLE);
                container.setVisibility(View.GONE);
                if (promotion.pictures != null && !promotion.pictures.isEmpty() && getActivity() != null) {
                    Glide.with(getActivity())
                            .load(promotion.pictures.get(0).src)
                            .placeholder(R.drawable.no_image)
                            .dontAnimate()
                            .error(R.drawable.no_image)
                            .into(image);
                } else {
                    // Fallback order for a single dish with no promotion pictures: the dish's own
                    // src, then the default dish image of its parent menu, then a transparent load
                    // that leaves the no_image placeholder. Relative paths get a fixed host
                    // prefix.
                    if (promotion.promo_dishes.size() == 1){
                        MenuCategoryItem item = RequestManager.getInstance().getMenuCategory(promotion.promo_dishes.get(0).item);
                        // A dish missing from RequestManager's menu data, or a detached fragment,
                        // leaves the image unset.
                        if (item != null && getActivity() != null) {
                            if (TextUtils.isEmpty(item.src)){
                                String src = RequestManager.getInstance().getMenuCategoryDefaultDishImage(item.parent_menu);
                                if (TextUtils.isEmpty(src)){
                                    Glide.with(getActivity())
                                            .load(android.R.color.transparent)
                                            .placeholder(R.drawable.no_image)
                                            .dontAnimate()
                                            .error(R.drawable.no_image)
                                            .into(image);
                                } else {
                                    Glide.with(getActivity())
                                            .load("https://shop.example" + src)
                                            .placeholder(R.drawable.no_image)
                                            .dontAnimate()
                                            .error(R.drawable.no_image)
                                            .into(image);
                                }
                            } else {
                                Glide.with(getActivity()).load("https://shop.example" + item.src)
                                        .placeholder(R.drawable.no_image)
                                        .dontAnimate()
                                        .error(R.drawable.no_image)
                                        .into(image);
                            }
                        }
                    }
                }
            }
        }

        // Slide-to-close is allowed only while the content is scrolled to the top
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setOnScrollChangeListener needs API 23, so on older devices the slide lock is never
            // toggled by scrolling. slidrInterface is a static shared with FragmentActionSlides
            // and is null-checked on every scroll event.
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (scrollY == 0){
                        if (FragmentActionSlides.slidrInterface != null) FragmentActionSlides.slidrInterface.unlock();
                    } else {
                        if (FragmentActionSlides.slidrInterface != null) FragmentActionSlides.slidrInterface.lock();
                    }
                }
            });
        }
    }


    /**
     * Opens a full-screen gallery dialog, handing it the whole promotion as a Serializable
     * argument.
     */
    @Click(R.id.image)
    void image() {
        DialogMultipleImage_ dialog = new DialogMultipleImage_();
        dialog.setStyle(DialogMultipleImage_.STYLE_NO_TITLE, R.style.dialog_style_image);
        Bundle bundle = new Bundle();
        bundle.putSerializable(DialogMultipleImage_.PROMOTION_ARG, promotion);
        dialog.setArguments(bundle);

        dialog.show(getActivity().getSupportFragmentManager(), "");
    }

    /**
     * The outer split is availability. Register-bonus promo-code promotions behave the same either
     * way: an already accepted code shows a notice, registered users get a code dialog, others go
     * to SMS registration. Register-bonus promotions without a code are added when available;
     * otherwise registered users leave for the menu. Plain promotions are added when available;
     * otherwise the user is sent to the menu.
     */
    @Click(R.id.btn_conditions)
    void btn_conditions() {
        if (Utils.isAvailable(promotion, Utils.CheckAvailabilityLocation.ALL)) {
            if (promotion.is_register_bonus) {
                if (promotion.is_promo_code){
                    // The flag is set in onPromoChecked after a successful check, so a code
                    // accepted once blocks any further entry for this promotion.
                    if (Settings.getActionUse(String.valueOf(promotion.id))){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(null);
                        builder.setMessage(R.string.enter_promo_already);
                        builder.setCancelable(false);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.create().show();
                    } else {
                        if (BuildConfig.REGISTRATION && !TextUtils.isEmpty(Settings.getApiKey()) && !Settings.isAnonymous()) {
                            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_for_dialog, null, false);
                            final EditText input = view.findViewById(R.id.edit);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(null);
                            builder.setMessage(R.string.enter_promo);
                            builder.setView(view);
                            builder.setNegativeButton(android.R.string.cancel, null);
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                                    Utils.showProgress(getActivity());
                                    // Progress is shown here and hidden in onPromoChecked; the
                                    // code is trimmed before being sent.
                                    promoCheck(input.getText().toString().trim());
                                }
                            });
                            builder.create().show();
                        } else {
                            ActivitySMSRegistration_.intent(getActivity())
                                    .promo(true)
                                    .startForResult(REQUEST_CODE_REGISTRATION);
                        }
                    }
                } else {
                    if (BuildConfig.REGISTRATION && !TextUtils.isEmpty(Settings.getApiKey()) && !Settings.isAnonymous()) {
                        // Registered users get the promotion added to the basket directly.
                        BasketModel.getInstance().setPromotion(promotion, getActivity());
                    } else {
                        ActivitySMSRegistration_.intent(getActivity())
                                .promo(true)
                                .startForResult(REQUEST_CODE_REGISTRATION);
                    }
                }
            } else {
                // Available promotions without a registration bonus are added with no further
                // checks.
                BasketModel.getInstance().setPromotion(promotion, getActivity());
            }
        } else {
            if (promotion.is_register_bonus) {
                if (promotion.is_promo_code){
                    if (Settings.getActionUse(String.valueOf(promotion.id))){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(null);
                        builder.setMessage(R.string.enter_promo_already);
                        builder.setCancelable(false);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.create().show();
                    } else {
                        if (BuildConfig.REGISTRATION && !TextUtils.isEmpty(Settings.getApiKey()) && !Settings.isAnonymous()) {
                            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.edit_for_dialog, null, false);
                            final EditText input = view.findViewById(R.id.edit);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle(null);
                            builder.setMessage(R.string.enter_promo);
                            builder.setView(view);
                            builder.setNegativeButton(android.R.string.cancel, null);
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_POSITIVE_CLICK);
                                    Utils.showProgress(getActivity());
                                    promoCheck(input.getText().toString().trim());
                                }
                            });
                            builder.create().show();
                        } else {
                            ActivitySMSRegistration_.intent(getActivity())
                                    .promo(true)
                                    .startForResult(REQUEST_CODE_REGISTRATION);
                        }
                    }
                } else {
                    if (BuildConfig.REGISTRATION && !TextUtils.isEmpty(Settings.getApiKey()) && !Settings.isAnonymous()) {
                        // Inside the basket screen, finishing with RESULT_OK hands control back to
                        // the caller.
                        if (getActivity() instanceof ActivityBasket) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                            ActivityMain_.intent(this);
                        }
                        if (getActivity() instanceof ActivityMain) {
                            ((ActivityMain_) getActivity()).hidePannel();
                        }
                    } else {
                        ActivitySMSRegistration_.intent(getActivity())
                                .promo(true)
                                .startForResult(REQUEST_CODE_REGISTRATION);
                    }
                }
            } else {
                if (getActivity() instanceof ActivityBasket) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                    ActivityMain_.intent(this);
                }
                if (getActivity() instanceof ActivityMain) {
                    // From the slides screen the main page replaces the current fragment;
                    // elsewhere the panel holding this fragment is hidden.
                    if (((ActivityMain) getActivity()).getCurrentFragment() instanceof FragmentActionSlides){
                        ((ActivityMain) getActivity()).switchFragment(FragmentMainPage_.builder().build(), true);
                    } else {
                        ((ActivityMain_) getActivity()).hidePannel();
                    }
                }
            }
        }
        // Runs after every branch so the basket screen redraws whatever setPromotion changed.
        if (getActivity() instanceof ActivityBasket) {
            ((ActivityBasket_) getActivity()).notifyChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Index of the dish row last tapped while the promotion was unavailable, or -1 for none.
     * initMultiActions reads it to show that row's no_action label; a successful tap resets it.
     */
    int position_unavailable = -1;

    /**
     * Clears and re-inflates one row per dish on every call. Dishes that RequestManager cannot
     * resolve are skipped, so child indices in container may differ from dish indices; each
     * listener captures the dish index in pos.
     */
    void initMultiActions() {
        container.removeAllViews();

        for (int i = 0; i < promotion.promo_dishes.size(); i++) {
            final int pos = i;
            final MenuCategoryItem item = RequestManager.getInstance().getMenuCategory(promotion.promo_dishes.get(i).item);
            if (item != null) {
                View v = LayoutInflater.from(getActivity()).inflate(R.layout.action_dish_layout, null, false);
                TextView dishTitle = v.findViewById(R.id.dish_title);
                ImageView dishImage = v.findViewById(R.id.dish_image);
                TextView no_action = v.findViewById(R.id.no_action);
                View checked = v.findViewById(R.id.checked);
                String src = item.src;

                dishTitle.setText(item.name);
                checked.setVisibility(View.GONE);
                // Every rebuild resets the colour and check mark; only the row matching the
                // basket's chosen dish gets the highlight.
                dishTitle.setTextColor(getContext().getResources().getColor(R.color.style_text));

                // Marks the row whose dish is the one chosen for this promotion in the basket, and
                // records its index in promotion.position so that selectDish() can tell when the choice
                // changes.
                if (BasketModel.getInstance().getPromotion() != null && promotion.id == BasketModel.getInstance().getPromotion().id && BasketModel.getInstance().getPromotion().dish.item == item.id){
                    promotion.position = i;
                    checked.setVisibility(View.VISIBLE);
                    dishTitle.setTextColor(getContext().getResources().getColor(R.color.action_dish_title));
                }
                
                // Example: tapping dish 2 while unavailable sets position_unavailable to 2, and
                // the rebuild in conditionsCheck shows the label on that row only.
                no_action.setVisibility((position_unavailable == i) ? View.VISIBLE : View.GONE);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (Utils.isAvailable(promotion, Utils.CheckAvailabilityLocation.ALL)) {
                            position_unavailable = -1;
                            selectDish(pos);
                            // conditionsCheck is called after selectDish() so that the rows are redrawn
                            // against the updated basket.
                            conditionsCheck();
                        } else {
                            position_unavailable = pos;
                            conditionsCheck();
                        }
                    }
                });

                Glide.with(getContext())
                        .load("https://shop.example" + src)
                        .placeholder(R.drawable.no_image)
                        .dontAnimate()
                        .error(R.drawable.no_image)
                        .into(dishImage);

                container.addView(v);
            }
        }
    }

    /**
     * When the basket already holds a promotion and the stored position differs, setPromotion is
     * first called with the old index and then with the new one. Example: position 0 and a tap on
     * row 1 call setPromotion with 0, store 1, then call it with 1. Re-tapping the same row makes
     * a single call.
     */
    void selectDish(int selected) {
        if (BasketModel.getInstance().getPromotion() != null && promotion.position != selected) {
            BasketModel.getInstance().setPromotion(promotion, getActivity(), promotion.position);
        }
        promotion.position = selected;
        BasketModel.getInstance().setPromotion(promotion, getActivity(), selected);
        
        if (getActivity() instanceof ActivityBasket){
            ((ActivityBasket) getActivity()).notifyChanged();
        }
    }

    /**
     * Runs on an AndroidAnnotations background thread, so the network call stays off the UI
     * thread; the result, even null, is handed to onPromoChecked.
     */
    @Background
    void promoCheck(String code){
        CheckPromocode checkPromocode = RequestManager.getInstance().checkPromocode(code, promotion.id);
        onPromoChecked(checkPromocode, code);
    }
    
    /**
     * Posted to the UI thread; it first hides the progress shown before promoCheck.
     */
    @UiThread
    void onPromoChecked(CheckPromocode checkPromocode, String code){
        Utils.hideProgress();
        if (checkPromocode != null){
            if (checkPromocode.success){
                // Records the accepted code so btn_conditions shows the already-entered notice
                // next time.
                Settings.setActionUse(String.valueOf(promotion.id));
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(null);
                builder.setMessage(R.string.enter_promo_success);
                builder.setPositiveButton(android.R.string.ok, null);
                builder.create().show();
            } else {
                // Only these two reasons produce a message; any other reason closes the progress
                // without a dialog.
                switch (checkPromocode.reason){
                    case "WRONG_PROMO_CODE":
                    case "PROMO_CODE_USED_ALREADY":
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(null);
                        builder.setMessage(R.string.enter_promo_error);
                        builder.setPositiveButton(android.R.string.ok, null);
                        builder.create().show();
                        break;   
                }
            }
        } else {
            // A null result is treated as a network failure; the dialog's negative button shows
            // progress again and retries with the same code.
            Utils.showNetworkErrorRetry(getActivity(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE){
                        Utils.showProgress(getActivity());
                        promoCheck(code);
                    }
                }
            });
        }
    }
}
