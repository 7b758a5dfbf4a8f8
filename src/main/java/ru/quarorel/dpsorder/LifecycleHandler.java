/*
 * Attaches broadcast receivers to activities as they move through their lifecycle. On resume, each
 * activity except the splash registers app-only receivers for promotion pushes and the three
 * feedback actions, and most also register the unauthorized action, which finishes the activity
 * and restarts the splash screen. Feedback receivers are removed on pause, so only the foreground
 * activity shows dialogs; exit and promotion receivers are removed on destroy. Every activity gets
 * a locale receiver at creation that sets a flag; the next resume shows a dialog. Each resume with
 * no saved menu broadcasts the unauthorized action, which sends the user back to the splash.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.quarorel.dpsorder.fragments.FragmentHistory;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * Глобальный обработчик для всех активити.
 */
class LifecycleHandler implements Application.ActivityLifecycleCallbacks {

    /**
     * The activities that hold the promotion receiver. Static and exposed through
     * isPromotionReceiverRegistered, so other classes can tell whether some non-splash activity
     * currently holds it.
     */
    private static final Set<Activity> promotionReceiverHolders = new HashSet<>();
    /**
     * Set by localeChangedReceiver and cleared on the next resume of any activity, once the dialog
     * has been shown.
     */
    private boolean shouldRestartApp = false;

    /**
     * Registered on each eligible activity, so one broadcast finishes every holder. The context is
     * the activity it was registered on, which makes the cast valid.
     */
    private BroadcastReceiver exitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ((Activity) context).finish();

