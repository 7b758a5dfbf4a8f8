package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.Account;

/**
 * Subclass that binds the views, the extras, the menu load and its result for ActivityMain.
 */
public final class ActivityMain_
    extends ActivityMain
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String PROMO_ACTION_EXTRA = "promo_action";
    public final static String EVENT_EXTRA = "event";
    public final static String EXPAND_ACTION_EXTRA = "expand_action";
    public final static String SHOW_EVENTS_EXTRA = "show_events";
    public final static String SELECTED_CUISINE_ID_EXTRA = "selectedCuisineId";
    public final static String ACTION_TO_SHOW_EXTRA = "actionToShow";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(R.layout.activity_main);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectExtras_();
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

    public static ActivityMain_.IntentBuilder_ intent(Context context) {
        return new ActivityMain_.IntentBuilder_(context);
    }

    public static ActivityMain_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityMain_.IntentBuilder_(fragment);
    }

    public static ActivityMain_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityMain_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        drawer_layout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        categories_list = ((ExpandableListView) hasViews.internalFindViewById(R.id.categories_list));
        initActivity();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PROMO_ACTION_EXTRA)) {
                promo_action = extras_.getInt(PROMO_ACTION_EXTRA);
            }
            if (extras_.containsKey(EVENT_EXTRA)) {
                event = extras_.getBoolean(EVENT_EXTRA);
            }
            if (extras_.containsKey(EXPAND_ACTION_EXTRA)) {
                expand_action = extras_.getBoolean(EXPAND_ACTION_EXTRA);
            }
            if (extras_.containsKey(SHOW_EVENTS_EXTRA)) {
                show_events = extras_.getBoolean(SHOW_EVENTS_EXTRA);
            }
            if (extras_.containsKey(SELECTED_CUISINE_ID_EXTRA)) {
                selectedCuisineId = ((Integer) extras_.getSerializable(SELECTED_CUISINE_ID_EXTRA));
            }
            if (extras_.containsKey(ACTION_TO_SHOW_EXTRA)) {
                actionToShow = extras_.getInt(ACTION_TO_SHOW_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void loadMenu() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityMain_.super.loadMenu();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void onMenuLoaded() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMain_.super.onMenuLoaded();
            }
        }, 0L);
    }

    @Override
    void updateAccountForCard() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityMain_.super.updateAccountForCard();
                } catch (final Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void onGetAccountForCard(final Account account) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityMain_.super.onGetAccountForCard(account);
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityMain_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityMain_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityMain_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityMain_.class);
            fragmentSupport_ = fragment;
        }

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
            return new PostActivityStarter(context);
        }

        public ActivityMain_.IntentBuilder_ promo_action(int promo_action) {
            return super.extra(PROMO_ACTION_EXTRA, promo_action);
        }

        public ActivityMain_.IntentBuilder_ event(boolean event) {
            return super.extra(EVENT_EXTRA, event);
        }

        public ActivityMain_.IntentBuilder_ expand_action(boolean expand_action) {
            return super.extra(EXPAND_ACTION_EXTRA, expand_action);
        }

        public ActivityMain_.IntentBuilder_ show_events(boolean show_events) {
            return super.extra(SHOW_EVENTS_EXTRA, show_events);
        }

        public ActivityMain_.IntentBuilder_ selectedCuisineId(Integer selectedCuisineId) {
            return super.extra(SELECTED_CUISINE_ID_EXTRA, selectedCuisineId);
        }

        public ActivityMain_.IntentBuilder_ actionToShow(int actionToShow) {
            return super.extra(ACTION_TO_SHOW_EXTRA, actionToShow);
        }

    }

}
