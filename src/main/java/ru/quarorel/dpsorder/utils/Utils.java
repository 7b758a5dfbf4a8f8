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

    // --- b

    public static void dateError(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.b_utils_date_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The earliest time that can be chosen is now plus the city's minimum delivery time.
     */
    public static void tooEarlyDelivery(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.b_utils_too_early_delivery, Settings.getDeliveryTimeStart()))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Whether an order for this time (null: now) falls within the city's order hours,
     * Settings.getOrderStart() to getOrderEnd() as "HH:mm". An end before the start runs past
     * midnight; missing hours don't limit.
     */
    public static boolean canOrder(DateTime time) {
        DateTime at = time == null ? DateTime.now() : time;
        return isNowBetween(at.toLocalTime(), Settings.getOrderStart(), Settings.getOrderEnd());
    }

    public static void showInfoMessage(Context context, String text) {
        new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showNoDeliveryDefault(Context context) {
        showNoDeliveryByServer(context, context.getString(R.string.b_utils_no_delivery));
    }

    public static void showNoDeliveryByServer(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static android.graphics.Typeface getFont(Context context, @androidx.annotation.FontRes int font) {
        return androidx.core.content.res.ResourcesCompat.getFont(context, font);
    }

    /**
     * An address is only in the local Realm when there is no account to keep it on the server,
     * or when it was saved locally and the server doesn't have it yet: such addresses get
     * negative ids (ActivityAdressee), server ids are positive.
     */
    public static boolean isAddressLocal(Context context, int addressId) {
        return addressId < 0 || Settings.getAccount() == null;
    }
}
