/*
 * Extends ActivityCity to bind its layout, its list clicks and its home button, and to move its
 * city loading between threads. onCreate registers this activity on its own notifier, and the
 * setContentView that follows fires that notifier. onViewChanged then looks up list and empty,
 * sends item clicks to list(position) and finally calls initActivity. loadCities runs the parent's
 * loadCities on a BackgroundExecutor thread, and onCitiesLoad posts the parent's onCitiesLoad to
 * the main thread. IntentBuilder_ builds the intent that opens this class from a Context or from
 * either kind of Fragment.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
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

import ru.quarorel.dpsorder.server.model.CityModel;

/**
 * Binds the views, the item clicks and the home menu item of ActivityCity, and runs its city load
 * off the main thread.
 */
public final class ActivityCity_
    extends ActivityCity
    implements HasViews, OnViewChangedListener
{

    /**
     * Private to this instance. onCreate makes it the current notifier only while init_ registers,
     * and each setContentView overload fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current. It is restored after
        // super.onCreate, so listeners that register later go to that notifier rather than here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Inflating here fires onViewChanged, so the view fields are bound and initActivity runs
        // only after super.onCreate has returned.
        setContentView(R.layout.activity_city);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Gives onViewChanged its lookups through HasViews; returns null when the id is not in the
        // current layout.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every overload notifies after inflating, so a later setContentView call binds the fields
     * again and runs initActivity again.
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
     * The Fragment forms take the context from fragment.getActivity(), so the fragment must be
     * attached.
     */
    public static ActivityCity_.IntentBuilder_ intent(Context context) {
        return new ActivityCity_.IntentBuilder_(context);
    }

    public static ActivityCity_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityCity_.IntentBuilder_(fragment);
    }

    public static ActivityCity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityCity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Either lookup returns null if the layout lacks the id; empty is stored as is, while list
        // gets its listener only when it is found.
        list = ((ListView) hasViews.internalFindViewById(R.id.list));
        empty = ((TextView) hasViews.internalFindViewById(R.id.empty));
        if (list != null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ActivityCity_.this.list(position);
                }

            });
        }
        // Runs last, so initActivity sees list and empty assigned and the click listener in place.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up button calls home() and consumes the event; any other item falls
        // through to the parent.
        if (item.getItemId() == android.R.id.home) {
            this.home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void loadCities() {
        // The parent's loadCities runs on a worker thread and this call returns at once; a
        // Throwable goes to the default uncaught handler rather than vanishing with the task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityCity_.super.loadCities();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void onCitiesLoad(final List<CityModel> cities) {
        // Posted to the main thread with zero delay, so a background load can hand over its
        // result; cities is final so the Runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityCity_.super.onCitiesLoad(cities);
            }

        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityCity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityCity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityCity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityCity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starter is picked in this order: support fragment (lastOptions not passed),
            // platform fragment, an Activity context, then plain startActivity, where requestCode
            // is not used and so no result comes back.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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

    }

}
