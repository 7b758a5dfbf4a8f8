/*
 * Shows the final order summary from the basket and the screen's extras, lets the user pick a
 * payment method and a bonus amount, then builds and submits an Order. Pressing next starts a
 * chain that hops between background and UI threads: next, getTime, onGetTime (which builds the
 * Order), checkOrder and onCheckOrder for delivery, then sendOrder and onSendOrder, with card and
 * Google Pay payments finishing in onActivityResult. Fields carry state across those hops:
 * currentPaymentMethod, cardAccount, currentOrder, currentOrderResponse, currentCreditCard,
 * current_callback and reductionFactor. A null server reply starts a connectivity probe that picks
 * the error text. A confirmed order shows a dialog whose OK records history, clears the basket and
 * closes the screen.
 */
package ru.quarorel.dpsorder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.CreditCard;
import ru.quarorel.dpsorder.model.PaymentMethodsModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.CanOrderResponse;
import ru.quarorel.dpsorder.server.model.CardAccount;
import ru.quarorel.dpsorder.server.model.InfoMessage;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.server.model.Order;
import ru.quarorel.dpsorder.server.model.OrderResponse;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.utils.BonusPaymentFilter;
import ru.quarorel.dpsorder.utils.GooglePayUtils;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@SuppressLint("Registered")
@EActivity(R.layout.order_check)
public class ActivityCheck extends BaseDPSOrderActivity {

    /**
     * Server failure reasons that onSendOrder maps to localized messages; any other non-empty
     * reason is shown as sent.
     */
    private static final String ONLY_PICKUP_ITEM = "ONLY_PICKUP_ITEM";
    private static final String PAYMENT_NOT_POSSIBLE = "PAYMENT_NOT_POSSIBLE";

    /**
     * Codes are compared as strings with equals, so a server code with extra spaces or leading
     * zeros matches none of them.
     */
    private static final String SBERBANK_CODE_DEV_ERROR = "10";
    private static final String SBERBANK_CODE_SYSTEM_ERROR = "7";
    private static final String SBERBANK_CODE_USER_ERROR = "5";

    /**
     * Request codes that tell apart the card picker, the card payment screen and the Google Pay
     * sheet in onActivityResult; their values only need to differ from each other.
     */
    private static final int REQUEST_CODE_CREDIT_CARD = 1;
    private static final int REQUEST_CODE_CARD_PAYMENT = 5;
    private static final int LOAD_PAYMENT_DATA_REQUEST_CODE = 1719;

    /**
     * Created in initActivity against the production Wallet environment and used for the readiness
     * check in pay_btn and for loading payment data in handleGooglePay, so neither may run before
     * initActivity.
     */
    private PaymentsClient mPaymentsClient;
    /**
     * Set by onGetCardAccount after the background fetch; it stays null until that reply arrives,
     * or for good when bonus payments are off, so each reader checks it for null first.
     */
    @Nullable
    CardAccount cardAccount;
    /**
     * Kept from a successful send for card and Google Pay payments, because the order id is needed
     * again in onActivityResult once payment ends.
     */
    OrderResponse currentOrderResponse;


    @ViewById(R.id.price_in_sume)
    TextView price_in_sume;

    @ViewById(R.id.item_insert)
    LinearLayout item_insert;

    @ViewById(R.id.operator_la)
    View operator_la;

    @ViewById(R.id.client_name)
    TextView client_name;

    @ViewById(R.id.no_call_button)
    CheckBox no_call_button;

    @ViewById(R.id.phone_number)
    TextView phone_number;

    @ViewById(R.id.commentery_text)
    TextView commentery_text;

    @ViewById(R.id.tools)
    TextView tools;

    @ViewById(R.id.to_adressee)
    TextView to_adressee;

    @ViewById(R.id.select_card_body)
    TextView select_card_body;

    @ViewById(R.id.assume)
    TextView assume;

    @ViewById(R.id.assume_price_unit)
    TextView assume_price_unit;

    @ViewById(R.id.type_delivery)
    TextView type_delivery;

    @ViewById(R.id.to_time)
    TextView to_time;

    @ViewById(R.id.cooking_variant)
    TextView cooking_variant;

    @ViewById(R.id.comment_layout)
    LinearLayout comment_layout;

    @ViewById(R.id.pay_btn)
    Button pay_btn;

    @ViewById(R.id.payment_type)
    LinearLayout payment_type;

    @ViewById(R.id.select_card_layout)
    LinearLayout select_card_layout;

    @ViewById(R.id.visa_mastercard_layout)
    LinearLayout visa_mastercard_layout;

    @ViewById(R.id.rest_from_la)
    LinearLayout rest_from_la;

    @ViewById(R.id.rest_from)
    TextView rest_from;

    @ViewById(R.id.content_frame)
    View content_frame;

    @ViewById(R.id.bonus_payment_layout)
    LinearLayout bonus_payment_layout;

    @ViewById(R.id.bonus_payment_title)
    TextView bonus_payment_title;

    @ViewById(R.id.bonus_payment_body)
    EditText bonus_payment_body;

    @ViewById(R.id.to_time_layout)
    LinearLayout to_time_layout;

    @ViewById(R.id.to_time_layout_divider)
    LinearLayout to_time_layout_divider;

    @ViewById(R.id.bonus_discount)
    TextView bonus_discount;

    @ViewById(R.id.bonus_assume)
    TextView bonus_assume;

    @ViewById(R.id.bonus_layout)
    LinearLayout bonus_layout;

    @Extra
    String timeExtra;

    @Extra
    String nameExtra;

    @Extra
    String phoneExtra;

    @Extra
    String secretExtra;

    @Extra
    String deliveryExtra;

    @Extra
    String restaurantExtra;

    @Extra
    int cityExtra;

    @Extra
    Integer addressExtra;

    @Extra
    boolean carryBoolExtra;

    @Extra
    String commentsExtra;

    @Extra
    int cutleryExtra;

    /**
     * Building, entrance and floor lines that are appended to the order comment; left null for
     * pickup or when the saved address is missing, and onGetTime checks for that null.
     */
    String address_to_comment;

    /**
     * Stored by checkOrder before the server check, so onCheckOrder and the Google Pay result can
     * send the same object.
     */
    Order currentOrder;

    /**
     * Callback answer from the operator dialog in next: -1 when the dialog was not shown, 1 for
     * yes, 0 for no; onGetTime falls back to Settings.getOperator() for -1.
     */
    int current_callback = -1;

    /**
     * Set in initActivity and replaced only by the chooser in pay_btn; read when building the
     * order and when deciding how payment finishes.
     */
    PaymentMethodsModel currentPaymentMethod;

    /**
     * Card returned by ActivityCreditCard_; its binding id goes into the order only when it is
     * non-empty.
     */
    private CreditCard currentCreditCard = null;

    /**
     * Share of the total that typed bonuses may cover. It stays 1.0 until onGetCardAccount reads
     * app settings, so without settings the cap is the whole total.
     */
    private double reductionFactor = 1.0;

