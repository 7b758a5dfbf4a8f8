/*
 * Extends ActivityFeedback so that the fields, clicks and threads of the feedback screen are wired
 * before its own code runs. onCreate registers this object as a view listener, lets the parent
 * create, then sets feedback_layout. The resulting notification runs onViewChanged, which looks up
 * every view field, attaches five click listeners and then calls initActivity. Three parent
 * methods are reposted to a background thread, so the caller returns at once, and three others are
 * reposted to the UI thread. IntentBuilder_ and the static intent methods build the Intent that
 * opens this subclass.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.Rating;
import ru.quarorel.dpsorder.server.model.RatingResponse;

/**
 * Binds the views, the click handlers and the home menu item of ActivityFeedback, and moves its
 * background and UI-thread methods to their threads.
 */
public final class ActivityFeedback_
    extends ActivityFeedback
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listeners registered in init_ and calls them each time content is set. It is an
     * instance field, so two screens never share one.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The current notifier is global. Swapping this activity's notifier in for init_ and
        // super.onCreate makes the registration in init_ land on it. The previous notifier is put
        // back afterwards, so whatever was current before is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the listener is already registered if the parent
        // sets content during its own onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last goes through the overridden setContentView, which runs
        // onViewChanged, so the view fields and initActivity are ready only after this line.
        setContentView(R.layout.feedback_layout);
    }

    /**
     * Lets the notifier find views through the activity. The explicit casts in onViewChanged throw
     * ClassCastException if the layout holds a view of another class under that id.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each content setter notifies only after the parent has installed the view, so
        // onViewChanged sees the new hierarchy. Every call rebinds all fields and runs
        // initActivity again.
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
     * The three factories differ only in what the builder starts from: a Context, a platform
     * Fragment or an androidx Fragment. That choice decides who receives the activity result.
     */
    public static ActivityFeedback_.IntentBuilder_ intent(Context context) {
        return new ActivityFeedback_.IntentBuilder_(context);
    }

    public static ActivityFeedback_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityFeedback_.IntentBuilder_(fragment);
    }

    public static ActivityFeedback_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityFeedback_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All view fields are assigned before any listener or initActivity, so initActivity may
        // use any of them. A view missing from the layout leaves its field null.
        delivery_text = ((TextView) hasViews.internalFindViewById(R.id.delivery_text));
        self_carry_text = ((TextView) hasViews.internalFindViewById(R.id.self_carry_text));
        order = ((TextView) hasViews.internalFindViewById(R.id.order));
        restaurants = ((TextView) hasViews.internalFindViewById(R.id.restaurants));
        rate_text_service = ((TextView) hasViews.internalFindViewById(R.id.rate_text_service));
        rate_text_kitchen = ((TextView) hasViews.internalFindViewById(R.id.rate_text_kitchen));
        delivery = ((ImageView) hasViews.internalFindViewById(R.id.delivery));
        self_carry = ((ImageView) hasViews.internalFindViewById(R.id.self_carry));
        care_la = hasViews.internalFindViewById(R.id.care_la);
        deliveryLayout = hasViews.internalFindViewById(R.id.deliveryLayout);
        self_carry_case = ((LinearLayout) hasViews.internalFindViewById(R.id.self_carry_case));
        delivery_case = ((LinearLayout) hasViews.internalFindViewById(R.id.delivery_case));
        ratingKitchenLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.ratingKitchenLayout));
        chooseRestaurantTitle = ((TextView) hasViews.internalFindViewById(R.id.choose_restaurant));
        ratingService = ((RatingBar) hasViews.internalFindViewById(R.id.ratingService));
        ratingKitchen = ((RatingBar) hasViews.internalFindViewById(R.id.ratingKitchen));
        rate_edit_text = ((EditText) hasViews.internalFindViewById(R.id.rate_edit_text));
        buttonApply = ((Button) hasViews.internalFindViewById(R.id.buttonApply));
        {
            // Each click view is looked up again and gets a listener only if it exists, so a
            // layout without that id skips the handler instead of failing.
            View view = hasViews.internalFindViewById(R.id.delivery_la);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityFeedback_.this.deliveryPositionClick();
                    }

                });
            }
        }
        {
            // ActivityFeedback names this view by its raw id, which public.xml fixes to
            // R.id.self_carry_la (the self-carry row).
            View view = hasViews.internalFindViewById(2131362447);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityFeedback_.this.selfCarryPositionClick();
                    }

                });
            }
        }
        {
            // These are the same views bound to the delivery_case and self_carry_case fields
            // above. A click on the first calls onButtonClick, and a click on the second calls
            // chooseRestaurant.
            View view = hasViews.internalFindViewById(R.id.delivery_case);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityFeedback_.this.onButtonClick();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.self_carry_case);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityFeedback_.this.chooseRestaurant();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.buttonApply);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityFeedback_.this.buttonApply();
                    }

                });
            }
        }
        // Last step, once every field and listener is in place.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow is consumed here by calling home and returning true. Every other item falls
        // through to the parent.
        if (item.getItemId() == android.R.id.home) {
            this.home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void isURLReachable(final Context context) {
        // The caller returns at once, and the parent's body runs later on a background thread with
        // no delay. The parameters are final so the anonymous task can capture them.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityFeedback_.super.isURLReachable(context);
                } catch (Throwable e) {
                    // Any Throwable, errors included, is handed to the thread's default
                    // uncaught-exception handler instead of being caught here, so it is reported
                    // like a crash.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void showErrorDialog(final boolean internetAvailable) {
        // The parent's dialog code runs on the UI thread, where view work must happen, whichever
        // thread calls this.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityFeedback_.super.showErrorDialog(internetAvailable);
            }

        }, 0L);
    }

    @Override
    void getOrder(final int id, final Rating rating) {
        // Same pattern as isURLReachable: id and rating are captured as finals, and the parent's
        // getOrder runs off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityFeedback_.super.getOrder(id, rating);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void onGetOrder(final HistoryModel model, final Rating rating) {
        // The loaded order and rating reach the parent's onGetOrder on the UI thread, so it may
        // update the views bound above.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityFeedback_.super.onGetOrder(model, rating);
            }

        }, 0L);
    }

    @Override
    void sendFeedBack(final Rating rating) {
        // The parent's sendFeedBack runs in the background with the same error reporting, so the
        // UI thread is not held while it works.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityFeedback_.super.sendFeedBack(rating);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void onSendFeedBack(final RatingResponse ratingResponse) {
        // The RatingResponse is passed to the parent on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityFeedback_.super.onSendFeedBack(ratingResponse);
            }

        }, 0L);
    }

    /**
     * Builds an Intent that targets ActivityFeedback_, not ActivityFeedback, so the wiring above
     * runs. At most one of the two fragment fields is set, chosen by the constructor used.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityFeedback_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityFeedback_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the Intent's Context, while the fragment itself is
            // kept to receive the result.
            super(fragment.getActivity(), ActivityFeedback_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityFeedback_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starter is chosen in this order: androidx fragment, then platform fragment, then
            // Context. For example, requestCode 5 from an androidx fragment brings the result back
            // to that fragment's onActivityResult.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    // Only an Activity can receive a result, so any other Context starts the
                    // screen plainly and the requestCode is not used.
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain a transition on the starting context.
            return new PostActivityStarter(context);
        }

    }

}
