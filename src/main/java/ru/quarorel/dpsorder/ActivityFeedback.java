/*
 * Collects a service rating, a kitchen rating and optional text, either for a delivery order or
 * for a pickup restaurant, and submits them to the server. Two radio rows switch which case layout
 * is visible. That visibility later decides whether the Rating carries an order id (type 2) or a
 * restaurant id (type 1). The order and the restaurant are picked in child activities, whose
 * results arrive through onActivityResult into orderId and restId. Submission runs as a background
 * send followed by a UI-thread handler; a failed send probes connectivity and offers a retry that
 * reruns buttonApply from the start.
 */
package ru.quarorel.dpsorder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.Rating;
import ru.quarorel.dpsorder.server.model.RatingResponse;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * Views are bound by field name; orderId, restId and the two rating ints are the state that
 * buttonApply reads when it builds the Rating.
 */
@EActivity(R.layout.feedback_layout)
public class ActivityFeedback extends BaseDPSOrderActivity {

    @ViewById
    TextView delivery_text, self_carry_text, order, restaurants, rate_text_service, rate_text_kitchen;
    @ViewById
    ImageView delivery, self_carry;
    @ViewById
    View care_la, deliveryLayout;
    @ViewById
    LinearLayout self_carry_case, delivery_case, ratingKitchenLayout;
    @ViewById(R.id.choose_restaurant)
    TextView chooseRestaurantTitle;

    @ViewById
    RatingBar ratingService, ratingKitchen;
    @ViewById
    EditText rate_edit_text;
    @ViewById
    Button buttonApply;
    /**
     * Both stay 0 until a picker returns; a picker result without the extra gives -1, and restId
     * is also prefilled when exactly one restaurant is saved.
     */
    int orderId, restId;
    /**
     * The last star count from each bar; 0 means not rated and blocks sending in buttonApply
     * (kitchen only when the kitchen row is shown).
     */
    int rating_send_service, rating_send_kitchen;

