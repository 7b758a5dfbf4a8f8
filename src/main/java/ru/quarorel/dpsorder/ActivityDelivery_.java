/*
 * Wires the delivery checkout screen on top of ActivityDelivery. After the superclass onCreate
 * returns, inflating activity_delivery makes the notifier call onViewChanged, which looks up the
 * form views into the inherited fields. It then attaches click handlers that call the superclass
 * methods of the same name, and calls initActivity last. loadRestaurants runs the superclass body
 * on a background executor and onRestaurantsLoad runs it on the UI thread; each call returns
 * before that body runs. The nested IntentBuilder_ builds and starts the intent for this class
 * from a context or either kind of fragment.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.Restaurant;

/**
 * Subclass that binds the checkout form of ActivityDelivery, its clicks and the home menu item,
 * and moves the restaurant loading off the UI thread and its result back onto it.
 */
public final class ActivityDelivery_
    extends ActivityDelivery
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier that collects the listeners registered while onCreate runs; each
     * setContentView override fires it, so view lookups happen only once a layout exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this activity's notifier as the static current one, so the registration in
        // init_ and any made inside super.onCreate land here; the previous notifier is kept so it
        // can be restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Restores the prior notifier before inflating, so registrations made later by other code
        // do not attach to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here goes through the override below, which fires onViewChanged to bind the
        // fields and call initActivity; code that needs the form views must run after this point.
        setContentView(R.layout.activity_delivery);
    }

    /**
     * Lets the notifier and onViewChanged find views through this activity's own findViewById.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        // Registers this activity with the current notifier, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every setContentView overload notifies after inflating, so each call binds all view fields
     * again, attaches new listeners and runs initActivity once more.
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
     * Entry point for starting this screen: the builder's intent targets ActivityDelivery_ rather
     * than the superclass, so the bindings in this class are applied.
     */
    public static ActivityDelivery_.IntentBuilder_ intent(Context context) {
        return new ActivityDelivery_.IntentBuilder_(context);
    }

    public static ActivityDelivery_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityDelivery_.IntentBuilder_(fragment);
    }

    public static ActivityDelivery_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityDelivery_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the inflated layout lacks that id; the casts pass null
        // through, and the listener attachment below checks for it.
        delivery_type_layout = hasViews.internalFindViewById(R.id.delivery_type_layout);
        delivery_type_delivery = ((RadioButton) hasViews.internalFindViewById(R.id.delivery_type_delivery));
        delivery_type_pickup = ((RadioButton) hasViews.internalFindViewById(R.id.delivery_type_pickup));
        delivery_address_layout = hasViews.internalFindViewById(R.id.delivery_address_layout);
        delivery_address = ((TextView) hasViews.internalFindViewById(R.id.delivery_address));
        delivery_restaurant_layout = hasViews.internalFindViewById(R.id.delivery_restaurant_layout);
        delivery_restaurant = ((TextView) hasViews.internalFindViewById(R.id.delivery_restaurant));
        delivery_time = ((TextView) hasViews.internalFindViewById(R.id.delivery_time));
        delivery_name = ((EditText) hasViews.internalFindViewById(R.id.delivery_name));
        delivery_phone = ((EditText) hasViews.internalFindViewById(R.id.delivery_phone));
        delivery_secret = ((EditText) hasViews.internalFindViewById(R.id.delivery_secret));
        delivery_comment = ((EditText) hasViews.internalFindViewById(R.id.delivery_comment));
        delivery_cutlery = ((TextView) hasViews.internalFindViewById(R.id.delivery_cutlery));
        // Listeners are attached only to views that were found; a missing view leaves its field
        // null and its handler never called.
        if (delivery_type_delivery!= null) {
            delivery_type_delivery.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityDelivery_.this.delivery_type_delivery();
                }

            }
            );
        }
        if (delivery_type_pickup!= null) {
            delivery_type_pickup.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityDelivery_.this.delivery_type_pickup();
                }

            }
            );
        }
        if (delivery_address_layout!= null) {
            delivery_address_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityDelivery_.this.delivery_address_layout();
                }

            }
            );
        }
        if (delivery_restaurant_layout!= null) {
            delivery_restaurant_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityDelivery_.this.delivery_restaurant_layout();
                }

            }
            );
        }
        if (delivery_time!= null) {
            delivery_time.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityDelivery_.this.delivery_time();
                }

            }
            );
        }
        {
            // The cutlery minus, cutlery plus and next buttons have no field; they are looked up
            // only to attach a handler, each in its own block so the local name view can be
            // reused.
            View view = hasViews.internalFindViewById(R.id.delivery_cutlery_minus);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityDelivery_.this.delivery_cutlery_minus();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.delivery_cutlery_plus);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityDelivery_.this.delivery_cutlery_plus();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.delivery_next);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityDelivery_.this.delivery_next();
                    }

                }
                );
            }
        }
        // Runs last, after every field is bound and every listener attached, so initActivity can
        // rely on the views being in place.
        initActivity();
    }

    /**
     * Sends the action bar's up button (android.R.id.home) to home() and reports it handled; any
     * other item falls back to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void onRestaurantsLoad(final List<Restaurant> restaurants, final boolean openChooser) {
        // Posts the superclass body to the main thread with an empty id and no delay, so this
        // method may be called from the background load; the call returns before the body runs.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityDelivery_.super.onRestaurantsLoad(restaurants, openChooser);
            }

        }
        , 0L);
    }

    /**
     * Queues the superclass load on BackgroundExecutor and returns at once, so a caller on the UI
     * thread does not wait for the work.
     */
    @Override
    void loadRestaurants(final boolean openChooser) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityDelivery_.super.loadRestaurants(openChooser);
                } catch (Throwable e) {
                    // Any Throwable from the load is passed, together with the worker thread, to
                    // the process-wide default uncaught-exception handler.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder for the Intent that opens this screen; it remembers which fragment, if any, it was
     * created from, so the start can be made through that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityDelivery_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityDelivery_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's host activity becomes the context, so the fragment must be attached
            // when the builder is created.
            super(fragment.getActivity(), ActivityDelivery_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityDelivery_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Uses the first starter that applies: support fragment, then platform fragment, then an
         * Activity context, otherwise a plain startActivity. Only the support-fragment branch
         * omits lastOptions, and the last branch drops requestCode, so no result comes back there.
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
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the same context so callers can chain a follow-up call after the start.
            return new PostActivityStarter(context);
        }

    }

}