            SplashActivity_.intent(context).flags(Intent.FLAG_ACTIVITY_NEW_TASK).start();
        }
    };

    private BroadcastReceiver promotionPushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra gives -1. Only ActivityMain acts on the push.
            int promotionId = intent.getIntExtra("promo_action",-1);

            if (context instanceof ActivityMain) {
                ((ActivityMain) context).setPromoAction(promotionId);
                ((ActivityMain) context).expandAction();
            }
        }
    };

    private BroadcastReceiver feedbackDoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // A missing extra gives -1. The order is then marked completed in any history view
            // that is open.
            int id = intent.getIntExtra("id", -1);
            Utils.showRate(context, id);
            updateOrderStatus(context, HistoryModel.STATUS_COMPLETED);
        }
    };

    private BroadcastReceiver feedbackOrderReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog type is also passed to updateOrderStatus as the order status.
            int dialogType = intent.getIntExtra("dialogType", -1);

            Utils.showFeedbackDialog(context, dialogType, null);
            updateOrderStatus(context, dialogType);
        }
    };

    private BroadcastReceiver feedbackServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String restaurantName = intent.getStringExtra("restaurant_name");
            int restaurantNumber = intent.getIntExtra("restaurant_number", -1);
            Utils.showServiceDialog(context, restaurantName, restaurantNumber);
        }
    };

    private BroadcastReceiver localeChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            shouldRestartApp = true;
        }
    };

    public static boolean isPromotionReceiverRegistered() {
        return !promotionReceiverHolders.isEmpty();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The same receiver object is registered on every activity and removed in
        // onActivityDestroyed.
        activity.registerReceiver(localeChangedReceiver, new IntentFilter(Intent.ACTION_LOCALE_CHANGED));
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        // unregisterReceiver throws IllegalArgumentException for a receiver that was never
        // registered on that activity. The catch absorbs that, including for activities that the
        // resume rules skipped.
        try {
            if (activity instanceof SplashActivity
                    || activity instanceof ActivityBrand
                    || activity instanceof ActivityBrandOldDesign
                    || activity instanceof ActivityCuisine
                    || activity instanceof ActivityMain
                    ) {
                // do nothing
            } else {
                activity.unregisterReceiver(exitReceiver);
            }
        } catch (Exception e) {
        }

        try {
            if (activity instanceof SplashActivity) {
                // do nothing
            } else {
                activity.unregisterReceiver(promotionPushReceiver);
                // Keeps isPromotionReceiverRegistered in step: the set empties once every holder
                // is destroyed.
                promotionReceiverHolders.remove(activity);
            }
        } catch (Exception e) {
        }

        // Left outside a try, because onActivityCreated registered this receiver on every
        // activity.
        activity.unregisterReceiver(localeChangedReceiver);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

        try {
            if (activity instanceof SplashActivity
                || activity instanceof ActivityBrand
                || activity instanceof ActivityBrandOldDesign
                || activity instanceof ActivityCuisine
                || activity instanceof ActivityCity
                || activity instanceof ActivityMain
            ) {
                // do nothing
            } else {
                registerAppReceiver(activity, exitReceiver, "ru.quarorel.dpsorder.sushigo.UNAUTHORIZED");
            }
        } catch (Exception e) {
        }

        try {
            if (activity instanceof SplashActivity) {
                // do nothing
            } else {
                registerAppReceiver(activity, promotionPushReceiver, "ru.quarorel.dpsorder.sushigo.PROMOTION_INTENT");
                // A set, so repeated resumes of the same activity do not add duplicates.
                promotionReceiverHolders.add(activity);
            }
        } catch (Exception e) {
        }

        try {
            if (activity instanceof SplashActivity) {
                // do nothing
            } else {
                // Registered on each resume and removed in onActivityPaused, so feedback dialogs
                // appear only over the activity in the foreground.
                registerAppReceiver(activity, feedbackDoneReceiver, "ru.quarorel.dpsorder.sushigo.FEEDBACK.DONE");
                registerAppReceiver(activity, feedbackOrderReceiver, "ru.quarorel.dpsorder.sushigo.FEEDBACK.ORDER");
                registerAppReceiver(activity, feedbackServiceReceiver, "ru.quarorel.dpsorder.sushigo.FEEDBACK.SERVICE");
            }
        } catch (Exception e) {

        }

        List<MenuCategory> categories = RequestManager.getInstance().getSavedMenu();

        // With the flags shown in BuildConfig, MULTIBRAND is false and DELIVERY is true, so the
        // else branch runs and any resume with an empty menu sends the user back. The brand check
        // applies only to multibrand or no-delivery builds.
        if (categories == null || categories.isEmpty()) {
            if (BuildConfig.MULTIBRAND || !BuildConfig.DELIVERY) {
                if (Settings.getBrand() != null && Settings.getBrand().with_delivery) {
                    Intent intent = new Intent("ru.quarorel.dpsorder.sushigo.UNAUTHORIZED");
                    // Sent through the application context. Receivers registered as not exported
                    // still get it, because the broadcast comes from this app.
                    MainApplication_.getInstance().getApplicationContext().sendBroadcast(intent);
                }
            } else {
                Intent intent = new Intent("ru.quarorel.dpsorder.sushigo.UNAUTHORIZED");
                MainApplication_.getInstance().getApplicationContext().sendBroadcast(intent);
            }
        }

        if (shouldRestartApp) {
            Utils.showLocaleChangedDialog(activity);
            // Reset right after the dialog, so one locale change shows it only once.
            shouldRestartApp = false;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            if (activity instanceof SplashActivity) {
                // do nothing
            } else {
                activity.unregisterReceiver(feedbackDoneReceiver);
                activity.unregisterReceiver(feedbackOrderReceiver);
                activity.unregisterReceiver(feedbackServiceReceiver);
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    private static void registerAppReceiver(Activity activity, BroadcastReceiver receiver, String action) {
        // RECEIVER_NOT_EXPORTED limits these receivers to broadcasts sent from inside this app.
        ContextCompat.registerReceiver(activity, receiver, new IntentFilter(action), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Refreshes the history list if ActivityMain is showing FragmentHistory, or passes the status
     * to an open order-details screen. Other contexts are ignored.
     */
    private void updateOrderStatus(Context context, int status) {

        if (context instanceof ActivityMain) {
            Fragment fragment = ((ActivityMain)context).getCurrentFragment();

            if (fragment instanceof FragmentHistory) {
                ((FragmentHistory)fragment).refreshHistory();
            }
        }

        if (context instanceof ActivityHistoryDetails) {
            ((ActivityHistoryDetails)context).updateStatus(status);
        }
    }
}