    /**
     * Request codes passed to startForResult and matched in onActivityResult.
     */
    public static final int ORDER = 1;
    public static final int RESTAURANT = 2;
    /**
     * Read only by the success dialog, which calls it with BUTTON_NEGATIVE before finishing when
     * it is non-null.
     */
    DialogInterface.OnClickListener mListener;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        delivery_text.setTextColor(getResources().getColor(R.color.feedback_switch));
        ratingService.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingbar, float rating, boolean fromUser) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_SERVICE_STARS);
                // The cast truncates, so a bar value of 3.5 gives 3 and the label for 3; values
                // outside 0..5 leave the label text unchanged.
                rating_send_service = (int) rating;
                switch (rating_send_service) {
                    case 0:
                        rate_text_service.setText(R.string.no_stars);
                        break;
                    case 1:
                        rate_text_service.setText(R.string.dialog_rate_label1);
                        break;
                    case 2:
                        rate_text_service.setText(R.string.dialog_rate_label2);
                        break;
                    case 3:
                        rate_text_service.setText(R.string.dialog_rate_label3);
                        break;
                    case 4:
                        rate_text_service.setText(R.string.dialog_rate_label4);
                        break;
                    case 5:
                        rate_text_service.setText(R.string.dialog_rate_label5);
                        break;
                    default:
                        break;
                }
            }
        });
        ratingKitchen.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingbar, float rating, boolean fromUser) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_KITCHEN_STARS);
                // Same truncation and label mapping as the service bar, stored separately so each
                // rating is validated on its own.
                rating_send_kitchen = (int) rating;
                switch (rating_send_kitchen) {
                    case 0:
                        rate_text_kitchen.setText(R.string.no_stars);
                        break;
                    case 1:
                        rate_text_kitchen.setText(R.string.dialog_rate_label1);
                        break;
                    case 2:
                        rate_text_kitchen.setText(R.string.dialog_rate_label2);
                        break;
                    case 3:
                        rate_text_kitchen.setText(R.string.dialog_rate_label3);
                        break;
                    case 4:
                        rate_text_kitchen.setText(R.string.dialog_rate_label4);
                        break;
                    case 5:
                        rate_text_kitchen.setText(R.string.dialog_rate_label5);
                        break;
                    default:
                        break;
                }
            }
        });
        Brand brand = Settings.getBrand();
        // Delivery is hidden when the build disables it or the brand has no delivery; a null brand
        // falls back to the build flag alone. Calling the click handlers here also sets or clears
        // the Required tag and logs their click event once at startup.
        if ((brand != null && !brand.with_delivery) || !BuildConfig.DELIVERY) {
            care_la.setVisibility(View.GONE);
            selfCarryPositionClick();
        } else {
            care_la.setVisibility(View.VISIBLE);
            deliveryPositionClick();
        }
        rate_edit_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_COMMENTARY_CLICK);
            }
        });
        // The kitchen row is hidden for one brand name; buttonApply skips the kitchen check for
        // the same name, so both comparisons must stay in step.
        if (brand != null && brand.name.equals("Чайка")) {
            ratingKitchenLayout.setVisibility(View.GONE);
        } else {
            ratingKitchenLayout.setVisibility(View.VISIBLE);
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.FEEDBACK_PAGE);

        // Clears a Required error left from an earlier failed submit when the screen returns, for
        // example from a picker.
        order.setError(null);
        restaurants.setError(null);
    }

    @Click(R.id.delivery_la)
    void deliveryPositionClick() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_DELIVERY_BUTTON_CLICK);
        delivery.setImageResource(R.drawable.ic_radio_on);
        delivery.setSelected(true);
        self_carry.setImageResource(R.drawable.ic_radio_off);
        self_carry.setSelected(false);
        delivery_text.setTextColor(getResources().getColor(R.color.feedback_switch));
        self_carry_text.setTextColor(getResources().getColor(R.color.dialog_secondary));
        delivery_case.setVisibility(View.VISIBLE);
        self_carry_case.setVisibility(View.GONE);
        // Removing the tag makes isEmpty treat the restaurant field as optional in delivery mode.
        restaurants.setTag(null);
    }

    /**
     * Switches to pickup mode and marks the restaurant field as required through its tag. If the
     * field is still blank, it prefills the field when the saved list holds exactly one
     * restaurant.
     */
    @Click(2131362447)
    void selfCarryPositionClick() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_RESTAURANT_BUTTON_CLICK);
        Brand brand = Settings.getBrand();
        if (brand != null && brand.name.equals("Чайка")) {
            chooseRestaurantTitle.setText(R.string.choose_hotel_feedback);
        } else {
            chooseRestaurantTitle.setText(R.string.choose_restaurant_feedback);
        }
        delivery.setImageResource(R.drawable.ic_radio_off);
        delivery.setSelected(false);
        self_carry.setImageResource(R.drawable.ic_radio_on);
        self_carry.setSelected(true);
        delivery_text.setTextColor(getResources().getColor(R.color.dialog_secondary));
        self_carry_text.setTextColor(getResources().getColor(R.color.feedback_switch));
        self_carry_case.setVisibility(View.VISIBLE);
        restaurants.setTag("Required");
        delivery_case.setVisibility(View.GONE);
        // Only a blank field is prefilled, so a restaurant picked earlier survives switching
        // between modes; with zero or several saved restaurants the user must pick one.
        if (TextUtils.isEmpty(restaurants.getText().toString().trim())) {
            // This local list shadows the restaurants view field, which is why the view is reached
            // through this.restaurants below.
            List<Restaurant> restaurants = RequestManager.getInstance().getSavedRestaurants();
            if (restaurants != null && restaurants.size() == 1) {
                Restaurant rest = restaurants.get(0);
                this.restaurants.setText(rest.name);
                restId = rest.id;
            }
        }
    }

    @Click(R.id.delivery_case)
    void onButtonClick() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_DELIVERY_ORDER_CHOOSE);
        // The picker returns order_id and order_date extras under request code ORDER.
        ActivityFeedbackOrderHistory_.intent(this).startForResult(ORDER);
    }

    @Click(R.id.self_carry_case)
    void chooseRestaurant() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_RESTAURANT_CHOOSE);
        int size = RequestManager.getInstance().getSavedRestaurants().size();
        // With a single restaurant, the picker opens without the extra "all restaurants" item.
        if (size == 1) {
            ActivityRestaurantChoose_.intent(this).startForResult(RESTAURANT);
        } else {
            ActivityRestaurantChoose_.intent(this).addAllRestaurantItem(true).startForResult(RESTAURANT);
        }
    }

    /**
     * Runs off the UI thread because it opens a network connection; it only chooses which message
     * the error dialog shows, not whether the dialog shows.
     */
    @Background
    void isURLReachable(Context context) {
        boolean internetAvailable = false;
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // With no connected active network the probe is skipped and the no-internet message is
        // used. Otherwise, an HTTP 200 from a fixed external URL within the 3-second connect
        // timeout means the device is online, so the server message is used; any IOException
        // counts as offline.
        if (netInfo != null && netInfo.isConnected()) {
            try {
                URL url = new URL("http://www.google.com");
                HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                urlc.setConnectTimeout(3000);
                urlc.connect();
                if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    internetAvailable = true;
                }
            } catch (IOException e) {
            }
        }
        // Reached on every path, so the dialog always appears after a failed send.
        showErrorDialog(internetAvailable);
    }

    @UiThread
    void showErrorDialog(boolean internetAvailable) {
        // Logs the server-unreachable event for both messages.
        trackError(AnalyticsEvents.SERVER_UNREACHABLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);
        builder.setMessage(internetAvailable ? R.string.no_server_message
                : R.string.no_internet_message);
        // Not cancelable, so Retry is the only way out, and it reruns the whole submit including
        // validation.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(
                    DialogInterface dialogInterface, int i) {
                buttonApply();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result, such as backing out of a picker, leaves the previous selection
        // untouched.
        if (resultCode == RESULT_OK) {
            if (requestCode == ORDER) {
                orderId = data.getIntExtra("order_id", -1);
                String date = data.getStringExtra("order_date");
                order.setText(getString(R.string.feedback_order_chosen, orderId, date));
            }
            if (requestCode == RESTAURANT) {
                restId = data.getIntExtra("restaurant_id", -1);
                restaurants.setText(data.getStringExtra("text"));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true and flags the view only when its text is empty and its tag is the Required
     * marker. Whitespace counts as text here, unlike the trimmed check in selfCarryPositionClick.
     */
    public boolean isEmpty(TextView textView) {
        if (TextUtils.isEmpty(textView.getText().toString())) {
            // widget is required
            if ("Required".equals(textView.getTag())) {
                textView.setError(getString(R.string.hint_necessary));
                Utils.showRequiredFieldsToast(this);
                return true;
            }
        }
        return false;
    }

    @Click
    void buttonApply() {
        // Disabled at once to block double taps and re-enabled on each validation failure. On the
        // sending path it stays disabled until the success dialog finishes the activity or Retry
        // calls this method again.
        buttonApply.setEnabled(false);
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_SEND_CLICK);
        // The restaurant is required only while the pickup case is visible.
        boolean isEmpty = self_carry_case.getVisibility() == View.VISIBLE && isEmpty(restaurants);
        if (isEmpty) {
            buttonApply.setEnabled(true);
            return;
        }
        Brand brand = Settings.getBrand();
        // Sending needs a service rating and, unless the brand hides the kitchen row, a kitchen
        // rating. For example, service 4 with kitchen 0 for any other brand shows the empty-stars
        // dialog and sends nothing.
        if ((rating_send_kitchen == 0 && !(brand != null && brand.name.equals("Чайка")))
                || rating_send_service == 0) {
            buttonApply.setEnabled(true);
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(null);
            builder.setMessage(getString(R.string.dialog_service_send_empty));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, null);
            builder.create().show();
            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_EMPTY_STARS_DIALOG);
        } else {
            // The progress indicator is hidden in onSendFeedBack for both outcomes.
            Utils.showProgress(this);
            Rating rating = new Rating();
            rating.app_version = getVersion(this);
            rating.stars_service = rating_send_service;
            rating.stars_kitchen = rating_send_kitchen;
            rating.text = rate_edit_text.getText().toString();
            rating.platform = "android";

            // The brand id is a string and is parsed to an int, only in multibrand builds.
            if (BuildConfig.MULTIBRAND && brand != null) {
                rating.brand = Integer.parseInt(brand.id);
            }

            // Mode is read from view visibility: delivery sends orderId with type 2, pickup sends
            // restId with type 1, and the other id is left unset.
            if (delivery_case.getVisibility() == View.VISIBLE) {
                rating.order_id = orderId;
                rating.type = 2;
            } else {
                rating.rest_id = restId;
                rating.type = 1;
            }
            rating.source = 1;
            // Contact details come from the account when one exists, copying only its non-empty
            // phone and first name, and the rating is sent even if both are empty. Without an
            // account, delivery takes them from the fetched order and pickup takes them from the
            // saved settings.
            Account account = Settings.getAccount();
            if (account != null) {
                if (!TextUtils.isEmpty(account.phone)) {
                    rating.phone = account.phone;
                }
                if (!TextUtils.isEmpty(account.first_name)) {
                    rating.name = account.first_name;
                }
                sendFeedBack(rating);
            } else {
                if (delivery_case.getVisibility() == View.VISIBLE) {
                    getOrder(orderId, rating);
                } else {
                    rating.phone = Settings.getPhone();
                    rating.name = Settings.getName();
                    sendFeedBack(rating);
                }
            }
        }
    }

    @Background
    void getOrder(int id, Rating rating) {
        // Fetches the chosen order off the UI thread so its phone and name can fill the rating.
        onGetOrder(RequestManager.getInstance().getOrder(id), rating);
    }

    @UiThread
    void onGetOrder(HistoryModel model, Rating rating) {
        // A failed lookup is a failed send: connectivity is probed and a retry dialog is shown.
        if (model == null) {
            onSendFeedBack(null);
            return;
        }
        rating.phone = model.phone;
        rating.name = model.username;
        sendFeedBack(rating);
    }

    @Background
    void sendFeedBack(Rating rating) {
        // The response goes to onSendFeedBack, where null is treated as a failure.
        onSendFeedBack(RequestManager.getInstance().sendRating(rating));
    }

    @UiThread
    void onSendFeedBack(RatingResponse ratingResponse) {
        Utils.hideProgress();
        if (ratingResponse != null) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            builder.setTitle(null);
            builder.setMessage(getString(R.string.sent));
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new android.content.DialogInterface.OnClickListener() {
                public void onClick(
                        DialogInterface dialog, int which) {
                    if (mListener != null) {
                        mListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                    }
                    finish();
                }
            });
            builder.create().show();
            trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FEEDBACK_SUCCESS_DIALOG);
        } else {
            // A null response triggers the connectivity probe, which leads to the retry dialog.
            isURLReachable(this);
        }
    }

    /**
     * Produces versionName plus " build " plus versionCode, for example "1.2 build 34", and
     * returns an empty string if the package lookup fails.
     */
    private String getVersion(Context c) {
        PackageInfo pInfo = null;
        try {
            pInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            return pInfo.versionName + " build " + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
