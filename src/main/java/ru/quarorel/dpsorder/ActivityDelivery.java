package ru.quarorel.dpsorder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;

import ru.quarorel.dpsorder.dialogs.DialogDateTime_;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;

/**
 * Checkout form between the basket and the order check: delivery to a saved address or pickup
 * from a restaurant, the time (as soon as possible or a chosen one), name, phone, codeword,
 * comment and cutlery. It opens ActivityCheck and closes with RESULT_OK once the order has been
 * placed, which closes the basket as well.
 */
@EActivity(R.layout.activity_delivery)
public class ActivityDelivery extends BaseDPSOrderActivity {

    private static final int REQUEST_ADDRESS = 1;
    private static final int REQUEST_CHECK = 2;

    /**
     * Nothing defines a delivery price: the city's free_delivery_price (Settings.getLimit()) is
     * the sum from which delivery is free, and no fee for smaller orders exists anywhere. So
     * delivery is sent as free.
     */
    private static final String DELIVERY_FEE = "0";

    /**
     * Sent to the server as pickup_time; the screens show TIME_SHOWN instead.
     */
    private static final String TIME_SENT = "yyyy-MM-dd HH:mm";
    private static final String TIME_SHOWN = "d MMMM, HH:mm";

    @ViewById
    View delivery_type_layout;
    @ViewById
    RadioButton delivery_type_delivery;
    @ViewById
    RadioButton delivery_type_pickup;
    @ViewById
    View delivery_address_layout;
    @ViewById
    TextView delivery_address;
    @ViewById
    View delivery_restaurant_layout;
    @ViewById
    TextView delivery_restaurant;
    @ViewById
    TextView delivery_time;
    @ViewById
    EditText delivery_name;
    @ViewById
    EditText delivery_phone;
    @ViewById
    EditText delivery_secret;
    @ViewById
    EditText delivery_comment;
    @ViewById
    TextView delivery_cutlery;

    boolean pickup;
    /**
     * Realm id of the chosen saved address, null until one is chosen.
     */
    Integer addressId;
    Restaurant restaurant;
    /**
     * Pickup restaurants offered in the chooser, null until loaded.
     */
    List<Restaurant> pickupRestaurants;
    /**
     * The chosen time; null means as soon as possible.
     */
    DateTime time;
    int cutlery;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // As in the feedback screen, only pickup is offered when the brand has no delivery or
        // the build has it turned off.
        Brand brand = Settings.getBrand();
        if ((brand != null && !brand.with_delivery) || !BuildConfig.DELIVERY) {
            delivery_type_layout.setVisibility(View.GONE);
            pickup = true;
        }
        delivery_type_delivery.setChecked(!pickup);
        delivery_type_pickup.setChecked(pickup);
        showMode();

        BasketModel basket = BasketModel.getInstance();
        Account account = Settings.getAccount();
        String name = basket.userName;
        if (TextUtils.isEmpty(name)) {
            name = Settings.getName();
        }
        if (TextUtils.isEmpty(name) && account != null && !TextUtils.isEmpty(account.first_name)) {
            name = account.first_name;
        }
        delivery_name.setText(name);

        String phone = basket.userPhone;
        if (TextUtils.isEmpty(phone)) {
            phone = Settings.getPhone();
        }
        if (TextUtils.isEmpty(phone) && account != null) {
            phone = account.phone;
        }
        delivery_phone.setText(TextUtils.isEmpty(phone) ? Settings.PHONE_PREFIX_RU : phone);

        delivery_comment.setText(basket.userComment);

        cutlery = 1;
        if (!TextUtils.isEmpty(basket.userCutlery)) {
            try {
                cutlery = Integer.parseInt(basket.userCutlery);
            } catch (NumberFormatException ignored) {
            }
        }
        showCutlery();
        showTime();

