/*
 * Extends ActivityCuisine to read its launch extras, bind its views and clicks, handle the home
 * item and run its calls on the right threads. onCreate first registers this activity on its own
 * notifier and copies the intent extras into fields, then runs the parent's onCreate, and only
 * then inflates activity_cuisine, which fires onViewChanged and finally initActivity. setIntent
 * reads the extras again, so a later intent can update the same fields. Four methods post the
 * parent's code to the main thread and four run it on a BackgroundExecutor thread. IntentBuilder_
 * writes the extras under the keys that injectExtras_ reads back.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.utils.OverScrollListView;

/**
 * Subclass that binds the views, extras, clicks and the home item of ActivityCuisine and moves its
 * loading calls onto their threads.
 */
public final class ActivityCuisine_
    extends ActivityCuisine
    implements HasViews, OnViewChangedListener
{

    /**
     * Current only while init_ registers; each of the three setContentView overloads fires it
     * after inflating.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keys shared by injectExtras_ and the IntentBuilder_ setters; renaming one string would
     * change both the writer and the reader.
     */
    public final static String PROMO_ACTION_EXTRA = "promo_action";
    public final static String ORDER_EXTRA = "order";
    public final static String STATUS_EXTRA = "status";
    public final static String RESTAURANT_NAME_EXTRA = "restaurant_name";
    public final static String RESTAURANT_NUMBER_EXTRA = "restaurant_number";
    public final static String FROM_SPLASH_EXTRA = "fromSplash";
    public final static String FROM_MAIN_BY_BACK_EXTRA = "fromMainByBack";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, which is restored after
        // super.onCreate, so later registrations elsewhere are not sent here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflated after super.onCreate, so the view fields and initActivity come after the
        // parent's onCreate and after the extras were read.
        setContentView(R.layout.activity_cuisine);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets onViewChanged look up views through HasViews; null for an id that is not in the
        // layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so the parent's onCreate already sees promoAction, order and
        // the other extras in their fields.
        injectExtras_();
    }

    /**
     * Every overload calls onViewChanged after inflating, so a second setContentView rebinds the
     * fields and repeats initActivity.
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
     * The Fragment forms take their context from fragment.getActivity(), so the fragment must be
     * attached.
     */
    public static ActivityCuisine_.IntentBuilder_ intent(Context context) {
        return new ActivityCuisine_.IntentBuilder_(context);
    }

    public static ActivityCuisine_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityCuisine_.IntentBuilder_(fragment);
    }

    public static ActivityCuisine_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityCuisine_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Lookups that find nothing leave the field null; mainLayout needs no cast because the
        // generic return type is inferred from the field.
        splash = ((ImageView) hasViews.internalFindViewById(R.id.splash));
        mainLayout = hasViews.internalFindViewById(R.id.mainLayout);
        list = ((OverScrollListView) hasViews.internalFindViewById(R.id.list));
        back = ((ImageView) hasViews.internalFindViewById(R.id.back));
        brandHeaderLogo = ((ImageView) hasViews.internalFindViewById(R.id.brand_header_logo));
        guest_card = ((Button) hasViews.internalFindViewById(R.id.guest_card));
        {
            // R.id.back is looked up again here only to attach the click that calls backToMenu().
            View view = hasViews.internalFindViewById(R.id.back);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCuisine_.this.backToMenu();
                    }
                });
            }
        }
        {
            // A tap on guest_card calls clickGuestCard(); no listener is set when the button is
            // absent.
            View view = hasViews.internalFindViewById(R.id.guest_card);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityCuisine_.this.clickGuestCard();
                    }
                });
            }
        }
        // List taps pass only the position to list; the view and row id are dropped.
        if (list!= null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ActivityCuisine_.this.list(position);
                }
            });
        }
        // Runs after all fields and listeners are set, so initActivity can use them.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button calls home() and consumes the event; other items go to the parent.
        if (item.getItemId() == android.R.id.home) {
            this.home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // getExtras() is null for an intent with no extras, and then every field keeps its current
        // value.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A field is overwritten only when its key is present. For example, an intent with
            // only STATUS_EXTRA changes status and leaves order as the earlier intent set it.
            if (extras_.containsKey(PROMO_ACTION_EXTRA)) {
                promoAction = extras_.getString(PROMO_ACTION_EXTRA);
            }
            if (extras_.containsKey(ORDER_EXTRA)) {
                order = extras_.getString(ORDER_EXTRA);
            }
            if (extras_.containsKey(STATUS_EXTRA)) {
                status = extras_.getString(STATUS_EXTRA);
            }
            if (extras_.containsKey(RESTAURANT_NAME_EXTRA)) {
                restaurantName = extras_.getString(RESTAURANT_NAME_EXTRA);
            }
            if (extras_.containsKey(RESTAURANT_NUMBER_EXTRA)) {
                restaurantNumber = extras_.getString(RESTAURANT_NUMBER_EXTRA);
            }
            if (extras_.containsKey(FROM_SPLASH_EXTRA)) {
                // For a key whose value is not a boolean, getBoolean gives false rather than
                // keeping the old value.
                fromSplash = extras_.getBoolean(FROM_SPLASH_EXTRA);
            }
            if (extras_.containsKey(FROM_MAIN_BY_BACK_EXTRA)) {
                fromMainByBack = extras_.getBoolean(FROM_MAIN_BY_BACK_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reading after super.setIntent lets a new intent update the fields; keys missing from
        // it keep their older values.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void checkRateDialog() {
        // Posted to the main thread with zero delay, so callers on any thread can ask for the rate
        // dialog.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityCuisine_.super.checkRateDialog();
            }
        }, 0L);
    }

    @Override
    void onGetHistory(final int orderId, final List<HistoryModel> history) {
        // orderId and history are final so the Runnable can carry them to the main thread for the
        // parent's onGetHistory.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityCuisine_.super.onGetHistory(orderId, history);
            }
        }, 0L);
    }

    @Override
    void onGetUpdateAccount(final Account account) {
        // Hands the account to the parent's onGetUpdateAccount on the main thread, not within this
        // call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityCuisine_.super.onGetUpdateAccount(account);
            }
        }, 0L);
    }

    @Override
    public void startActivityMain(final List<Banner> banners, final boolean isNeedSplashLoad, final int srcAction) {
        // Public, unlike the other handlers, yet it still only posts; the parent's
        // startActivityMain runs later on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityCuisine_.super.startActivityMain(banners, isNeedSplashLoad, srcAction);
            }
        }, 0L);
    }

    @Override
    void showOrderByPush(final int orderId) {
        // Returns at once; the parent's showOrderByPush runs on a worker thread, and a Throwable
        // is passed to the default uncaught handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityCuisine_.super.showOrderByPush(orderId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateAccountForStartCards() {
        // Same worker-thread pattern for updateAccountForStartCards.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityCuisine_.super.updateAccountForStartCards();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void loadBanner(final boolean isNeedSplashLoad, final int srcAction) {
        // isNeedSplashLoad and srcAction are final so the task can read them on the worker thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityCuisine_.super.loadBanner(isNeedSplashLoad, srcAction);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void login() {
        // The parent's login also runs on a worker thread, with the same handling of throwables.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityCuisine_.super.login();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Remembers the fragment it was built from, so startForResult can start from that fragment and
     * route the result to it.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityCuisine_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityCuisine_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityCuisine_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityCuisine_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Order of choice: support fragment (lastOptions dropped), platform fragment, an
            // Activity context, else plain startActivity, which ignores requestCode and returns no
            // result.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Each setter stores under the key injectExtras_ reads. For example, order("12") puts "12"
         * under "order", and the opened activity copies it into its order field.
         */
        public ActivityCuisine_.IntentBuilder_ promoAction(String promoAction) {
            return super.extra(PROMO_ACTION_EXTRA, promoAction);
        }

        public ActivityCuisine_.IntentBuilder_ order(String order) {
            return super.extra(ORDER_EXTRA, order);
        }

        public ActivityCuisine_.IntentBuilder_ status(String status) {
            return super.extra(STATUS_EXTRA, status);
        }

        public ActivityCuisine_.IntentBuilder_ restaurantName(String restaurantName) {
            return super.extra(RESTAURANT_NAME_EXTRA, restaurantName);
        }

        public ActivityCuisine_.IntentBuilder_ restaurantNumber(String restaurantNumber) {
            return super.extra(RESTAURANT_NUMBER_EXTRA, restaurantNumber);
        }

        /**
         * The two flag setters write booleans, which injectExtras_ reads back with getBoolean.
         */
        public ActivityCuisine_.IntentBuilder_ fromSplash(boolean fromSplash) {
            return super.extra(FROM_SPLASH_EXTRA, fromSplash);
        }

        public ActivityCuisine_.IntentBuilder_ fromMainByBack(boolean fromMainByBack) {
            return super.extra(FROM_MAIN_BY_BACK_EXTRA, fromMainByBack);
        }

    }

}
