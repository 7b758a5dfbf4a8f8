/*
 * Starts the order-check screen and prepares each instance. A builder puts the order values into
 * the launch intent, and injectExtras_ copies them into the activity's fields before the
 * superclass onCreate. Setting order_check then triggers onViewChanged, which binds the views,
 * attaches the click handlers and calls initActivity. The six background methods hand the
 * superclass bodies to BackgroundExecutor, and the six UI methods post theirs to the main thread,
 * so either kind can be called from any thread. setIntent re-reads the extras when the intent is
 * replaced.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import org.joda.time.DateTime;

import ru.quarorel.dpsorder.server.model.CanOrderResponse;
import ru.quarorel.dpsorder.server.model.CardAccount;
import ru.quarorel.dpsorder.server.model.InfoMessage;
import ru.quarorel.dpsorder.server.model.Order;
import ru.quarorel.dpsorder.server.model.OrderResponse;

/**
 * Subclass that binds the views, the eleven order extras and the click handlers of ActivityCheck,
 * and moves its background and UI-thread methods to their threads. ActivityCheck handles its
 * options menu itself, so nothing is dispatched here.
 */
public final class ActivityCheck_
    extends ActivityCheck
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance. onCreate makes it current while init_ registers this activity, and
     * the setContentView overloads fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Each key is written by the matching builder setter and read by injectExtras_, so a launch
     * built any other way must use these exact names for the value to arrive.
     */
    public final static String TIME_EXTRA_EXTRA = "timeExtra";
    public final static String NAME_EXTRA_EXTRA = "nameExtra";
    public final static String PHONE_EXTRA_EXTRA = "phoneExtra";
    public final static String SECRET_EXTRA_EXTRA = "secretExtra";
    public final static String DELIVERY_EXTRA_EXTRA = "deliveryExtra";
    public final static String RESTAURANT_EXTRA_EXTRA = "restaurantExtra";
    public final static String CITY_EXTRA_EXTRA = "cityExtra";
    public final static String ADDRESS_EXTRA_EXTRA = "addressExtra";
    public final static String CARRY_BOOL_EXTRA_EXTRA = "carryBoolExtra";
    public final static String COMMENTS_EXTRA_EXTRA = "commentsExtra";
    public final static String CUTLERY_EXTRA_EXTRA = "cutleryExtra";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap precedes init_ so this activity registers on onViewChangedNotifier_;
        // the previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The extras are read before super.onCreate, so they are set when initActivity runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate fires onViewChangedNotifier_ and so runs
        // onViewChanged and initActivity. The swap is already undone by then, but this activity
        // stays registered on its own notifier.
        setContentView(R.layout.order_check);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Runs while onViewChangedNotifier_ is the current notifier, so registerOnViewChangedListener
     * adds this activity to it, not to the notifier that was current before.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
    }

    /**
     * Each overload notifies only after the superclass has set the content, so every lookup in
     * onViewChanged sees the new view tree.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Launch entry points from a Context, a platform Fragment or a support Fragment. The fragment
     * forms take the fragment's activity as context, so the fragment must be attached, and they
     * let startForResult deliver the result to that fragment.
     */
    public static ActivityCheck_.IntentBuilder_ intent(Context context) {
        return new ActivityCheck_.IntentBuilder_(context);
    }

    public static ActivityCheck_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityCheck_.IntentBuilder_(fragment);
    }

    public static ActivityCheck_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityCheck_.IntentBuilder_(fragment);
    }

    /**
     * Called once the layout is set. Each view field is looked up by its id, and a view missing
     * from the layout leaves its field null.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        price_in_sume = ((TextView) hasViews.internalFindViewById(R.id.price_in_sume));
        item_insert = ((LinearLayout) hasViews.internalFindViewById(R.id.item_insert));
        // No explicit cast here: the type parameter of internalFindViewById is inferred from the
        // declared type of the field being assigned.
        operator_la = hasViews.internalFindViewById(R.id.operator_la);
        client_name = ((TextView) hasViews.internalFindViewById(R.id.client_name));
        no_call_button = ((CheckBox) hasViews.internalFindViewById(R.id.no_call_button));
        phone_number = ((TextView) hasViews.internalFindViewById(R.id.phone_number));
        commentery_text = ((TextView) hasViews.internalFindViewById(R.id.commentery_text));
        tools = ((TextView) hasViews.internalFindViewById(R.id.tools));
        to_adressee = ((TextView) hasViews.internalFindViewById(R.id.to_adressee));
        select_card_body = ((TextView) hasViews.internalFindViewById(R.id.select_card_body));
        assume = ((TextView) hasViews.internalFindViewById(R.id.assume));
        assume_price_unit = ((TextView) hasViews.internalFindViewById(R.id.assume_price_unit));
        type_delivery = ((TextView) hasViews.internalFindViewById(R.id.type_delivery));
        to_time = ((TextView) hasViews.internalFindViewById(R.id.to_time));
        cooking_variant = ((TextView) hasViews.internalFindViewById(R.id.cooking_variant));
        comment_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.comment_layout));
        pay_btn = ((Button) hasViews.internalFindViewById(R.id.pay_btn));
        payment_type = ((LinearLayout) hasViews.internalFindViewById(R.id.payment_type));
        select_card_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.select_card_layout));
        visa_mastercard_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.visa_mastercard_layout));
        rest_from_la = ((LinearLayout) hasViews.internalFindViewById(R.id.rest_from_la));
        rest_from = ((TextView) hasViews.internalFindViewById(R.id.rest_from));
        content_frame = hasViews.internalFindViewById(R.id.content_frame);
        bonus_payment_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.bonus_payment_layout));
        bonus_payment_title = ((TextView) hasViews.internalFindViewById(R.id.bonus_payment_title));
        bonus_payment_body = ((EditText) hasViews.internalFindViewById(R.id.bonus_payment_body));
        to_time_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.to_time_layout));
        to_time_layout_divider = ((LinearLayout) hasViews.internalFindViewById(R.id.to_time_layout_divider));
        bonus_discount = ((TextView) hasViews.internalFindViewById(R.id.bonus_discount));
        bonus_assume = ((TextView) hasViews.internalFindViewById(R.id.bonus_assume));
        bonus_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.bonus_layout));
        // Listeners are attached only to views that exist in the layout. Each one forwards the
        // click to an ActivityCheck method: operator_la, selectCardBody, pay_btn, and next for the
        // view of that id.
        if (operator_la!= null) {
            operator_la.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityCheck_.this.operator_la();
                }

            }
            );
        }
        if (select_card_body!= null) {
            select_card_body.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityCheck_.this.selectCardBody();
                }

            }
            );
        }
        if (pay_btn!= null) {
            pay_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityCheck_.this.pay_btn();
                }

            }
            );
        }
        {
            // next has no field of its own, so the view is looked up just for the listener.
            View view = hasViews.internalFindViewById(R.id.next);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityCheck_.this.next();
                    }

                }
                );
            }
        }
        // initActivity runs last: after every view is bound, after every click listener is set,
        // and after injectExtras_ has filled the order fields.
        initActivity();
    }

    /**
     * A key that is absent leaves its field at the default: null for the Strings and for
     * addressExtra, 0 and false for the primitives.
     */
    private void injectExtras_() {
        // getExtras returns null when the intent carries no extras; every field then keeps its
        // value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TIME_EXTRA_EXTRA)) {
                timeExtra = extras_.getString(TIME_EXTRA_EXTRA);
            }
            if (extras_.containsKey(NAME_EXTRA_EXTRA)) {
                nameExtra = extras_.getString(NAME_EXTRA_EXTRA);
            }
            if (extras_.containsKey(PHONE_EXTRA_EXTRA)) {
                phoneExtra = extras_.getString(PHONE_EXTRA_EXTRA);
            }
            if (extras_.containsKey(SECRET_EXTRA_EXTRA)) {
                secretExtra = extras_.getString(SECRET_EXTRA_EXTRA);
            }
            if (extras_.containsKey(DELIVERY_EXTRA_EXTRA)) {
                deliveryExtra = extras_.getString(DELIVERY_EXTRA_EXTRA);
            }
            if (extras_.containsKey(RESTAURANT_EXTRA_EXTRA)) {
                restaurantExtra = extras_.getString(RESTAURANT_EXTRA_EXTRA);
            }
            if (extras_.containsKey(CITY_EXTRA_EXTRA)) {
                cityExtra = extras_.getInt(CITY_EXTRA_EXTRA);
            }
            if (extras_.containsKey(ADDRESS_EXTRA_EXTRA)) {
                // addressExtra is read as a Serializable and cast to Integer, so a null stored
                // under the key arrives as null. A value of another type under this key would
                // throw ClassCastException at this cast.
                addressExtra = ((Integer) extras_.getSerializable(ADDRESS_EXTRA_EXTRA));
            }
            if (extras_.containsKey(CARRY_BOOL_EXTRA_EXTRA)) {
                carryBoolExtra = extras_.getBoolean(CARRY_BOOL_EXTRA_EXTRA);
            }
            if (extras_.containsKey(COMMENTS_EXTRA_EXTRA)) {
                commentsExtra = extras_.getString(COMMENTS_EXTRA_EXTRA);
            }
            if (extras_.containsKey(CUTLERY_EXTRA_EXTRA)) {
                cutleryExtra = extras_.getInt(CUTLERY_EXTRA_EXTRA);
            }
        }
    }

    /**
     * The fields are updated from the replacement intent, but a key missing from it keeps the
     * value read earlier instead of going back to the default.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    /**
     * Each UI method posts the superclass body to the main thread with no delay and returns at
     * once. The final parameters let the Runnable carry the argument across.
     */
    @Override
    void onGetInfoMessage(final InfoMessage result) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityCheck_.super.onGetInfoMessage(result);
            }

        }
        , 0L);
    }

    @Override
    void onGetTime(final DateTime time) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityCheck_.super.onGetTime(time);
            }

        }
        , 0L);
    }

    @Override
    void onCheckOrder(final CanOrderResponse result) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityCheck_.super.onCheckOrder(result);
            }

        }
        , 0L);
    }

    @Override
    void onSendOrder(final OrderResponse result) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityCheck_.super.onSendOrder(result);
            }

        }
        , 0L);
    }

    /**
     * Also posted to the main thread, so a background body can call it to show the dialog.
     */
    @Override
    void showErrorDialog(final boolean is_connected) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityCheck_.super.showErrorDialog(is_connected);
            }

        }
        , 0L);
    }

    @Override
    void onGetCardAccount(final CardAccount cardAccount) {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityCheck_.super.onGetCardAccount(cardAccount);
            }

        }
        , 0L);
    }

    /**
     * Each background method runs the superclass body as a BackgroundExecutor task with no delay;
     * the caller returns at once and gets no result.
     */
    @Override
    void getInfoMessage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                // A Throwable raised in the body is handed to the process-wide default
                // uncaught-exception handler, since the executor task has no caller to rethrow it
                // to.
                try {
                    ActivityCheck_.super.getInfoMessage();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getTime() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityCheck_.super.getTime();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void checkOrder(final Order currentOrder) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityCheck_.super.checkOrder(currentOrder);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Both the order and the payment token are captured by the task and passed on unchanged to the
     * superclass body.
     */
    @Override
    void sendOrder(final Order order, final String googlePayToken) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityCheck_.super.sendOrder(order, googlePayToken);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * The context is held by the task until the body runs on the background thread.
     */
    @Override
    void isURLReachable(final Context context) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityCheck_.super.isURLReachable(context);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void getCardAccount() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityCheck_.super.getCardAccount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Fluent builder for the launch intent. Setters add extras, and the start methods launch from
     * the context or fragment given to the constructor.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityCheck_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityCheck_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityCheck_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityCheck_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Starts from the support fragment first, then the platform fragment, then an Activity
         * context, so the result returns to whichever made the call.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // A context that is not an Activity cannot receive a result, so the
                        // request code is dropped here.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the same context for any calls made after the start.
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores one value under its constant and returns the builder for chaining;
         * values not set stay absent from the intent.
         */
        public ActivityCheck_.IntentBuilder_ timeExtra(String timeExtra) {
            return super.extra(TIME_EXTRA_EXTRA, timeExtra);
        }

        public ActivityCheck_.IntentBuilder_ nameExtra(String nameExtra) {
            return super.extra(NAME_EXTRA_EXTRA, nameExtra);
        }

        public ActivityCheck_.IntentBuilder_ phoneExtra(String phoneExtra) {
            return super.extra(PHONE_EXTRA_EXTRA, phoneExtra);
        }

        public ActivityCheck_.IntentBuilder_ secretExtra(String secretExtra) {
            return super.extra(SECRET_EXTRA_EXTRA, secretExtra);
        }

        public ActivityCheck_.IntentBuilder_ deliveryExtra(String deliveryExtra) {
            return super.extra(DELIVERY_EXTRA_EXTRA, deliveryExtra);
        }

        public ActivityCheck_.IntentBuilder_ restaurantExtra(String restaurantExtra) {
            return super.extra(RESTAURANT_EXTRA_EXTRA, restaurantExtra);
        }

        public ActivityCheck_.IntentBuilder_ cityExtra(int cityExtra) {
            return super.extra(CITY_EXTRA_EXTRA, cityExtra);
        }

        /**
         * An Integer argument matches the Serializable form of extra, which is why injectExtras_
         * reads it back with getSerializable. Null is allowed and arrives as null.
         */
        public ActivityCheck_.IntentBuilder_ addressExtra(Integer addressExtra) {
            return super.extra(ADDRESS_EXTRA_EXTRA, addressExtra);
        }

        public ActivityCheck_.IntentBuilder_ carryBoolExtra(boolean carryBoolExtra) {
            return super.extra(CARRY_BOOL_EXTRA_EXTRA, carryBoolExtra);
        }

        public ActivityCheck_.IntentBuilder_ commentsExtra(String commentsExtra) {
            return super.extra(COMMENTS_EXTRA_EXTRA, commentsExtra);
        }

        /**
         * Like cityExtra, this is a plain int extra read back with getInt, so an absent key leaves
         * the field at 0.
         */
        public ActivityCheck_.IntentBuilder_ cutleryExtra(int cutleryExtra) {
            return super.extra(CUTLERY_EXTRA_EXTRA, cutleryExtra);
        }

    }

}