        loadRestaurants(false);
    }

    @Click
    void delivery_type_delivery() {
        pickup = false;
        showMode();
    }

    @Click
    void delivery_type_pickup() {
        pickup = true;
        showMode();
    }

    private void showMode() {
        delivery_address_layout.setVisibility(pickup ? View.GONE : View.VISIBLE);
        delivery_restaurant_layout.setVisibility(pickup ? View.VISIBLE : View.GONE);
    }

    @Click
    void delivery_address_layout() {
        ActivityHome_.intent(this).startForResult(REQUEST_ADDRESS);
    }

    @Click
    void delivery_restaurant_layout() {
        if (pickupRestaurants != null) {
            showRestaurantChooser();
        } else {
            Utils.showProgress(this);
            loadRestaurants(true);
        }
    }

    /**
     * The pickup restaurants of the current city; when none of them is in that city (or no city
     * is chosen), every pickup restaurant. Null when the restaurants can't be loaded.
     */
    @Background
    void loadRestaurants(boolean openChooser) {
        List<Restaurant> result = null;
        // getSavedRestaurantsWithOptions answers a failed fetch with an empty list, so a failed
        // fetch is caught here first.
        if (RequestManager.getInstance().getRestaurants() != null) {
            List<Restaurant> allPickup = RequestManager.getInstance()
                    .getSavedRestaurantsWithOptions(RequestManager.RESTAURANT_OPTIONS.SELF_CARRY);
            List<Restaurant> currentCity = RequestManager.getInstance().getSavedRestaurantsCurrentCity();
            result = new ArrayList<>();
            for (Restaurant r : allPickup) {
                for (Restaurant c : currentCity) {
                    if (c.id == r.id) {
                        result.add(r);
                        break;
                    }
                }
            }
            if (result.isEmpty()) {
                result = allPickup;
            }
        }
        onRestaurantsLoad(result, openChooser);
    }

    @UiThread
    void onRestaurantsLoad(List<Restaurant> restaurants, final boolean openChooser) {
        if (openChooser) {
            Utils.hideProgress();
        }
        if (restaurants == null) {
            // Only a tap on the restaurant row reports the failure; the load at start is silent.
            if (openChooser) {
                Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            Utils.showProgress(ActivityDelivery.this);
                            loadRestaurants(true);
                        }
                    }
                });
            }
            return;
        }
        pickupRestaurants = restaurants;
        // A single pickup restaurant is chosen at once.
        if (restaurant == null && restaurants.size() == 1) {
            restaurant = restaurants.get(0);
            showRestaurant();
        }
        if (openChooser) {
            showRestaurantChooser();
        }
    }

    private void showRestaurantChooser() {
        if (pickupRestaurants.isEmpty()) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.delivery_no_pickup)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        String[] names = new String[pickupRestaurants.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = restaurantText(pickupRestaurants.get(i));
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.delivery_restaurant_hint)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restaurant = pickupRestaurants.get(which);
                        showRestaurant();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showRestaurant() {
        delivery_restaurant.setText(restaurantText(restaurant));
    }

    private static String restaurantText(Restaurant r) {
        return TextUtils.isEmpty(r.address) ? r.name : r.name + ", " + r.address;
    }

    @Click
    void delivery_time() {
        DialogDateTime_ dialog = new DialogDateTime_();
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.dialog_style);
        dialog.show(getSupportFragmentManager(), "");
    }

    /**
     * Called by DialogDateTime with the chosen time, or null for as soon as possible. The dialog
     * has already refused past times and times too soon to cook; a time outside the order hours
     * is refused here and the previous choice kept.
     */
    public void onTimeChoose(DateTime dt) {
        if (dt != null && !Utils.canOrder(dt)) {
            new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.dialog_order_wrong_time, Settings.getOrderStart(), Settings.getOrderEnd()))
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
            return;
        }
        time = dt;
        showTime();
    }

    private void showTime() {
        delivery_time.setText(time == null ? getString(R.string.delivery_asap) : timeShown());
    }

    private String timeShown() {
        return time.toString(TIME_SHOWN, new Locale("ru", "RU"));
    }

    @Click
    void delivery_cutlery_minus() {
        if (cutlery > 0) {
            cutlery--;
        }
        showCutlery();
    }

    @Click
    void delivery_cutlery_plus() {
        cutlery++;
        showCutlery();
    }

    private void showCutlery() {
        delivery_cutlery.setText(String.valueOf(cutlery));
    }

    @Click
    void delivery_next() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FLOATING_ACTION_BUTTON_CLICK);
        saveUserFields();

        ServerAddress address = null;
        if (pickup) {
            if (restaurant == null) {
                showMessage(R.string.delivery_choose_restaurant);
                return;
            }
        } else {
            if (addressId != null) {
                address = RealmManager.getInstance().getAddress(addressId);
            }
            // The address may have been deleted in the address list after it was chosen.
            if (address == null) {
                addressId = null;
                delivery_address.setText("");
                showMessage(R.string.delivery_choose_address);
                return;
            }
        }

        String name = delivery_name.getText().toString().trim();
        if (name.isEmpty()) {
            delivery_name.setError(getString(R.string.hint_necessary));
            delivery_name.requestFocus();
            return;
        }
        String phone = normalisePhone(delivery_phone.getText().toString());
        if (phone == null) {
            delivery_phone.setError(getString(R.string.delivery_wrong_phone));
            delivery_phone.requestFocus();
            return;
        }
        delivery_phone.setText(phone);
        BasketModel.getInstance().userPhone = phone;
        Settings.setName(name);
        Settings.setPhone(phone);

        int city = Settings.getCityId();
        if (pickup && restaurant.city != null) {
            city = restaurant.city.id;
        } else if (!pickup && address.getCity() != null) {
            city = address.getCity();
        }

        ActivityCheck_.IntentBuilder_ builder = ActivityCheck_.intent(this)
                .timeExtra(time == null ? "" : time.toString(TIME_SENT))
                .nameExtra(name)
                .phoneExtra(phone)
                .secretExtra(delivery_secret.getText().toString().trim())
                .cityExtra(city)
                .carryBoolExtra(pickup)
                .commentsExtra(delivery_comment.getText().toString().trim())
                .cutleryExtra(cutlery);
        if (pickup) {
            builder = builder.restaurantExtra(restaurant.name);
        } else {
            builder = builder.addressExtra(addressId).deliveryExtra(DELIVERY_FEE);
        }
        // ActivityCheck shows the time from the plain "time" extra; empty means as soon as
        // possible and hides the row.
        builder.extra("time", time == null ? "" : timeShown());
        builder.startForResult(REQUEST_CHECK);
    }

    /**
     * "+7" and ten digits, the form ActivityCheck expects (it drops the "+7" before sending).
     * Ten digits, or eleven starting with 7 or 8, are brought to it; anything else gives null.
     */
    private static String normalisePhone(String text) {
        String digits = text.replaceAll("\\D", "");
        if (digits.length() == 11 && (digits.startsWith("7") || digits.startsWith("8"))) {
            digits = digits.substring(1);
        }
        return digits.length() == 10 ? Settings.PHONE_PREFIX_RU + digits : null;
    }

    private void showMessage(int message) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The form is kept in the basket, so it comes back filled when the user returns to it; the
     * basket clears it with the order.
     */
    private void saveUserFields() {
        BasketModel basket = BasketModel.getInstance();
        basket.userName = delivery_name.getText().toString().trim();
        basket.userPhone = delivery_phone.getText().toString().trim();
        basket.userComment = delivery_comment.getText().toString().trim();
        basket.userCutlery = String.valueOf(cutlery);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An empty basket means the order has been placed and the form was cleared with it.
        if (!BasketModel.getInstance().isEmpty()) {
            saveUserFields();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADDRESS && resultCode == RESULT_OK && data != null && data.hasExtra("id")) {
            addressId = data.getIntExtra("id", 0);
            delivery_address.setText(data.getStringExtra("address"));
        }
        // ActivityCheck clears the basket when the order is placed; the basket screen closes on
        // this result too.
        if (requestCode == REQUEST_CHECK && BasketModel.getInstance().isEmpty()) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
