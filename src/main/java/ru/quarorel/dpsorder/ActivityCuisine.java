/*
 * Lists cuisines from local storage and, once one is picked, opens the main screen, a banner
 * dialog or the splash screen. Setup after the views are bound matches the promo_action extra
 * against saved actions and events, handles order or restaurant extras from a push, and signs in
 * on a background thread, anonymously when no API key is stored. A pick fetches banners in the
 * background, and startActivityMain then chooses the next screen on the UI thread from the
 * selectedCuisine and promotion fields set earlier. When opened from the main screen by back, a
 * pick instead returns the cuisine id as a result. The guest card button either sends the user to
 * sign in or refreshes the account and opens the card screen that fits it.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import ru.quarorel.dpsorder.adapters.AdapterCuisine;
import ru.quarorel.dpsorder.dialogs.DialogBanner_;
import ru.quarorel.dpsorder.model.Cuisine;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AccountResponse;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.OverScrollListView;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@SuppressLint("Registered")
@EActivity(R.layout.activity_cuisine)
public class ActivityCuisine extends BaseDPSOrderActivity {

    /**
     * Result code set when back is pressed twice within two seconds, so the caller can exit as
     * well.
     */
    public static final int EXIT = 124;

    /**
     * Extra key that carries the chosen cuisine id back to the caller when fromMainByBack is set.
     */
    public static final String EXTRA_CHANGE_CUISINE = "EXTRA_CHANGE_CUISINE";

    @ViewById
    ImageView splash;

    @ViewById
    View mainLayout;

    @ViewById
    OverScrollListView list;

    @ViewById
    ImageView back;

    @ViewById(R.id.brand_header_logo)
    ImageView brandHeaderLogo;

    @ViewById
    Button guest_card;

    AdapterCuisine adapter;

    /**
     * Set by list and onBrandEventActionClick. While it is null, startActivityMain falls back to
     * the first adapter item.
     */
    Cuisine selectedCuisine = null;

    @Extra("promo_action")
    String promoAction;

    @Extra
    String order;

    @Extra
    String status;

    @Extra("restaurant_name")
    String restaurantName;

    @Extra("restaurant_number")
    String restaurantNumber;

    /**
     * Saved action or event whose id equals promo_action. When it is set, startActivityMain skips
     * banners and opens the main screen directly.
     */
    Promotion promotion;

    /**
     * True when no brand is stored or the screen was opened from the splash or main screen. In
     * that case startActivityMain opens the splash screen instead of only finishing.
     */
    private boolean isNeedSplashLoad;

    @Extra
    boolean fromSplash;

    @Extra
    boolean fromMainByBack;

    /**
     * Time in milliseconds of the last back press. It is static, so the two-press exit window
     * carries over between instances of this screen.
     */
    private static long backPressed;

    /**
     * Request code checked in onActivityResult.
     */
    int REGISTER = 1;

    public boolean isFromSplash() {
        return fromSplash;
    }

    public boolean isFromMainByBack() {
        return fromMainByBack;
    }

    public boolean isNeedSplashLoad() {
        return isNeedSplashLoad;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.BrandTheme_Dark);
    }

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Location permission is requested at runtime only on API 23 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean canAccessLocation = Utils.canAccessLocation(this);
            if (!canAccessLocation) {
                requestPermissions(Utils.LOCATION_PERMS, 1337);
            }
        }

        splash.setVisibility(View.GONE);
        back.setVisibility(fromMainByBack ? View.VISIBLE : View.GONE);
        // Actions come before events in the merged list, and the first promotion whose id equals
        // promo_action wins. A promo_action that is not a number logs an exception for each saved
        // promotion and leaves promotion null. For example, promo_action "15" matches a saved
        // event with id 15 if no action has that id.
        List<Promotion> promotions = new ArrayList<>();
        promotions.addAll(RequestManager.getInstance().getSavedActions());
        promotions.addAll(RequestManager.getInstance().getSavedEvents());
        for (Promotion savedPromotion : promotions) {
            // With no promo_action, every iteration is skipped and promotion stays null.
            if (promoAction == null) {
                continue;
            }
            try {
                int id = Integer.parseInt(promoAction);
                if (savedPromotion.id == id) {
                    promotion = savedPromotion;
                    break;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        adapter = new AdapterCuisine(this);
        // The cuisines are read from local Realm storage, not from the server.
        adapter.addAll(RealmManager.getInstance().getCuisines());
        list.setAdapter(adapter);
        // checkRateDialog is posted to the UI thread and login runs in the background, so neither
        // of them blocks setup.
        checkRateDialog();
        login();

        // With a matched promotion, the next screen opens without waiting for a tap. srcAction is
        // -1, so neither actions nor events are expanded.
        if (promotion != null) {
            isNeedSplashLoad = Settings.getBrand() == null || fromSplash || fromMainByBack;
            loadBanner(isNeedSplashLoad, -1);
        }

        // Without the guest card feature, the button is hidden and the logo loses its end
        // alignment. With it, the logo is pinned to the end and the button label is refreshed.
        if (!BuildConfig.GUEST_CARD) {
            guest_card.setVisibility(View.GONE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) brandHeaderLogo.getLayoutParams();
            lp.removeRule(RelativeLayout.ALIGN_PARENT_END);
            brandHeaderLogo.setLayoutParams(lp);
        } else {
            guest_card.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) brandHeaderLogo.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_END);
            brandHeaderLogo.setLayoutParams(lp);
            cardBalanceCheck();
        }
    }

    /**
     * Handles push extras: either an order id with a status, or a restaurant name with a number.
     * Each pair is removed after use so the screen does not act on it a second time. A value that
     * is not a number throws before the removal and leaves the extras in place.
     */
    @UiThread
    void checkRateDialog() {
        if (order != null && status != null) {
            try {
                int order_id = Integer.parseInt(order);
                int order_status = Integer.parseInt(status);
                // A confirmed or delivering order opens its history details and a completed one
                // shows the rating dialog. Any other status does nothing, but the extras are still
                // removed.
                switch (order_status) {
                    case HistoryModel.STATUS_CONFIRMED:
                    case HistoryModel.STATUS_IN_DELIVERY:
                        showOrderByPush(order_id);
                        break;
                    case HistoryModel.STATUS_COMPLETED:
                        Utils.showRate(this, order_id);
                        break;
                }
                getIntent().removeExtra(ActivityCuisine_.ORDER_EXTRA);
                getIntent().removeExtra(ActivityCuisine_.STATUS_EXTRA);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else if (restaurantNumber != null && restaurantName != null) {
            try {
                Utils.showServiceDialog(this, restaurantName, Integer.parseInt(restaurantNumber));
                getIntent().removeExtra(ActivityCuisine_.RESTAURANT_NAME_EXTRA);
                getIntent().removeExtra(ActivityCuisine_.RESTAURANT_NUMBER_EXTRA);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Background
    void showOrderByPush(int orderId) {
        onGetHistory(orderId, RequestManager.getInstance().getHistory());
    }

    /**
     * Opens the details of the first history entry whose id matches. If no entry matches, nothing
     * happens.
     */
    @UiThread
    void onGetHistory(int orderId, List<HistoryModel> history) {
        for (HistoryModel item : history) {
            if (item.id == orderId) {
                ActivityHistoryDetails_
                        .intent(ActivityCuisine.this)
                        .item(item).start();
                break;
            }
        }
    }

    @Click(R.id.back)
    void backToMenu() {
        finish();
    }

    /**
     * Refreshes the guest card label each time the screen comes back, so a sign-in done on another
     * screen is reflected.
     */
    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.BRAND_LIST_PAGE);
        cardBalanceCheck();
    }

    /**
     * A position exactly one past the adapter's item count is ignored; for example, with 5
     * cuisines, position 6 returns early.
     */
    @ItemClick
    void list(int position) {
        if (position - 1 == adapter.getCount()) {
            return;
        }
        selectedCuisine = adapter.getItem(position);
        // When opened from the main screen by back, the cuisine id is returned as the result.
        // Otherwise banners are loaded and startActivityMain picks the next screen.
        if (fromMainByBack) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_CHANGE_CUISINE, selectedCuisine.getId());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            isNeedSplashLoad = Settings.getBrand() == null || fromSplash || fromMainByBack;
            Utils.showProgress(this);
            loadBanner(isNeedSplashLoad, -1);
        }
    }

    /**
     * The label reads "my card" only when a stored, non-anonymous account has a non-empty bonus
     * account. Every other case shows the guest card label.
     */
    void cardBalanceCheck() {
        if (guest_card != null) {
            Account account = Settings.getAccount();
            if (account == null || Settings.isAnonymous() || account.bonus_account == null || account.bonus_account.isEmpty()) {
                guest_card.setText(R.string.card_of_guest);
            } else {
                guest_card.setText(R.string.my_card);
            }
        }
    }

    /**
     * The request blocks, so it runs off the UI thread using the stored API key, and the result
     * goes to onGetUpdateAccount.
     */
    @Background
    void updateAccountForStartCards() {
        onGetUpdateAccount(RequestManager.getInstance().getAccount(Settings.getApiKey()));
    }

    /**
     * A successful account is saved and then routed by accountCheck. A null account, which is also
     * what callers pass when offline, or an unsuccessful one shows a retry dialog; its negative
     * button shows progress and tries again.
     */
    @UiThread
    void onGetUpdateAccount(Account account) {
        Utils.hideProgress();
        if (account != null && account.success) {
            Settings.setAccount(account);
            accountCheck(account);
        } else {
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        Utils.showProgress(ActivityCuisine.this);
                        updateAccountForStartCards();
                    }
                }
            });
        }
    }

    void accountCheck(Account account) {
        if (account != null) {
            // A successful account with no or an empty bonus account opens the no-card screen,
            // and anything else opens my card.
            if (account.success && (account.bonus_account == null || account.bonus_account.isEmpty())) {
                ActivityNoCard_
                        .intent(this)
                        .start();
            } else {
                ActivityMyCard_
                        .intent(this)
                        .start();
            }
        }
    }

    /**
     * For example, a press at 10000 ms only shows the toast, and a press at 11500 ms is within
     * 2000 ms, so the screen finishes with EXIT. The time is updated on every press, so a later
     * slow press starts a new window.
     */
    @Override
    public void onBackPressed() {
        if (backPressed + 2000 > System.currentTimeMillis()) {
            setResult(EXIT);
            finish();
        } else {
            Toast.makeText(this, R.string.click_for_exit, Toast.LENGTH_SHORT).show();
        }
        backPressed = System.currentTimeMillis();
    }

    @OptionsItem(android.R.id.home)
    void home() {
        onBackPressed();
    }

    /**
     * The banner request blocks, so it runs off the UI thread. srcAction is passed through
     * unchanged: 1 expands actions, 2 shows events and -1 does neither.
     */
    @Background
    void loadBanner(boolean isNeedSplashLoad, final int srcAction) {
        startActivityMain(RequestManager.getInstance().getBanner(), isNeedSplashLoad, srcAction);
    }

    /**
     * Checks in this order: a matched promotion, then an unseen push banner, then a launch banner,
     * then either the splash screen or a plain finish. Each of the first three returns early.
     */
    @UiThread
    public void startActivityMain(List<Banner> banners, boolean isNeedSplashLoad, int srcAction) {
        Utils.hideProgress();
        boolean isShowActions = srcAction == 1;
        boolean isShowEvents = srcAction == 2;
        // Uses the picked cuisine, otherwise the first adapter item, and null when the adapter is
        // empty.
        Integer selectedCuisineId;
        if (selectedCuisine != null) {
            selectedCuisineId = selectedCuisine.getId();
        } else if (adapter != null && !adapter.isEmpty() && adapter.getItem(0) != null) {
            selectedCuisineId = adapter.getItem(0).getId();
        } else {
            selectedCuisineId = null;
        }

        // A matched promotion skips banners entirely and opens main directly. Events and news count
        // as events.
        if (promotion != null) {
            ActivityMain_.intent(this)
                    .promo_action(promotion.id)
                    .event(promotion.type == Promotion.EVENT || promotion.type == Promotion.NEWS)
                    .expand_action(isShowActions)
                    .show_events(isShowEvents)
                    .selectedCuisineId(selectedCuisineId)
                    .start();
            finish();
            return;
        }
        // In both banner loops, the last banner in list order that qualifies wins.
        if (banners != null) {
            Banner bannerPush = null;
            Banner bannerLaunch = null;
            for (int i = 0; i < banners.size(); i++) {
                Banner b = banners.get(i);
                // A push banner (show_type 0) qualifies only if it is not already marked shown
                // under the key of its id followed by its image, and the current time lies
                // strictly between its start and stop dates. For example, id 7 with image "a.png"
                // is checked under "7a.png". A date that fails to parse logs the error and skips
                // the banner.
                if (!Settings.getBannerShown(String.valueOf(b.id) + b.image) && b.show_type == 0) {
                    try {
                        DateTime dateStart = new DateTime(b.date_start);
                        DateTime dateStop = new DateTime(b.date_stop);
                        if (dateStart.isBefore(DateTime.now()) && dateStop.isAfter(DateTime.now())) {
                            bannerPush = b;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The dialog cannot be cancelled and gets the banner, the cuisine id and the main
            // layout's width and height. If showing it throws, the progress is hidden and the
            // method runs again with null banners, which goes straight to the splash-or-finish
            // step.
            if (bannerPush != null) {
                Utils.showProgress(this);
                DialogBanner_ dialogBanner = new DialogBanner_();
                dialogBanner.setCancelable(false);
                dialogBanner.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
                Bundle args = new Bundle();
                args.putSerializable(DialogBanner_.BANNER_ARG, bannerPush);
                args.putSerializable(DialogBanner_.SELECTED_CUISINE_ID_ARG, selectedCuisineId);
                args.putSerializable(DialogBanner_.WIDTH_ARG, mainLayout.getWidth());
                args.putSerializable(DialogBanner_.HEIGHT_ARG, mainLayout.getHeight());
                dialogBanner.setArguments(args);
                try {
                    dialogBanner.show(getSupportFragmentManager(), "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Utils.hideProgress();
                    startActivityMain(null, isNeedSplashLoad, srcAction);
                    return;
                }
                return;
            }
            // Reached only when no push banner qualified. Launch banners (show_type 1) ignore the
            // shown flag and only need to be within their date window.
            for (int i = 0; i < banners.size(); i++) {
                Banner b = banners.get(i);
                if (b.show_type == 1) {
                    try {
                        DateTime dateStart = new DateTime(b.date_start);
                        DateTime dateStop = new DateTime(b.date_stop);
                        if (dateStart.isBefore(DateTime.now()) && dateStop.isAfter(DateTime.now())) {
                            bannerLaunch = b;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (bannerLaunch != null) {
                Utils.showProgress(this);
                DialogBanner_ dialogBanner = new DialogBanner_();
                dialogBanner.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
                Bundle args = new Bundle();
                dialogBanner.setCancelable(false);
                args.putSerializable(DialogBanner_.BANNER_ARG, bannerLaunch);
                args.putSerializable(DialogBanner_.SELECTED_CUISINE_ID_ARG, selectedCuisineId);
                args.putSerializable(DialogBanner_.WIDTH_ARG, mainLayout.getWidth());
                args.putSerializable(DialogBanner_.HEIGHT_ARG, mainLayout.getHeight());
                dialogBanner.setArguments(args);
                try {
                    dialogBanner.show(getSupportFragmentManager(), "");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    Utils.hideProgress();
                    startActivityMain(null, isNeedSplashLoad, srcAction);
                    return;
                }
                return;
            }
        }

        // Opens the splash screen in brand-change mode with the current intent's extras under
        // request code 1. Otherwise the caller gets RESULT_OK.
        if (isNeedSplashLoad) {
            SplashActivity_.intent(this)
                    .brandChange(true)
                    .selectedCuisineId(selectedCuisine.getId())
                    .extras(getIntent())
                    .startForResult(1);
            finish();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * With no stored key, signs in anonymously and saves the key before getAccount reads it back,
     * then marks the session anonymous and loads promotions and the account. A null response does
     * nothing, and an unsuccessful one shows an error dialog. With a stored key, a successful
     * account fetch records the login, saves the account and loads promotions.
     */
    @Background
    void login() {
        if (TextUtils.isEmpty(Settings.getApiKey())) {
            AccountResponse response = RequestManager.getInstance().signInAsAnonym();
            if (response != null) {
                if (response.success) {
                    // The API key is reported here, while the other branch reports the account id.
                    userLoggedIn(response.api_key);
                    Settings.setApiKey(response.api_key);
                    Settings.setAnonymous(true);
                    RequestManager.getInstance().getPromotionsForUser();
                    Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
                    if (account != null && account.success) {
                        Settings.setAccount(account);
                    }
                } else {
                    Utils.showAnonymousSignInErrorDialog(this, getString(R.string.anonymous_error));
                }
            }
        } else {
            Account account = RequestManager.getInstance().getAccount(Settings.getApiKey());
            if (account != null && account.success) {
                userLoggedIn(String.valueOf(account.id));
                Settings.setAccount(account);
                RequestManager.getInstance().getPromotionsForUser();
            }
        }
    }

    /**
     * Uses the same position guard as list. srcAction 2 opens the main screen with events shown
     * and skips banners; any other value goes through loadBanner.
     */
    public void onBrandEventActionClick(int position, int srcAction) {
        if (position - 1 == adapter.getCount()) {
            return;
        }
        selectedCuisine = adapter.getItem(position);
        isNeedSplashLoad = Settings.getBrand() == null || fromSplash || fromMainByBack;
        Utils.showProgress(this);
        if (srcAction == 2) {
            ActivityMain_.intent(this).expand_action(false).show_events(true).start();
            finish();
        } else {
            loadBanner(isNeedSplashLoad, srcAction);
        }
    }

    /**
     * Handles only REGISTER with RESULT_OK. With no account or an anonymous one, the enter screen
     * opens. Otherwise the account is refreshed when online, or the retry dialog shows when
     * offline.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REGISTER && resultCode == RESULT_OK) {
            if (Settings.getAccount() == null || Settings.isAnonymous()) {
                ActivityEnter_.intent(this).start();
            } else {
                if (Utils.isNetworkOnline()) {
                    Utils.showProgress(this);
                    updateAccountForStartCards();
                } else {
                    onGetUpdateAccount(null);
                }
            }
        }
    }

    /**
     * Follows the same routing as onActivityResult, except that the enter screen is opened with
     * from_brand set.
     */
    @Click(R.id.guest_card)
    void clickGuestCard() {
        if (Settings.getAccount() == null || Settings.isAnonymous()) {
            ActivityEnter_
                    .intent(this)
                    .from_brand(true)
                    .start();
        } else {
            if (Utils.isNetworkOnline()) {
                Utils.showProgress(this);
                updateAccountForStartCards();
            } else {
                onGetUpdateAccount(null);
            }
        }
    }
}
