/*
 * Extends ActivityHome so that its address list, the fabInfo button and the Up item are wired
 * before its own code runs. After onCreate sets the home layout, onViewChanged binds listHome and
 * empty, hooks the fabInfo click and the list's click and long click, and then calls initActivity.
 * Removing an address is moved to a background thread. The two result callbacks, one after a
 * removal and one with a list of ServerAddress objects, are posted to the UI thread so they may
 * change the list.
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

import ru.quarorel.dpsorder.server.model.ServerAddress;

/**
 * Subclass that binds the address list of ActivityHome with its item clicks, the add button and
 * the home menu item, and moves the delete to a background thread and its results to the UI
 * thread.
 */
public final class ActivityHome_
    extends ActivityHome
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance holder for the listeners that init_ registers. It notifies them on every
     * content change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ registers through the global current notifier, so this activity's notifier is
        // swapped in around init_ and super.onCreate and the previous one is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout goes through the overridden setter, which runs onViewChanged, so the
        // list, its listeners and initActivity all follow from this line.
        setContentView(R.layout.home);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Each content setter notifies after the parent installs the view, so listeners are
        // attached to the new views and initActivity runs again.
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
     * The factories differ in the starter that later receives the result: a Context, a platform
     * Fragment or an androidx Fragment.
     */
    public static ActivityHome_.IntentBuilder_ intent(Context context) {
        return new ActivityHome_.IntentBuilder_(context);
    }

    public static ActivityHome_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityHome_.IntentBuilder_(fragment);
    }

    public static ActivityHome_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityHome_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listHome = ((ListView) hasViews.internalFindViewById(R.id.listHome));
        // empty is only bound here and gets no listener.
        empty = ((TextView) hasViews.internalFindViewById(R.id.empty));
        {
            // fabInfo is not kept in a field. Only its click is wired, and only if the layout
            // contains it.
            View view = hasViews.internalFindViewById(R.id.fabInfo);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityHome_.this.onFabClick();
                    }

                }
                );
            }
        }
        // Each listener is attached only when the list was found, and each passes just the
        // position, so the adapter's row id is not used. The position counts from the top of the
        // ListView, headers included.
        if (listHome!= null) {
            listHome.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    ActivityHome_.this.listHome(position);
                }

            }
            );
        }
        if (listHome!= null) {
            // listHomeLong returns nothing, so the long click always counts as handled.
            listHome.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ActivityHome_.this.listHomeLong(position);
                    return true;
                }

            }
            );
        }
        // Runs after the fields and all three listeners exist.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow calls home and is consumed by returning true. Any other item goes to the
        // parent.
        if (item.getItemId() == android.R.id.home) {
            this.home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void onRemoveAddress() {
        // Posts the parent's handling of a finished removal to the UI thread, whichever thread
        // calls it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityHome_.super.onRemoveAddress();
            }

        }
        , 0L);
    }

    @Override
    void onGetServerAddress(final List<ServerAddress> addresses) {
        // The list is captured as a final and handed to the parent on the UI thread, where
        // adapters and views may be changed.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityHome_.super.onGetServerAddress(addresses);
            }

        }
        , 0L);
    }

    @Override
    void removeAddress(final int id) {
        // removeAddress returns at once. The removal for id runs in the background with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityHome_.super.removeAddress(id);
                } catch (Throwable e) {
                    // Any Throwable from the parent's body goes to the default uncaught-exception
                    // handler of the worker thread instead of being caught here.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityHome_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityHome_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityHome_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityHome_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starter is chosen in this order: androidx fragment, then platform fragment, then
            // an Activity context. Any other Context starts plainly, and the requestCode is not
            // used.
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
            // Lets the caller chain a transition on the starting context.
            return new PostActivityStarter(context);
        }

    }

}
