/*
 * Extends SplashActivity with its annotation wiring and thread switching. onCreate reads the
 * "brandChange" and "selectedCuisineId" extras and then sets the layout. The notifier callback
 * from setting the layout runs initActivity, and initActivity runs load. load runs the parent's
 * loading on a background task. onLoadFailed and startActivityMain, which that loading calls, are
 * posted back to the main thread before the parent's code shows a dialog or starts the main
 * screen. Because the parent calls these methods by their plain names, the calls reach these
 * overrides while the running activity is this class, including the retry in onLoadFailed.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.List;

import ru.quarorel.dpsorder.server.model.Banner;

/**
 * Subclass that binds the layout, the extras and the background load of SplashActivity.
 */
public final class SplashActivity_
    extends SplashActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * The activity registers with this notifier only while onCreate has it installed; the
     * setContentView overrides fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String BRAND_CHANGE_EXTRA = "brandChange";
    /**
     * Key for a nullable Integer that the parent passes on to the banner dialog and to
     * ActivityMain_.
     */
    public final static String SELECTED_CUISINE_ID_EXTRA = "selectedCuisineId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier so that the static registration inside init_ targets
        // it; the old notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Triggers onViewChanged and, with it, the first load; nothing is fetched before this
        // line.
        setContentView(R.layout.activity_splash);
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
        // Each setContentView call notifies, so one more call here would start another load.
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

    public static SplashActivity_.IntentBuilder_ intent(Context context) {
        return new SplashActivity_.IntentBuilder_(context);
    }

    public static SplashActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new SplashActivity_.IntentBuilder_(fragment);
    }

    public static SplashActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new SplashActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // There are no views to bind: the layout change only runs initActivity, which starts load.
        initActivity();
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // A missing key leaves brandChange at its previous value, which is false on a fresh
            // instance.
            if (extras_.containsKey(BRAND_CHANGE_EXTRA)) {
                brandChange = extras_.getBoolean(BRAND_CHANGE_EXTRA);
            }
            if (extras_.containsKey(SELECTED_CUISINE_ID_EXTRA)) {
                // Read with getSerializable because the value is a boxed Integer that may be null;
                // a missing key leaves the field as it was.
                selectedCuisineId = ((Integer) extras_.getSerializable(SELECTED_CUISINE_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // The new extras only change the fields; load is not started again.
        injectExtras_();
    }

    @Override
    void load() {
        // The parent's loading runs on a background task, so the caller, initActivity on the main
        // thread, returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // The qualified super call reaches the parent's load; a plain load() would
                    // re-enter this override.
                    SplashActivity_.super.load();
                } catch (final Throwable e) {
                    // Any Throwable from the loading goes to the default uncaught-exception
                    // handler instead of ending inside the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void onLoadFailed() {
        // Posted to the main thread because the parent's load calls this from the worker, and the
        // parent then shows a dialog.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.onLoadFailed();
            }
        }, 0L);
    }

    @Override
    public void startActivityMain(final List<Banner> banners) {
        // Posted the same way, so the parent builds the banner dialog or starts ActivityMain_ on
        // the main thread; banners is final so the runnable can carry it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SplashActivity_.super.startActivityMain(banners);
            }
        }, 0L);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<SplashActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, SplashActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), SplashActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start order: AndroidX fragment, then platform fragment, then an Activity; any other
            // context starts the activity without a result.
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

        public SplashActivity_.IntentBuilder_ brandChange(boolean brandChange) {
            return super.extra(BRAND_CHANGE_EXTRA, brandChange);
        }

        public SplashActivity_.IntentBuilder_ selectedCuisineId(Integer selectedCuisineId) {
            // e.g. selectedCuisineId(null) still puts the key, so injectExtras_ on the started
            // splash sets the field to null.
            return super.extra(SELECTED_CUISINE_ID_EXTRA, selectedCuisineId);
        }

    }

}
