package ru.quarorel.dpsorder;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.joda.time.DateTime;

import java.util.List;

import ru.quarorel.dpsorder.dialogs.DialogBanner_;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * Заставка: загружает города, рестораны, настройки, акции и меню, показывает баннер и открывает
 * главный экран.
 */
@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseDPSOrderActivity {

    @Extra
    boolean brandChange;

    @Extra
    Integer selectedCuisineId;

    @AfterViews
    void initActivity() {
        load();
    }

    /**
     * The saved lists the screens read later are filled here; the banners are asked for last.
     */
    @Background
    void load() {
        RequestManager requestManager = RequestManager.getInstance();
        requestManager.getCities();
        requestManager.getRestaurants();
        requestManager.getAppSettings();
        requestManager.getPromotionsForUser();
        List<MenuCategory> menu = requestManager.getMenu();
        if (menu == null || menu.isEmpty()) {
            onLoadFailed();
        } else {
            startActivityMain(requestManager.getBanner());
        }
    }

    /**
     * The positive button closes the app, the negative one loads again.
     */
    @UiThread
    void onLoadFailed() {
        Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    load();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Shows the push banner that wasn't shown yet, else the launch banner, when one is inside its
     * dates; otherwise, or with null banners, opens the main screen.
     */
    @UiThread
    public void startActivityMain(List<Banner> banners) {
        Banner banner = null;
        if (banners != null) {
            for (Banner b : banners) {
                if (b.show_type == 0 && !Settings.getBannerShown(String.valueOf(b.id) + b.image) && isCurrent(b)) {
                    banner = b;
                }
            }
            if (banner == null) {
                for (Banner b : banners) {
                    if (b.show_type == 1 && isCurrent(b)) {
                        banner = b;
                    }
                }
            }
        }
        if (banner != null) {
            DialogBanner_ dialogBanner = new DialogBanner_();
            dialogBanner.setCancelable(false);
            dialogBanner.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
            Bundle args = new Bundle();
            args.putSerializable(DialogBanner_.BANNER_ARG, banner);
            args.putSerializable(DialogBanner_.SELECTED_CUISINE_ID_ARG, selectedCuisineId);
            args.putInt(DialogBanner_.WIDTH_ARG, getResources().getDisplayMetrics().widthPixels);
            args.putInt(DialogBanner_.HEIGHT_ARG, getResources().getDisplayMetrics().heightPixels);
            dialogBanner.setArguments(args);
            dialogBanner.show(getSupportFragmentManager(), "");
            return;
        }
        ActivityMain_.intent(this).selectedCuisineId(selectedCuisineId).start();
        finish();
    }

    /**
     * A banner whose dates don't parse never applies.
     */
    private static boolean isCurrent(Banner banner) {
        try {
            return new DateTime(banner.date_start).isBeforeNow() && new DateTime(banner.date_stop).isAfterNow();
        } catch (Exception e) {
            return false;
        }
    }
}
