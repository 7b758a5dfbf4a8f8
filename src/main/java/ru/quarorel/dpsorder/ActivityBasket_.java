/*
 * Subclass of ActivityBasket that sets the basket layout in onCreate, binds its eight views,
 * attaches the continue click to onNextClick and then runs initActivity. Loading and checking
 * promotions are handed to a background executor. The methods that change the screen are posted to
 * the main thread: progress, the OK dialog, the loaded promotions and the slider step. slideAction
 * is posted after a delay under a fixed id. The home menu item calls home(), and the builder
 * starts the screen from a context or from either kind of fragment.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.Promotion;

/**
 * Subclass that binds the views, the continue click and the home menu item of ActivityBasket, and
 * moves its background and UI-thread methods to their threads.
 */
public final class ActivityBasket_
    extends ActivityBasket
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes init_ register this activity on it. The
        // previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so every view field is set before initActivity
        // reads it.
        setContentView(R.layout.activity_basket);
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

    public static ActivityBasket_.IntentBuilder_ intent(Context context) {
        return new ActivityBasket_.IntentBuilder_(context);
    }

    public static ActivityBasket_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityBasket_.IntentBuilder_(fragment);
    }

    public static ActivityBasket_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityBasket_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // btn_conditions is bound to buttonApply and app_bar to appBarLayout. Each other field
        // shares its view's id, and a missing id leaves the field null.
        buttonApply = ((Button) hasViews.internalFindViewById(R.id.btn_conditions));
        // conditions, next and menuLayout are kept as plain views, with no cast.
        conditions = hasViews.internalFindViewById(R.id.conditions);
        list = ((ListView) hasViews.internalFindViewById(R.id.list));
        next = hasViews.internalFindViewById(R.id.next);
        empty = ((TextView) hasViews.internalFindViewById(R.id.empty));
        menuLayout = hasViews.internalFindViewById(R.id.menuLayout);
        recycle_picker = ((RecyclerView) hasViews.internalFindViewById(R.id.recycle_picker));
        appBarLayout = ((AppBarLayout) hasViews.internalFindViewById(R.id.app_bar));
        // If the layout has no next view, no listener is set and the screen has no continue
        // action.
        if (next!= null) {
            next.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityBasket_.this.onNextClick();
                }

            }
            );
        }
        // Runs only after all views and the click listener are in place.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the home item is handled here. Every other item goes to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void onLoadAction(final Promotion promotion, final int position) {
        // Queued on the main thread, so a caller on a background thread can still update the
        // views.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityBasket_.super.onLoadAction(promotion, position);
            }

        }
        , 0L);
    }

    @Override
    void showProgress() {
        // Queued on the main thread like the other screen updates here, so the background loaders
        // can call it.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityBasket_.super.showProgress();
            }

        }
        , 0L);
    }

    @Override
    void showOkDialog() {
        // Runs the dialog on the main thread, where dialogs must be shown.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityBasket_.super.showOkDialog();
            }

        }
        , 0L);
    }

    @Override
    void onActionsLoad(final AppSettings appSettings, final List<Promotion> actions) {
        // Takes the settings and promotions fetched in the background and applies them on the main
        // thread.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityBasket_.super.onActionsLoad(appSettings, actions);
            }

        }
        , 0L);
    }

    @Override
    void slideAction() {
        // Each run schedules the next one 3 s later under "SLIDE_ACTION", the id ActivityBasket
        // cancels in initSlideAction and onStop.
        UiThreadExecutor.runTask("SLIDE_ACTION", new Runnable() {

            @Override
            public void run() {
                ActivityBasket_.super.slideAction();
            }

        }
        , 3000L);
    }

    @Override
    void checkAction(final List<Promotion> actions) {
        // Runs the superclass check on a background thread with no delay. The check therefore must
        // not touch views directly and must go through the posted methods above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityBasket_.super.checkAction(actions);
                } catch (Throwable e) {
                    // The error goes to the default uncaught-exception handler and is not dropped
                    // by the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loadActions() {
        // Loads the promotions on a background thread, the same way as checkAction.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityBasket_.super.loadActions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityBasket_.IntentBuilder_>
    {

        /**
         * The constructor used sets at most one of these, and startForResult chooses the launch
         * path from them.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBasket_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityBasket_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityBasket_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: the support fragment first, without options, then the platform
            // fragment, then an Activity context. Any other context starts the screen with no
            // request code, so no result is delivered.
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

    }

}
