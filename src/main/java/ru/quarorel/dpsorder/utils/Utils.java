package ru.quarorel.dpsorder.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.quarorel.dpsorder.BaseDPSOrderActivity;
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
     * What getTextWithHighlighted turns into links.
     */
    public enum OPTIONS {
        LINK,
        EMAIL,
        HASHTAG
    }

    private static final Pattern HASHTAG = Pattern.compile("#[\\p{L}\\p{N}_]+");

    private static ProgressDialog progress;
    private static final List<DialogInterface> dialogs = new ArrayList<>();

    /**
     * One progress indicator for the whole app; it is shown only over an activity.
     */
    public static void showProgress(Context context) {
        if (progress != null && progress.isShowing()) {
            return;
        }
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            progress = new ProgressDialog(context);
            progress.setCancelable(false);
            progress.show();
        }
    }

    public static void hideProgress() {
        if (progress != null) {
            try {
                progress.dismiss();
            } catch (Exception e) {
                Logger.w(BaseDPSOrderActivity.GLOBAL_TAG, e);
            }
            progress = null;
        }
    }

    /**
     * Shows the dialog and keeps it, so dismissDialogs can close it.
     */
    static AlertDialog remember(AlertDialog.Builder builder) {
        AlertDialog dialog = builder.show();
        dialogs.add(dialog);
        return dialog;
    }

    public static void dismissDialogs() {
        for (DialogInterface dialog : dialogs) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                Logger.w(BaseDPSOrderActivity.GLOBAL_TAG, e);
            }
        }
        dialogs.clear();
    }

    /**
     * The positive button closes, the negative one retries.
     */
    public static void showNetworkErrorRetry(Context context, DialogInterface.OnClickListener listener) {
        remember(new AlertDialog.Builder(context)
                .setMessage(R.string.no_internet_message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(R.string.retry, listener));
    }

    /**
     * Links, e-mails and hashtags of the text as clickable spans; a hashtag opens its tag page.
     * Links and e-mails are added in one pass, since each pass by mask drops the links added before.
     */
    public static Spannable getTextWithHighlighted(Context context, String text, OPTIONS... options) {
        Spannable spannable = new SpannableString(text == null ? "" : text);
        int mask = 0;
        boolean hashtags = false;
        for (OPTIONS option : options) {
            switch (option) {
                case LINK:
                    mask |= Linkify.WEB_URLS;
                    break;
                case EMAIL:
                    mask |= Linkify.EMAIL_ADDRESSES;
                    break;
                case HASHTAG:
                    hashtags = true;
                    break;
            }
        }
        Linkify.addLinks(spannable, mask);
        if (hashtags) {
            Linkify.addLinks(spannable, HASHTAG, "https://www.instagram.com/explore/tags/", null,
                    new Linkify.TransformFilter() {
                        @Override
                        public String transformUrl(Matcher match, String url) {
                            return url.substring(1) + "/";
                        }
                    });
        }
        return spannable;
    }

    /**
     * Background of a long menu label: a rounded bar in the label's colour.
     */
    public static Drawable getLabelDrawable(Context context, String colorString) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.parseColor(colorString));
        drawable.setCornerRadius(context.getResources().getDisplayMetrics().density * 12);
        return drawable;
    }

    /**
     * After the system language changed, offers to start the app again from the splash screen.
     */
    public static void showLocaleChangedDialog(final Activity activity) {
        remember(new AlertDialog.Builder(activity)
                .setMessage(R.string.locale_changed)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent restart = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                        activity.finishAffinity();
                        activity.startActivity(restart.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null));
    }

    /**
     * Glide transformation: centre-crops the picture and rounds its corners by radius dp, inset by
     * margin dp.
     */
    public static class RoundedCornersTransform extends BitmapTransformation {
        private final float radius;
        private final float margin;

        public RoundedCornersTransform(Context context, int radius, int margin) {
            super(context);
            float density = context.getResources().getDisplayMetrics().density;
            this.radius = radius * density;
            this.margin = margin * density;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            Bitmap result = pool.get(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
            }
            float scale = Math.max((float) outWidth / toTransform.getWidth(), (float) outHeight / toTransform.getHeight());
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            android.graphics.Matrix matrix = new android.graphics.Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((outWidth - toTransform.getWidth() * scale) / 2, (outHeight - toTransform.getHeight() * scale) / 2);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
            new Canvas(result).drawRoundRect(new RectF(margin, margin, outWidth - margin, outHeight - margin), radius, radius, paint);
            return result;
        }

        @Override
        public String getId() {
            return "RoundedCornersTransform(" + radius + "," + margin + ")";
        }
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
                    if (!isBetween(now.toLocalTime(), condition.time_start, condition.time_end)) {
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
    private static boolean isBetween(LocalTime time, String start, String end) {
        LocalTime from = start == null || start.isEmpty() ? null : LocalTime.parse(start);
        LocalTime to = end == null || end.isEmpty() ? null : LocalTime.parse(end);
        if (from != null && to != null && to.isBefore(from)) {
            return !time.isBefore(from) || !time.isAfter(to);
        }
        return (from == null || !time.isBefore(from)) && (to == null || !time.isAfter(to));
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
                        BasketModel.getInstance().addHistoryOrder(order, (BaseDPSOrderActivity) context);
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }

    /**
     * Asks whether to put one dish of a past order, with its ingredients, variant and count, into
     * the basket again.
     */
    public static void showAddHistoryItemDialog(final BaseDPSOrderActivity activity,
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

    public static void dateError(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.utils_date_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The earliest time that can be chosen is now plus the city's minimum delivery time.
     */
    public static void tooEarlyDelivery(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.utils_too_early_delivery, Settings.getDeliveryTimeStart()))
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
        return isBetween(at.toLocalTime(), Settings.getOrderStart(), Settings.getOrderEnd());
    }

    public static void showInfoMessage(Context context, String text) {
        new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showNoDeliveryDefault(Context context) {
        showNoDeliveryByServer(context, context.getString(R.string.utils_no_delivery));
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

    public static final String[] LOCATION_PERMS = {android.Manifest.permission.ACCESS_FINE_LOCATION};

    /** The dialog of the running card update job; each poll of the job reuses it. */
    private static AlertDialog cardUpdateDialog;
    /** How many polls of the current card update job have shown cardUpdateDialog. */
    private static int countCardUpdateCall = 0;

    public static void showCardRegistrationDialog(Context context, String message,
                                                  DialogInterface.OnClickListener listener) {
        remember(new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener));
    }

    /**
     * Shown on every JOB_IN_PROCESS poll: the first call of a job opens the dialog, later ones only
     * change its text. resetCountCardUpdateCall closes it when the job ends.
     */
    public static void showProgressCardUpdateDialog(Context context, String message,
                                                    DialogInterface.OnCancelListener listener) {
        if (countCardUpdateCall == 0 || cardUpdateDialog == null) {
            cardUpdateDialog = remember(new AlertDialog.Builder(context)
                    .setMessage(message)
                    .setOnCancelListener(listener));
        } else {
            cardUpdateDialog.setMessage(message);
        }
        countCardUpdateCall++;
    }

    /**
     * The card update job has ended: its progress dialog is closed and the next job starts a new
     * one.
     */
    public static void resetCountCardUpdateCall() {
        countCardUpdateCall = 0;
        if (cardUpdateDialog != null) {
            try {
                cardUpdateDialog.dismiss();
            } catch (Exception e) {
                Logger.w(BaseDPSOrderActivity.GLOBAL_TAG, e);
            }
            cardUpdateDialog = null;
        }
    }

    public static void showCardBindingError(Context context, int messageId) {
        remember(new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setPositiveButton(android.R.string.ok, null));
    }

    /**
     * The card is bound. The dialog can't be cancelled, so the listener always runs.
     */
    public static void showDoneDialog(Context context, DialogInterface.OnClickListener listener) {
        remember(new AlertDialog.Builder(context)
                .setMessage(R.string.card_bind_done_dialog)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener));
    }

    /**
     * No attempts are left to confirm the binding. The dialog can't be cancelled, so the listener
     * always runs.
     */
    public static void showNoAttemptsDialog(Context context, DialogInterface.OnClickListener listener) {
        remember(new AlertDialog.Builder(context)
                .setMessage(R.string.card_bind_no_attempts_dialog)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, listener));
    }

    public static void hideKeyboard(android.app.Activity activity) {
        android.view.View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        android.view.inputmethod.InputMethodManager manager = (android.view.inputmethod.InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * May be called off the main thread (ActivityCuisine.login): the dialog is shown from the main
     * thread.
     */
    public static void showAnonymousSignInErrorDialog(final Context context, final String message) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                remember(new AlertDialog.Builder(context)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null));
            }
        });
    }

    public static boolean canAccessLocation(Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, LOCATION_PERMS[0])
                == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }
}
