package ru.quarorel.dpsorder.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.quarorel.dpsorder.MainApplication_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.PromotionConditions;
import ru.quarorel.dpsorder.utils.comparators.HistoryDateComparator;

/**
 * Общие помощники: форматирование цен, проверка условий акций, история заказов и диалоги.
 */
public class Utils {

    public static final String BASKET_ITEM_ADD = "ru.quarorel.dpsorder.sushigo.BASKET_ITEM_ADD";

    /**
     * ALL checks the conditions of a promotion, BASKET the conditions under which the basket
     * warns about it (show_conditions).
     */
    public enum CheckAvailabilityLocation {
        ALL,
        BASKET
    }

    /**
     * Roubles with at most two decimals, a '.' separator and no grouping, so Double.parseDouble
     * reads it back: 0 gives "0", 350.0 gives "350", 49.5 gives "49.5".
     */
    public static String doubleToFormattedString(double value) {
        BigDecimal rounded = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP);
        if (rounded.signum() == 0) {
            return "0";
        }
        return rounded.stripTrailingZeros().toPlainString();
    }

    /**
     * A promotion is available when every one of its conditions holds now: the basket sum without
     * the promotion dish reaches min_sum (kopecks), today is one of days and the time is between
     * time_start and time_end, or the basket holds promo_quantity (at least one) of item_option.
     */
    public static boolean isAvailable(Promotion promotion, CheckAvailabilityLocation location) {
        List<PromotionConditions> conditions = location == CheckAvailabilityLocation.BASKET
                ? promotion.show_conditions : promotion.conditions;
        if (conditions == null) {
            return true;
        }
        BasketModel basket = BasketModel.getInstance();
        DateTime now = DateTime.now();
        for (PromotionConditions condition : conditions) {
            switch (condition.type) {
                case PromotionConditions.TYPE_AMOUNT:
                    if (basket.getSumDoubleWithoutAction() < condition.min_sum / 100.0) {
                        return false;
                    }
                    break;
                case PromotionConditions.TYPE_TIME:
                    if (condition.days != null && !condition.days.isEmpty()
                            && !condition.days.contains(now.getDayOfWeek())) {
                        return false;
                    }
                    if (!isNowBetween(now.toLocalTime(), condition.time_start, condition.time_end)) {
                        return false;
                    }
                    break;
                case PromotionConditions.TYPE_DISH:
                    if (!basket.hasItem(condition.item_option, Math.max(1, condition.promo_quantity))) {
                        return false;
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * An end before the start means the period runs past midnight; a missing bound is open.
     */
    private static boolean isNowBetween(LocalTime now, String start, String end) {
        LocalTime from = start == null || start.isEmpty() ? null : LocalTime.parse(start);
        LocalTime to = end == null || end.isEmpty() ? null : LocalTime.parse(end);
        if (from != null && to != null && to.isBefore(from)) {
            return !now.isBefore(from) || !now.isAfter(to);
        }
        return (from == null || !now.isBefore(from)) && (to == null || !now.isAfter(to));
    }

    /**
     * The orders of the server (when there is one) and, after them, the locally stored orders the
     * server doesn't know, newest first.
     */
    public static List<HistoryModel> fetchLocalHistory(List<HistoryModel> remote, boolean hasRemote) {
        List<HistoryModel> result = new ArrayList<>();
        if (hasRemote && remote != null) {
            result.addAll(remote);
        }
        result.addAll(Settings.getLocalHistory(result));
        Collections.sort(result, new HistoryDateComparator());
        return result;
    }

    public static List<HistoryModel> fetchLocalHistory() {
        return fetchLocalHistory(new ArrayList<HistoryModel>(), false);
    }

    public static boolean isNetworkOnline() {
        ConnectivityManager manager = (ConnectivityManager) MainApplication_.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void basketItemAdd() {
        Context context = MainApplication_.getInstance().getApplicationContext();
        context.sendBroadcast(new Intent(BASKET_ITEM_ADD).setPackage(context.getPackageName()));
    }

    public static void showPromoAdd(Context context, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.action_replace)
                .setPositiveButton(R.string.yes, listener)
                .setNegativeButton(R.string.no, null)
                .show();
    }

    // --- d
    // Imports stay as they are (the lead merges each area's block), so the classes not imported
    // above are written with their packages.

    /**
     * Asks whether to put every dish of a past order into the basket again. The context is the
     * history list's host activity.
     */
    public static void showAddHistoryOrderDialog(final Context context, final HistoryModel order) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.history_add_order_question)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BasketModel.getInstance().addHistoryOrder(order, (ru.quarorel.dpsorder.BaseDPSOrderActivity) context);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Asks whether to put one dish of a past order, with its ingredients, variant and count, into
     * the basket again.
     */
    public static void showAddHistoryItemDialog(final ru.quarorel.dpsorder.BaseDPSOrderActivity activity,
                                                final HistoryModel order,
                                                final ru.quarorel.dpsorder.server.model.HistoryItem item) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.history_add_item_question, item.item_option.parent_name))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BasketModel.getInstance().addHistoryOrder(order, item, activity);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * A push says the order is completed: offers to rate it on the feedback screen.
     */
    public static void showRate(final Context context, int orderId) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.rate_order_message, orderId))
                .setPositiveButton(R.string.rate_order_rate, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ru.quarorel.dpsorder.ActivityFeedback_.intent(context).start();
                    }
                })
                .setNegativeButton(R.string.rate_order_later, null)
                .show();
    }

    /**
     * A push reports the order's new status (dialogType): 1 confirmed, 2 in delivery, 3
     * completed; any other value gets a plain "the status has changed".
     */
    public static void showFeedbackDialog(Context context, int dialogType, DialogInterface.OnClickListener listener) {
        int message;
        switch (dialogType) {
            case HistoryModel.STATUS_CONFIRMED:
                message = R.string.order_status_confirmed_message;
                break;
            case HistoryModel.STATUS_IN_DELIVERY:
                message = R.string.order_status_in_delivery_message;
                break;
            case HistoryModel.STATUS_COMPLETED:
                message = R.string.order_status_completed_message;
                break;
            default:
                message = R.string.order_status_changed_message;
                break;
        }
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * Asks to rate a restaurant's service (DialogFeedbackService). The context is the resumed
     * activity, which is always an AppCompat one.
     */
    public static void showServiceDialog(Context context, String restaurantName, int restaurantNumber) {
        ru.quarorel.dpsorder.dialogs.DialogFeedbackService dialog = ru.quarorel.dpsorder.dialogs.DialogFeedbackService_.builder()
                .restaurant_name(restaurantName)
                .restaurant_number(restaurantNumber)
                .build();
        dialog.setStyle(androidx.fragment.app.DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
        dialog.show(((androidx.fragment.app.FragmentActivity) context).getSupportFragmentManager(), "feedback_service");
    }

    public static void showRequiredFieldsToast(Context context) {
        android.widget.Toast.makeText(context, R.string.required_fields_toast, android.widget.Toast.LENGTH_SHORT).show();
    }

    public static void showNoMapApplicationDialog(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.no_map_application)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Opens the app's page in the store app, or in the browser when there is no store app.
     */
    public static void goToStore(androidx.fragment.app.Fragment fragment) {
        String packageName = fragment.requireContext().getPackageName();
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                    android.net.Uri.parse("market://details?id=" + packageName)));
        } catch (android.content.ActivityNotFoundException e) {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW,
                    android.net.Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }
}