    /**
     * Tracks the page on every resume, including returns from the card picker and the payment
     * screens.
     */
    @Override
    protected void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.CHECK_ORDER_PAGE);
    }

    /**
     * Runs once the views are bound: fills the summary rows, sets which payment widgets are
     * visible, and starts the background fetches for the bonus balance and the info message.
     */
    @AfterViews
    void initActivity() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mPaymentsClient =
            Wallet.getPaymentsClient(
                this,
                new Wallet.WalletOptions.Builder()
                    .setEnvironment(WalletConstants.ENVIRONMENT_PRODUCTION)
                    .build());

        // Cash is the default until the user picks another method; a card-only build shows no
        // chooser, so its method is the card.
        currentPaymentMethod = BuildConfig.CARDS_PAYMENTS && !BuildConfig.CASH_PAYMENTS ?
            new PaymentMethodsModel(getString(R.string.by_card), PaymentMethodsModel.METHOD.CARD) :
            new PaymentMethodsModel(getString(R.string.by_cash), PaymentMethodsModel.METHOD.CASH);

        String assume;

        // With a delivery price the basket total includes it. getSum(deliveryExtra) is used
        // throughout the screen, so the shown price, the bonus caps and the sent points all count
        // delivery.
        if (TextUtils.isEmpty(deliveryExtra)) {
            assume = BasketModel.getInstance().getSum();
        } else {
            assume = BasketModel.getInstance().getSum(deliveryExtra);
        }
        price_in_sume.setText(assume);
        List<MenuItemOptions> menuItems = BasketModel.getInstance().getProducts();

        // The callback row is shown only in builds with the operator flag; next checks the same
        // flag before asking about a callback.
        operator_la.setVisibility(BuildConfig.OPERATOR ? View.VISIBLE : View.GONE);

        Brand brand = Settings.getBrand();
        // No brand, or a brand with no points flag, counts as allowing points; only an explicit
        // false hides bonus payment. The layout is shown now and hidden again by onGetCardAccount
        // if the reply has no usable balance.
        if (BuildConfig.BONUS_PAYMENTS && ((brand == null) || brand.getPoints() == null || brand.getPoints())) {
            getCardAccount();
            bonus_payment_layout.setVisibility(View.VISIBLE);
        } else {
            bonus_payment_layout.setVisibility(View.GONE);
        }

        // Card-only builds hide the chooser and show the card picker at once, in line with the
        // card default set above.
        if (BuildConfig.CARDS_PAYMENTS && !BuildConfig.CASH_PAYMENTS) {
            visa_mastercard_layout.setVisibility(View.VISIBLE);
            payment_type.setVisibility(View.GONE);
            select_card_layout.setVisibility(View.VISIBLE);
        } else {
            // Counts the enabled payment options; the chooser button appears only when there is
            // more than one. For example, cash plus card gives 2 and shows it, while cash alone
            // gives 1 and hides it.
            int paymentTypesCount = 0;

            if (BuildConfig.CASH_PAYMENTS) {
                paymentTypesCount++;
            }

            if (BuildConfig.CARDS_PAYMENTS) {
                paymentTypesCount++;
            }

            if (BuildConfig.CARDS_COURIER_PAYMENTS) {
                paymentTypesCount++;
            }

            if (BuildConfig.BONUS_PAYMENTS) {
                paymentTypesCount++;
            }

            payment_type.setVisibility(paymentTypesCount > 1 ? View.VISIBLE : View.GONE);
            visa_mastercard_layout.setVisibility(View.GONE);
        }

        // Fetched in the background; onGetInfoMessage shows the text only for types 1 and 3.
        getInfoMessage();

        // The checkbox starts from the stored operator choice. Changing it clears the do-not-ask
        // flag, so next shows its dialog again.
        no_call_button.setChecked(Settings.getOperator());

        no_call_button.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Settings.setDoNotAsk(false);
                    }
                }
        );

        // The time row is hidden when the intent's "time" extra is empty; otherwise that same
        // string is shown.
        if (TextUtils.isEmpty(getIntent().getStringExtra("time"))) {
            to_time_layout.setVisibility(View.GONE);
            to_time_layout_divider.setVisibility(View.GONE);
        } else {
            to_time.setText(getIntent().getStringExtra("time"));
        }

        // One summary row per basket product, with an inner row for each checked ingredient;
        // unchecked ingredients are skipped.
        for (MenuItemOptions item : menuItems) {
            View v = LayoutInflater.from(this).inflate(R.layout.assume_item, null, false);
            TextView name_item_check = v.findViewById(R.id.name_item_check);
            TextView cooking_variant = v.findViewById(R.id.cooking_variant);
            TextView price_item_check = v.findViewById(R.id.price_item_check);
            TextView desctiption = v.findViewById(R.id.description);
            LinearLayout ingredients = v.findViewById(R.id.ingredients_holder);

            if ((item.ingredients != null) && !item.ingredients.isEmpty()) {
                for (MenuItemIngredient ingredient : item.ingredients) {
                    if (ingredient.is_check) {
                        View ingredientView = LayoutInflater.from(this).inflate(R.layout.ingredient_check_item, null, false);
                        TextView ingredientName = ingredientView.findViewById(R.id.name_item_check);
                        TextView ingredientPrice = ingredientView.findViewById(R.id.price_item_check);
                        ingredientName.setText(getString(R.string.name_ingredient_check, ingredient.name));
                        // The count appears only in the text: count 2 and an ingredient price of
                        // 50 show "2 x " followed by the formatted 50.
                        String ingredientAssume = item.count + " x " + Utils.doubleToFormattedString(ingredient.getPrice());
                        ingredientPrice.setText(ingredientAssume);

                        ingredients.addView(ingredientView);
                    }
                }
            }

            MenuCategoryItem item_category;

            // The basket keeps only the chosen variant's id. The name comes from the category's
            // cooking options matched by that id, and the matching option replaces the one stored
            // on the item. With no variant the label is hidden.
            if (item.currentVariant != null) {
                item_category = RequestManager.getInstance().getMenuCategory(item.parent_item);
                if (item_category != null && item_category.cooking_options != null) {
                    for (MenuItemCookingOption cooking : item_category.cooking_options) {
                        if (cooking.id == item.currentVariant.id) {
                            item.currentVariant = cooking;
                            cooking_variant.setText("(" + item.currentVariant.name + ")");
                        }
                    }
                }
            } else {
                cooking_variant.setVisibility(View.GONE);
            }

            // The item name is looked up by parent id; promotion items get the promotion tag after
            // a space.
            name_item_check.setText(RequestManager.getInstance().getItemNamebyId(item.parent_item) + (item.is_action ? " " + getString(R.string.promotion_tag) : ""));
            desctiption.setText(item.description);

            desctiption.setVisibility(TextUtils.isEmpty(item.description) ? View.GONE : View.VISIBLE);

            // Shows the unit price without ingredients, which have their own rows: a price with
            // ingredients of 350, ingredients of 50 and two items show "2 x " plus 300.
            String assume_item = item.count + " x " + Utils.doubleToFormattedString(item.getPriceWithIngridients() - item.getPriceIngridients());
            price_item_check.setText(assume_item);

            item_insert.addView(v);
        }

        // Adds delivery as its own row, using the price string exactly as passed in, and shows the
        // total with delivery.
        if (!TextUtils.isEmpty(deliveryExtra)) {
            View v = LayoutInflater.from(this).inflate(R.layout.assume_item, null, false);
            TextView name_item_check = v.findViewById(R.id.name_item_check);
            TextView cooking_variant = v.findViewById(R.id.cooking_variant);
            TextView price_item_check = v.findViewById(R.id.price_item_check);
            TextView desctiption = v.findViewById(R.id.description);

            name_item_check.setText(R.string.delivery);
            desctiption.setVisibility(View.GONE);
            cooking_variant.setVisibility(View.GONE);
            price_item_check.setText(deliveryExtra);

            item_insert.addView(v);

            assume = BasketModel.getInstance().getSum(deliveryExtra);

            price_in_sume.setText(assume);
        }

        client_name.setText(nameExtra);
        type_delivery.setText(getString(carryBoolExtra ? R.string.self_carry : R.string.delivery));
        phone_number.setText(phoneExtra);
        commentery_text.setText(commentsExtra);
        to_time.setText(getIntent().getStringExtra("time"));
        tools.setText(String.valueOf(cutleryExtra));

        if (TextUtils.isEmpty(commentsExtra)) {
            comment_layout.setVisibility(View.GONE);
        }

        // For delivery, the saved address is read by id and split into a visible address line plus
        // extra lines for the comment; for pickup, the restaurant name is shown instead.
        if (!carryBoolExtra) {
            try {

                ServerAddress selected_address = RealmManager.getInstance()
                        .getAddress(addressExtra);

                // A missing address leaves the address view empty and address_to_comment null; the
                // early return skips only the address formatting.
                if (selected_address == null) return;

                String street = "";
                String house = "";
                String corpus = "";
                String apartment = "";
                String building = "";
                String entrance = "";
                String floor = "";

                if (!TextUtils.isEmpty(selected_address.getStreet()))
                    street = selected_address.getStreet();

                if (!TextUtils.isEmpty(selected_address.getHouse()))
                    house = selected_address.getHouse();

                if (!TextUtils.isEmpty(selected_address.getCorpus()))
                    corpus = selected_address.getCorpus();

                if (!TextUtils.isEmpty(selected_address.getApartment()))
                    apartment = selected_address.getApartment();

                if (!TextUtils.isEmpty(selected_address.getBuilding()))
                    building = selected_address.getBuilding();

                if (!TextUtils.isEmpty(selected_address.getEntrance()))
                    entrance = selected_address.getEntrance();

                if (!TextUtils.isEmpty(selected_address.getFloor()))
                    floor = selected_address.getFloor();

                // Each present part becomes its own line ending in a comma, so an address with
                // only a floor gives a newline, the floor label, the floor value and a comma.
                address_to_comment =
                        (building.isEmpty() ? "" : "\nстроение " + building + ",") +
                        (entrance.isEmpty() ? "" : "\nподъезд " + entrance + ",") +
                        (floor.isEmpty() ? "" : "\nэтаж " + floor + ",");


                // Present parts are joined with ", " and missing ones are dropped; trim removes
                // the trailing space left when the apartment is empty.
                String address =
                        (street.isEmpty() ? "" : street + ", ") +
                        (house.isEmpty() ? "" : "дом " + house + ", ") +
                        (corpus.isEmpty() ? "" : "корпус " + corpus + ", ") +
                        (apartment.isEmpty() ? "" : "кв. " + apartment);

                to_adressee.setText(address.trim());

            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        } else {
            // если самовывоз, то показывать к какому ресторану едем
            if (!TextUtils.isEmpty(restaurantExtra)) {
                to_adressee.setText(restaurantExtra);
            }
        }

    }

    /**
     * Runs on a background thread because the request blocks; the result goes to onGetInfoMessage
     * on the UI thread.
     */
    @Background
    void getInfoMessage() {
        InfoMessage result = RequestManager.getInstance().getInfoMessage();
        onGetInfoMessage(result);
    }

    @UiThread
    void onGetInfoMessage(InfoMessage result) {
        if (result != null) {
            if (result.getType() == 1 || result.getType() == 3) {
                Utils.showInfoMessage(this, result.getText());
            }
        }
    }

    /**
     * Tapping the row toggles the checkbox, which fires its listener and clears the do-not-ask
     * flag.
     */
    @Click
    void operator_la() {
        no_call_button.toggle();
    }

    /**
     * Opens the card picker; the chosen card comes back through onActivityResult with
     * REQUEST_CODE_CREDIT_CARD.
     */
    @Click(R.id.select_card_body)
    void selectCardBody() {
        ActivityCreditCard_
            .intent(this)
            .startForResult(REQUEST_CODE_CREDIT_CARD);
    }

    /**
     * Builds a one-tap chooser from the methods this build allows plus those that depend on
     * runtime checks, then applies the pick to the widgets and the bonus summary.
     */
    @Click
    void pay_btn() {
        try {
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.PAY_METHOD_CLICK);

            final AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
            builderSingle.setTitle(null);

            final ArrayAdapter<PaymentMethodsModel> arrayAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);

            if (BuildConfig.CASH_PAYMENTS) {
                arrayAdapter.add(new PaymentMethodsModel(getString(R.string.by_cash), PaymentMethodsModel.METHOD.CASH));
            }

            if (BuildConfig.CARDS_PAYMENTS) {
                arrayAdapter.add(new PaymentMethodsModel(getString(R.string.by_card), PaymentMethodsModel.METHOD.CARD));
            }

            if (BuildConfig.CARDS_COURIER_PAYMENTS) {
                arrayAdapter.add(new PaymentMethodsModel(getString(R.string.by_card_courier), PaymentMethodsModel.METHOD.CARD_COURIER));
            }

            // Google Pay readiness is checked asynchronously, so in these builds the dialog is
            // shown from the completion listener, after the option may have been added; the
            // progress shown here is hidden there.
            if (BuildConfig.GOOGLE_PAY) {
                Utils.showProgress(ActivityCheck.this);

                JSONObject isReadyToPayRequest = GooglePayUtils.getIsReadyToPayRequest();
                if (isReadyToPayRequest != null) {
                    IsReadyToPayRequest request = IsReadyToPayRequest.fromJson(isReadyToPayRequest.toString());
                    Task<Boolean> task = mPaymentsClient.isReadyToPay(request);
                    task.addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override
                        public void onComplete(@NonNull Task<Boolean> task) {
                            try {
                                // getResult rethrows an ApiException from the task; a null or
                                // false result leaves Google Pay out of the list.
                                Boolean result = task.getResult(ApiException.class);
                                if (result != null && result) {
                                    arrayAdapter.add(new PaymentMethodsModel(getString(R.string.by_google_pay), PaymentMethodsModel.METHOD.GOOGLE_PAY));
                                }
                            } catch (ApiException exception) {
                                // Google Pay is not offered when readiness can't be determined
                            }
                            Utils.hideProgress();
                            builderSingle.create().show();
                        }
                    });
                }
            }

            AppSettings settings;
            Brand brand;

            try {
                settings = RequestManager.getInstance().getCachedAppSettings();
                brand = Settings.getBrand();

                // Full bonus payment is offered only when settings allow paying 100 percent, the
                // balance exceeds the total and the brand allows points. A balance of 150000 gives
                // 1500.0, which is offered for a total of 1200 but not for exactly 1500, because
                // the test is strictly greater. A total that fails to parse throws, and the catch
                // then skips the option.
                if (BuildConfig.BONUS_PAYMENTS &&
                    (settings != null) &&
                    (settings.getBonusMaxPayment() == 100) &&
                    (cardAccount != null) &&
                    (cardAccount.balance != null) &&
                    ((cardAccount.balance.intValue() / 100.0) > Double.parseDouble(BasketModel.getInstance().getSum(deliveryExtra))) &&
                    ((brand == null) || brand.getPoints() == null || brand.getPoints())
                ) {
                    arrayAdapter.add(new PaymentMethodsModel(getString(R.string.by_bonus, Utils.doubleToFormattedString(cardAccount.balance.intValue() / 100.0)), PaymentMethodsModel.METHOD.BONUS));
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }


            builderSingle.setNegativeButton(
                android.R.string.cancel,
                null);

            // Every method except bonus keeps the typed bonus field when the account is usable and
            // recomputes the summary; only cash shows the change field directly.
            builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        currentPaymentMethod = arrayAdapter.getItem(which);
                        if (currentPaymentMethod != null) {
                            switch (currentPaymentMethod.getMethod()) {
                                case CASH:
                                    visa_mastercard_layout.setVisibility(View.GONE);
                                    select_card_layout.setVisibility(View.GONE);
                                    rest_from_la.setVisibility(View.VISIBLE);
                                    if (BuildConfig.BONUS_PAYMENTS && cardAccount != null && cardAccount.success) {
                                        bonus_payment_layout.setVisibility(View.VISIBLE);
                                    }
                                    handleBonusDiscount(bonus_payment_body.getText().toString());
                                    trackEvent(AnalyticsEventCategory.ORDER_FLOW, AnalyticsEvents.PAYMENT_BY_CASH);
                                    break;
                                case CARD:
                                    visa_mastercard_layout.setVisibility(View.VISIBLE);
                                    select_card_layout.setVisibility(View.VISIBLE);
                                    rest_from_la.setVisibility(View.GONE);
                                    if (BuildConfig.BONUS_PAYMENTS && cardAccount != null && cardAccount.success) {
                                        bonus_payment_layout.setVisibility(View.VISIBLE);
                                    }
                                    handleBonusDiscount(bonus_payment_body.getText().toString());
                                    trackEvent(AnalyticsEventCategory.ORDER_FLOW, AnalyticsEvents.PAYMENT_BY_CARD);
                                    break;
                                case CARD_COURIER:
                                    visa_mastercard_layout.setVisibility(View.GONE);
                                    select_card_layout.setVisibility(View.GONE);
                                    rest_from_la.setVisibility(View.GONE);
                                    if (BuildConfig.BONUS_PAYMENTS && cardAccount != null && cardAccount.success) {
                                        bonus_payment_layout.setVisibility(View.VISIBLE);
                                    }
                                    handleBonusDiscount(bonus_payment_body.getText().toString());
                                    trackEvent(AnalyticsEventCategory.ORDER_FLOW, AnalyticsEvents.PAYMENT_BY_CARD_TO_COURIER);
                                    break;
                                case GOOGLE_PAY:
                                    visa_mastercard_layout.setVisibility(View.GONE);
                                    select_card_layout.setVisibility(View.GONE);
                                    rest_from_la.setVisibility(View.GONE);
                                    if (BuildConfig.BONUS_PAYMENTS && cardAccount != null && cardAccount.success) {
                                        bonus_payment_layout.setVisibility(View.VISIBLE);
                                    }
                                    handleBonusDiscount(bonus_payment_body.getText().toString());
                                    trackEvent(AnalyticsEventCategory.ORDER_FLOW, AnalyticsEvents.PAYMENT_BY_GOOGLE_PAY);
                                    break;
                                // Paying fully with bonuses hides and clears the typed field, so
                                // onGetTime cannot overwrite the computed points with a typed
                                // amount.
                                case BONUS:
                                    visa_mastercard_layout.setVisibility(View.GONE);
                                    select_card_layout.setVisibility(View.GONE);
                                    rest_from_la.setVisibility(View.GONE);
                                    bonus_payment_layout.setVisibility(View.GONE);
                                    bonus_payment_body.getText().clear();
                                    handleDiscountForMaxBonusPayment();
                                    trackEvent(AnalyticsEventCategory.ORDER_FLOW, AnalyticsEvents.PAYMENT_BY_BONUS);
                                    break;
                            }

                            // The button shows the chosen method, and any change amount typed
                            // earlier is cleared because it may no longer apply.
                            pay_btn.setText(currentPaymentMethod.getText());
                            rest_from.setText("");
                        }
                    } catch (Exception ignored) {

                    }
                }
            });

            // Without Google Pay nothing is asynchronous, so the dialog is shown right away.
            if (!BuildConfig.GOOGLE_PAY) {
                builderSingle.create().show();
            }
        } catch (Exception e) {
            trackError(e.getLocalizedMessage());
        }
    }

    /**
     * Starts submission; in operator builds the user is first asked about a callback unless they
     * chose not to be asked again.
     */
    @Click
    void next() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FLOATING_ACTION_BUTTON_CLICK);
        if (!Settings.getDoNotAsk() && BuildConfig.OPERATOR) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null);

            View v = LayoutInflater.from(this).inflate(R.layout.alert_operator, null, false);
            final CheckBox checkBox = v.findViewById(R.id.check_box);
            v.findViewById(R.id.check).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.toggle();
                }
            });

            builder.setView(v);
            builder.setCancelable(false);
            // The dialog cannot be dismissed, so one of its two buttons runs. Each button records
            // current_callback before getTime starts.
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Settings.setDoNotAsk(checkBox.isChecked());
                    current_callback = 1;

                    // Only a remembered answer changes the stored operator setting; otherwise the
                    // answer applies to this order alone.
                    if (checkBox.isChecked()) {
                        Settings.setOperator(true);
                    }
                    Utils.showProgress(ActivityCheck.this);
                    getTime();
                }
            });

            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Settings.setDoNotAsk(checkBox.isChecked());
                    current_callback = 0;
                    if (checkBox.isChecked()) {
                        Settings.setOperator(false);
                    }
                    Utils.showProgress(ActivityCheck.this);
                    getTime();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        } else {

            Utils.showProgress(this);
            getTime();

        }
    }

    /**
     * Reads the time on a background thread and passes it to onGetTime on the UI thread. The
     * progress shown by next stays up until a later step hides it.
     */
    @Background
    void getTime() {
        DateTime time = DateTime.now();
        onGetTime(time);
    }

    /**
     * Builds the Order. A non-empty timeExtra means a time was chosen and the order is built
     * directly; an empty one must first pass Utils.canOrder, and otherwise a dialog shows the
     * ordering start and end.
     */
    @UiThread
    void onGetTime(DateTime time) {
        if (time != null) {
            if (!timeExtra.isEmpty()) {
                Order order = new Order();

                // A card-only build always sends CARD, the only method it offers.
                if (BuildConfig.CARDS_PAYMENTS && !BuildConfig.CASH_PAYMENTS) {
                    order.payment_type = PaymentMethodsModel.METHOD.CARD;
                } else {
                    order.payment_type = currentPaymentMethod.getMethod();
                }

                order.basket = BasketModel.getInstance().getJsonOrder();

                // Removes the first "+7" found, so a number given with that prefix is sent without
                // it; a number without the prefix is unchanged.
                order.phone = phoneExtra.replaceFirst("\\+7", "");

                // The change amount is sent only when its field is visible, which the chooser and
                // handleBonusDiscount tie to cash with something left to pay.
                if (rest_from_la.getVisibility() == View.VISIBLE)  {
                    order.change_from = rest_from.getText().toString();
                } else {
                    order.change_from = "";
                }

                // Points are the total times the max-payment setting. Because that option is
                // offered only when the setting is 100, a total of 850.5 gives 85050 points, in
                // the same hundredths as the balance.
                if (currentPaymentMethod.getMethod() == PaymentMethodsModel.METHOD.BONUS) {
                    order.points = (int) (
                        Double.parseDouble(BasketModel.getInstance().getSum(deliveryExtra)) *
                            RequestManager
                                .getInstance()
                                .getCachedAppSettings()
                                .getBonusMaxPayment()
                    );
                }

                // A typed bonus amount is scaled by 100, so 120.5 becomes 12050. It would replace
                // any earlier points value, but choosing the bonus method hides and clears the
                // field, so the two never apply together.
                if (bonus_payment_layout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(bonus_payment_body.getText().toString())) {
                    order.points = (int) (Double.parseDouble(bonus_payment_body.getText().toString()) * 100.0);
                }

                // For delivery, the delivery fields are filled only if the saved address still
                // exists; otherwise is_delivery and pickup_time stay unset.
                if (!carryBoolExtra) {

                    try {

                        ServerAddress selected_address =
                            RealmManager
                                .getInstance()
                                .getAddress(addressExtra);

                        if (selected_address != null) {
                            order.is_delivery = 1;

                            order.pickup_time = timeExtra;
                            order.street = selected_address.getStreet();
                            order.house_number = selected_address.getHouse();
                            order.apartment = selected_address.getApartment();
                            order.corpus = selected_address.getCorpus();
                        }

                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                } else {
                    order.pickup_time = timeExtra;
                    order.is_delivery = 0;
                    order.rest_name = restaurantExtra;
                }

                order.city = cityExtra;

                // The typed comment and the address lines are joined by a newline and trimmed, so
                // an empty comment leaves just the address lines with no leading break.
                if (address_to_comment != null)
                    order.comment = (commentery_text.getText().toString().trim() + "\n" + address_to_comment).trim();
                else
                    order.comment = commentery_text.getText().toString().trim();

                order.name = nameExtra;

                order.cutlery = cutleryExtra;
                order.codeword = secretExtra;
                // An answer given in this screen's dialog wins; otherwise the stored operator
                // setting decides.
                if (current_callback != -1) {
                    order.is_call_back = (current_callback == 1) ? 1 : 0;
                } else {
                    order.is_call_back = Settings.getOperator() ? 1 : 0;
                }
                if (currentCreditCard != null && !TextUtils.isEmpty(currentCreditCard.getBindingId())) {
                    order.payment_binding_id = currentCreditCard.getBindingId();
                }

                order.appVersion = getVersion();

                // Pickup orders skip the delivery-area check. If handleGooglePay takes over, the
                // order is sent later from onActivityResult with the token; delivery orders go
                // through checkOrder first.
                if (carryBoolExtra) {
                    if (!handleGooglePay()) {
                        sendOrder(order, null);
                    }
                } else {
                    checkOrder(order);
                }
            } else {
                // When no time was chosen, Utils.canOrder(null) must pass; otherwise the progress
                // is hidden and a dialog shows the order start and end from Settings.
                if (!Utils.canOrder(null)) {
                    Utils.hideProgress();

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(null);

                    builder.setMessage(
                        getString(R.string.dialog_order_wrong_time, Settings.getOrderStart(), Settings.getOrderEnd()));

                    builder.setCancelable(false);
                    builder.setPositiveButton(
                        android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                trackEvent(
                                    AnalyticsEventCategory.BUTTON_CLICK,
                                    AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                            }
                        });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {

                    // Same construction as in the timed branch above; keep both in step when
                    // changing order fields.
                    Order order = new Order();

                    if (BuildConfig.CARDS_PAYMENTS && !BuildConfig.CASH_PAYMENTS) {
                        order.payment_type = PaymentMethodsModel.METHOD.CARD;
                    } else {
                        order.payment_type = currentPaymentMethod.getMethod();
                    }

                    order.cutlery = cutleryExtra;
                    order.basket = BasketModel.getInstance().getJsonOrder();
                    order.phone = phoneExtra.replaceFirst("\\+7", "");
                    order.codeword = secretExtra;

                    if (rest_from_la.getVisibility() == View.VISIBLE) {
                        order.change_from = rest_from.getText().toString();
                    } else {
                        order.change_from = "";
                    }

                    if (currentPaymentMethod.getMethod() == PaymentMethodsModel.METHOD.BONUS) {
                        order.points = (int) (
                            Double.parseDouble(BasketModel.getInstance().getSum(deliveryExtra)) *
                                RequestManager
                                    .getInstance()
                                    .getCachedAppSettings()
                                    .getBonusMaxPayment()
                        );
                    }

                    if (bonus_payment_layout.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(bonus_payment_body.getText().toString())) {
                        order.points = (int) (Double.parseDouble(bonus_payment_body.getText().toString()) * 100.0);
                    }

                    if (!carryBoolExtra) {

                        try {

                            ServerAddress selected_address =
                                RealmManager
                                    .getInstance()
                                    .getAddress(addressExtra);

                            if (selected_address != null) {
                                order.is_delivery = 1;

                                order.pickup_time = timeExtra;
                                order.street = selected_address.getStreet();
                                order.house_number = selected_address.getHouse();
                                order.apartment = selected_address.getApartment();
                                order.corpus = selected_address.getCorpus();
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        order.codeword = secretExtra;
                        order.pickup_time = timeExtra;
                        order.is_delivery = 0;
                        order.rest_name = restaurantExtra;
                    }

                    order.city = cityExtra;

                    if (address_to_comment != null)
                        order.comment = (commentery_text.getText().toString().trim() + "\n" + address_to_comment).trim();
                    else
                        order.comment = commentery_text.getText().toString().trim();

                    order.name = nameExtra;
                    if (current_callback != -1) {
                        order.is_call_back = (current_callback == 1) ? 1 : 0;
                    } else {
                        order.is_call_back = Settings.getOperator() ? 1 : 0;
                    }
                    if (currentCreditCard != null && !TextUtils.isEmpty(currentCreditCard.getBindingId())) {
                        order.payment_binding_id = currentCreditCard.getBindingId();
                    }

                    order.appVersion = getVersion();

                    if (carryBoolExtra) {
                        if (!handleGooglePay()) {
                            sendOrder(order, null);
                        }
                    } else {
                        checkOrder(order);
                    }

                }
            }
        } else {

            // Reached only when onGetTime receives a null time; the dialog reports that there is
            // no connection.
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);

            Utils.hideProgress();

            AlertDialog.Builder builder =
                new AlertDialog.Builder(ActivityCheck.this);
            builder.setTitle(null);

            builder.setMessage(R.string.no_internet_connection);

            builder.setCancelable(false);
            builder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        trackEvent(
                            AnalyticsEventCategory.BUTTON_CLICK,
                            AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                    }
                });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_CONNECTION_ERROR_DIALOG);

        }
    }

    /**
     * Saves the order for later steps, then asks the server on a background thread whether it can
     * be delivered; onCheckOrder gets the reply.
     */
    @Background
    void checkOrder(Order currentOrder) {

        this.currentOrder = currentOrder;
        CanOrderResponse response = RequestManager.getInstance().canOrderCheck(currentOrder);
        onCheckOrder(response);

    }

    @UiThread
    void onCheckOrder(CanOrderResponse result) {

        Utils.hideProgress();

        if (result != null) {

            // A passing check either hands off to Google Pay or sends the order; progress is
            // already hidden at this point.
            if (result.success) {
                if (!handleGooglePay()) {
                    sendOrder(currentOrder, null);
                }
            } else {
                // A refusal shows the server's message when there is one, and a default
                // no-delivery dialog otherwise.
                if (TextUtils.isEmpty(result.message)) {
                    Utils.showNoDeliveryDefault(ActivityCheck.this);
                } else {
                    Utils.showNoDeliveryByServer(ActivityCheck.this, result.message);
                }

                trackEvent(
                    AnalyticsEventCategory.USER_EXPERIENCE,
                    AnalyticsEvents.SHOW_NO_DELIVERY_DIALOG);
            }

        } else {
            // A null reply means the request failed; the probe chooses between the no-internet and
            // server-down messages.
            isURLReachable(ActivityCheck.this);
        }

    }

    /**
     * Blocking send on a background thread. googlePayToken is null except when the call comes from
     * the Google Pay result.
     */
    @Background
    void sendOrder(Order order, String googlePayToken) {

        OrderResponse response = RequestManager.getInstance().sendOrder(order, googlePayToken);
        onSendOrder(response);

    }

    /**
     * Returns true when Google Pay is the chosen method, which tells callers not to send the order
     * themselves; the order is then sent from onActivityResult when the sheet returns a token.
     * Returns false for every other method.
     */
    private boolean handleGooglePay() {
        if (BuildConfig.GOOGLE_PAY && currentPaymentMethod.getMethod() == PaymentMethodsModel.METHOD.GOOGLE_PAY) {
            // the gateway merchant and tenant ids are empty in this build
            if (TextUtils.isEmpty("") || TextUtils.isEmpty("")) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(null);
                builder.setMessage(R.string.no_server_message);
                builder.setCancelable(false);
                builder.setPositiveButton(
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            trackEvent(
                                AnalyticsEventCategory.BUTTON_CLICK,
                                AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                        }
                    });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                JSONObject paymentDataRequestJson = GooglePayUtils.getPaymentDataRequest(BasketModel.getInstance().getSum(deliveryExtra));
                PaymentDataRequest request = PaymentDataRequest.fromJson(paymentDataRequestJson.toString());
                if (request != null) {
                    AutoResolveHelper.resolveTask(
                        mPaymentsClient.loadPaymentData(request), this, LOAD_PAYMENT_DATA_REQUEST_CODE);
                }
            }
            return true;
        }

        return false;
    }

    /**
     * Handles the send reply on the UI thread. On success, card payment opens the payment form
     * instead of confirming, while Google Pay and the other methods confirm at once; a null reply
     * runs the connectivity probe.
     */
    @UiThread
    void onSendOrder(OrderResponse result) {
        Utils.hideProgress();

        if (result != null) {
            if (result.success) {

                if (BuildConfig.GOOGLE_PAY && currentPaymentMethod.getMethod() == PaymentMethodsModel.METHOD.GOOGLE_PAY) {
                    currentOrderResponse = result;
                    showOrderSentDialog(Integer.parseInt(result.order_id));
                } else if (BuildConfig.CARDS_PAYMENTS && currentPaymentMethod.getMethod() == PaymentMethodsModel.METHOD.CARD) {
                    // The response is kept so onActivityResult can confirm the same order id after
                    // the payment screen returns.
                    currentOrderResponse = result;
                    ActivityCardPayment_.intent(this)
                        .paymentOrderId(result.orderId)
                        .formUrl(result.formUrl)
                        .startForResult(REQUEST_CODE_CARD_PAYMENT);
                } else {
                    showOrderSentDialog(Integer.parseInt(result.order_id));
                }

            } else {

                trackEvent(AnalyticsEventCategory.ORDER_FLOW, AnalyticsEvents.ORDER_CANCELED);

                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCheck.this);
                builder.setTitle(null);

                String message;

                // With no reason given, the bank's own message is shown only for codes "5" and
                // "7". Any other code shows the generic server message.
                if (TextUtils.isEmpty(result.reason)) {
                    if (result.bankErrorMessage != null) {
                        if (
                            result.bankErrorMessage.code != null &&
                            (result.bankErrorMessage.code.equals(SBERBANK_CODE_USER_ERROR) || result.bankErrorMessage.code.equals(SBERBANK_CODE_SYSTEM_ERROR))
                        ) {
                            message = result.bankErrorMessage.message;
                        } else {
                            message = getString(R.string.no_server_message);
                        }
                    } else {
                        message = getString(R.string.no_server_message);
                    }
                } else {
                    // Known reason codes map to fixed strings; any other reason text is shown to
                    // the user as sent.
                    switch (result.reason) {
                        case ONLY_PICKUP_ITEM:
                            message = getString(R.string.only_pickup_dishes_body);
                            break;
                        case PAYMENT_NOT_POSSIBLE:
                            message = getString(R.string.payment_not_possible_body);
                            break;
                        default:
                            message = result.reason;
                    }
                }

                builder.setMessage(message);

                builder.setCancelable(false);
                builder.setPositiveButton(
                    android.R.string.ok,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            trackEvent(
                                AnalyticsEventCategory.BUTTON_CLICK,
                                AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                        }
                    });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }

        } else {
            // A null reply means the send failed; the probe picks which error text to show.
            isURLReachable(ActivityCheck.this);
        }

    }

    /**
     * The dialog cannot be cancelled, so the screen closes only through OK, which records the
     * purchase and order history, clears the basket, and finishes. show() is guarded because it
     * throws if the activity window is gone.
     */
    private void showOrderSentDialog(final int orderId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(null);

        builder.setMessage(R.string.confirm);

        builder.setCancelable(false);
        builder.setPositiveButton(
            android.R.string.ok,
            new DialogInterface.OnClickListener() {
                // The order of these calls matters: the purchase total and the history entry are
                // read from the basket before clearBasket empties it.
                public void onClick(DialogInterface dialog, int whichButton) {
                    sendPurchaseToGA();
                    Settings.addHistory(BasketModel.getInstance().getOrder(orderId));
                    BasketModel.getInstance().clearBasket();
                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                    finish();
                }
            });

        AlertDialog alertDialog = builder.create();

        try {
            alertDialog.show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_ORDER_SENT_DIALOG);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the purchase event with the basket total and the delivery price, using -1.0 for
     * delivery when there is none. Parse failures are tracked as errors and do not stop the
     * confirmation.
     */
    private void sendPurchaseToGA() {
        try {
            // Without delivery the total comes from getSum(), and with delivery from
            // getSum(deliveryExtra), matching the total shown on screen.
            double assume = TextUtils.isEmpty(deliveryExtra) ?
                Double.parseDouble(BasketModel.getInstance().getSum()) :
                Double.parseDouble(BasketModel.getInstance().getSum(deliveryExtra));
            double delivery = TextUtils.isEmpty(deliveryExtra) ? -1.0 : Double.parseDouble(deliveryExtra);

            trackPurchase(assume, delivery, secretExtra);
        } catch (Exception e) {
            trackError(e.getLocalizedMessage());
            Log.d("DPO", "Error parse", e);
        }
    }

    /**
     * The delivery item opens the delivery conditions page. In multibrand builds the brand id is
     * added to the url, and with no brand no url is set; every other item, including home/up, goes
     * back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delivery) {
            ActivityWebView_.IntentBuilder_ builder = ActivityWebView_
                .intent(this)
                .name(getString(R.string.side_menu_delivery_conditions));
            if (BuildConfig.MULTIBRAND) {
                Brand brand = Settings.getBrand();
                if (brand != null) {
                    builder = builder.url("https://shop.example/delivery/" + brand.id);
                }
            } else {
                builder = builder.url("https://shop.example/delivery");
            }
            builder.start();
            return true;
        }
        onBackPressed();
        return true;
    }

    /**
     * The shared main menu is inflated in onCreateOptionsMenu; this screen forces its delivery
     * item visible.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem deliveryItem = menu.findItem(R.id.delivery);
        deliveryItem.setVisible(true);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Routes results by request code. On RESULT_OK it handles a card selection, a finished card
     * payment or Google Pay data; any other result that carries data shows the returned message,
     * whatever the request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CREDIT_CARD) {
                // The picker returns a "credit_card" parcel; its masked number replaces the picker
                // text.
                currentCreditCard = data.getParcelableExtra("credit_card");
                select_card_body.setText(currentCreditCard.getMaskedPan());
            }

            if (requestCode == REQUEST_CODE_CARD_PAYMENT) {
                trackEvent(AnalyticsEventCategory.CARD_PAYMENT_FLOW, AnalyticsEvents.PAYMENT_OK);
                // Confirms using the response that onSendOrder stored for the card payment.
                showOrderSentDialog(Integer.parseInt(currentOrderResponse.order_id));
            }

            if (requestCode == LOAD_PAYMENT_DATA_REQUEST_CODE) {
                PaymentData paymentData = PaymentData.getFromIntent(data);
                if (paymentData != null) {
                    String paymentInformation = paymentData.toJson();
                    try {
                        JSONObject object = new JSONObject(paymentInformation);
                        // The token is read as a JSON string from
                        // paymentMethodData.tokenizationData.token.
                        String gPayToken = object.getJSONObject("paymentMethodData")
                            .getJSONObject("tokenizationData")
                            .getString("token");
                        JSONObject token = new JSONObject(gPayToken);
                        // Parsing the token and reading signedMessage throw JSONException if
                        // either step fails, and the catch then skips sending the order.
                        token.getString("signedMessage");
                        // The raw token text is Base64-encoded from its UTF-8 bytes and sent
                        // together with currentOrder.
                        String base64Token = Base64.encodeToString(gPayToken.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
                        sendOrder(currentOrder, base64Token);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // A result without data closes without any message.
            if (data == null) {
                return;
            }

            trackEvent(AnalyticsEventCategory.CARD_PAYMENT_FLOW, AnalyticsEvents.PAYMENT_CANCELED);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null);

            builder.setMessage(data.getStringExtra("message"));

            builder.setCancelable(false);
            builder.setPositiveButton(
                android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.BUTTON_NEUTRAL_CLICK);
                        // For an order already created on the server, OK records it in history and
                        // requests its payment status; the basket is not cleared here.
                        if (currentOrderResponse != null) {
                            Settings.addHistory(BasketModel.getInstance().getOrder(Integer.parseInt(currentOrderResponse.order_id)));
                            RequestManager.getInstance().getPaymentStatus(currentOrderResponse.order_id);
                        }
                    }
                });

            AlertDialog alertDialog = builder.create();

            alertDialog.show();
            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_ORDER_PAYMENT_ERROR_DIALOG);
        }
    }

    /**
     * Tells a dead network from a failing server. With an active, connected network it requests a
     * public site with a 3-second connect timeout, and only HTTP 200 counts as connected.
     */
    @Background
    void isURLReachable(Context context) {

        boolean is_connected = false;

        ConnectivityManager connMgr = (ConnectivityManager)
            context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr != null) {
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {

                try {
                    // An IOException here leaves is_connected false, so the no-internet message is
                    // shown.
                    URL url = new URL("http://www.google.com");

                    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
                    urlc.setConnectTimeout(3000);
                    urlc.connect();
                    is_connected = (urlc.getResponseCode() == HttpURLConnection.HTTP_OK);
                } catch (IOException e) {
                    Logger.w(GLOBAL_TAG, e);
                }

            }
        }

        showErrorDialog(is_connected);

    }

    /**
     * is_connected true means the internet works, so the failure is tracked as the server being
     * unreachable and the server message is shown; otherwise the no-internet message is shown.
     */
    @UiThread
    void showErrorDialog(boolean is_connected) {

        if (is_connected) {
            trackError(AnalyticsEvents.SERVER_UNREACHABLE);
        }

        Utils.hideProgress();

        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityCheck.this);
        builder.setTitle(null);

        builder.setMessage(is_connected ? R.string.no_server_message : R.string.no_internet_message);

        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_CONNECTION_ERROR_DIALOG);
    }

    /**
     * Fetches the bonus account on a background thread; the reply, null included, goes to
     * onGetCardAccount.
     */
    @Background
    void getCardAccount() {
        CardAccount cardAccount = RequestManager.getInstance().getCardInfo();
        onGetCardAccount(cardAccount);
    }

    /**
     * Stores the account and, when it is usable, sets the bonus cap, the title with the balance,
     * the input filter and the watcher; otherwise it hides the bonus field.
     */
    @UiThread
    void onGetCardAccount(final CardAccount cardAccount) {
        this.cardAccount = cardAccount;
        if (cardAccount != null && cardAccount.success && cardAccount.balance != null) {
            AppSettings settings = RequestManager.getInstance().getCachedAppSettings();
            if (settings != null) {
                // maxPartFromAssumeByBonus gives the share of the total that bonuses may pay.
                // Without cached settings a fetch is started and the factor keeps its current
                // value, 1.0 at first.
                reductionFactor = settings.maxPartFromAssumeByBonus();
            } else {
                RequestManager.getInstance().getAppSettings();
            }
            // The balance is shown divided by 100, so 12345 becomes 123.45 before formatting.
            String title = getString(R.string.bonus_payment_title, Utils.doubleToFormattedString(cardAccount.balance.intValue() / 100.0));
            Spannable spannable = new SpannableString(title);
            // When the title contains both brackets, the span runs from '(' through ')' inclusive,
            // hence secondIndex + 1 as the exclusive end.
            int firstIndex = title.indexOf('(');
            int secondIndex = title.indexOf(')');
            if (firstIndex != -1 && secondIndex != -1) {
                spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.bonus_payment_title)), firstIndex, secondIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            bonus_payment_title.setText(spannable);

            // The filter receives the balance, total and factor as plain values taken now, so a
            // later change to reductionFactor does not reach it.
            bonus_payment_body.setFilters(new InputFilter[]{new BonusPaymentFilter(cardAccount.balance.intValue() / 100.0, Double.parseDouble(BasketModel.getInstance().getSum(deliveryExtra)), reductionFactor)});

            bonus_payment_body.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Caps the typed amount at the balance and at the total times the factor. With
                    // a balance of 300.0, a total of 1000 and a factor of 0.5, typing 400 becomes
                    // 300; with a balance of 800, typing 600 becomes 500.
                    if (!TextUtils.isEmpty(s)) {
                        double value = Double.parseDouble(s.toString());
                        double realBallance = cardAccount.balance.intValue() / 100.0;
                        double assume = Double.parseDouble(BasketModel.getInstance().getSum(deliveryExtra));

                        if (value >= realBallance) {
                            value = realBallance;
                        }
                        if (value >= (assume * reductionFactor)) {
                            value = assume * reductionFactor;
                        }
                        // Only a capped value rewrites the field. setText runs this watcher again
                        // with the new text, and the keyboard is hidden and focus cleared.
                        if (Double.parseDouble(s.toString()) != value) {
                            bonus_payment_body.setText(Utils.doubleToFormattedString(value));
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            if (imm != null) imm.hideSoftInputFromWindow(bonus_payment_body.getWindowToken(), 0);
                            bonus_payment_body.clearFocus();
                        }
                        // The summary uses the capped value, so it shows the allowed discount
                        // rather than the typed one.
                        handleBonusDiscount(Utils.doubleToFormattedString(value));
                    } else {
                        handleBonusDiscount(s.toString());
                    }
                }
            });
            bonus_payment_layout.setVisibility(View.VISIBLE);
        } else {
            bonus_payment_layout.setVisibility(View.GONE);
        }
    }

    /**
     * bonus_layout shows the discount and the amount left to pay side by side.
     */
    private void showBonusAssume(String discount, String assume) {
        bonus_layout.setVisibility(View.VISIBLE);
        bonus_discount.setText(discount);
        bonus_assume.setText(assume);
    }

    private void hideBonusAssume() {
        bonus_layout.setVisibility(View.GONE);
    }

    /**
     * Turns a typed bonus amount into a money discount and updates the summary. Empty text hides
     * the summary, and text that fails to parse leaves it as it was.
     */
    void handleBonusDiscount(String discount) {
        try {
            if (TextUtils.isEmpty(discount)) {
                hideBonusAssume();
            } else {
                double assume = Double.parseDouble(BasketModel.getInstance().getSum(deliveryExtra));
                AppSettings settings = RequestManager.getInstance().getCachedAppSettings();
                double detectedDiscount;
                if (settings != null) {
                    // Each bonus unit is worth getBonusRublePoints()/100, so 200 entered with a
                    // setting of 50 gives a discount of 100. Without cached settings the amount
                    // counts one to one and a fetch is started.
                    detectedDiscount = Double.parseDouble(discount) * settings.getBonusRublePoints() / 100.0;
                } else {
                    detectedDiscount = Double.parseDouble(discount);
                    RequestManager.getInstance().getAppSettings();
                }
                String detectedAssume = Utils.doubleToFormattedString(assume - detectedDiscount);
                // The change field shows only for cash with something left to pay; a remainder
                // that formats to "0" hides it.
                if ((currentPaymentMethod.getMethod() == PaymentMethodsModel.METHOD.CASH) && !detectedAssume.equals("0")) {
                    rest_from_la.setVisibility(View.VISIBLE);
                } else {
                    rest_from_la.setVisibility(View.GONE);
                }
                showBonusAssume(Utils.doubleToFormattedString(detectedDiscount), detectedAssume);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * When paying fully with bonuses, the discount is the total times maxPartFromAssumeByBonus:
     * 1000 with 0.3 gives 300 off and 700 left, which shows the change field. Without settings the
     * whole total is discounted and a fetch is started.
     */
    void handleDiscountForMaxBonusPayment() {
        double assume = Double.parseDouble(BasketModel.getInstance().getSum(deliveryExtra));
        AppSettings settings = RequestManager.getInstance().getCachedAppSettings();
        double detectedDiscount;
        if (settings != null) {
            detectedDiscount = assume * settings.maxPartFromAssumeByBonus();
        } else {
            detectedDiscount = assume;
            RequestManager.getInstance().getAppSettings();
        }
        String detectedAssume = Utils.doubleToFormattedString(assume - detectedDiscount);
        if (detectedAssume.equals("0")) {
            rest_from_la.setVisibility(View.GONE);
        } else {
            rest_from_la.setVisibility(View.VISIBLE);
        }
        showBonusAssume(Utils.doubleToFormattedString(detectedDiscount), detectedAssume);
    }

    /**
     * Version string sent with each order: the version name, " build ", then the version code. It
     * is empty when the package lookup fails.
     */
    private String getVersion() {
        String versionName = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName + " build " + pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
