/*
 * Puts each step of ActivityBonusCard on a fixed thread. The three request methods,
 * sendRegisterCardRequest, sendJobId and updateAccount, run their parent bodies on a background
 * worker, and the three handlers, onRegisterCardRequest, onSendJobId and onUpdateAccount, run
 * their parent bodies on the main thread. Arguments reach the anonymous tasks as final parameters.
 * Setting the layout in onCreate triggers onViewChanged, which runs initActivity, and
 * IntentBuilder_ starts the screen from an activity, a context or a fragment.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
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

import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.CardRegistration;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;

/**
 * Subclass of ActivityBonusCard that moves the registration request, the job polling and the
 * account update onto their threads.
 */
public final class ActivityBonusCard_
    extends ActivityBonusCard
    implements HasViews, OnViewChangedListener
{

    /**
     * Listeners registered during onCreate wait here until setContentView tells them the layout is
     * in place.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // While init_ runs, this activity's notifier is the static current one, so the listener
        // registration goes to it; the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout notifies onViewChanged, which runs initActivity.
        setContentView(R.layout.activity_bonus_card);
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

    public static ActivityBonusCard_.IntentBuilder_ intent(Context context) {
        return new ActivityBonusCard_.IntentBuilder_(context);
    }

    public static ActivityBonusCard_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityBonusCard_.IntentBuilder_(fragment);
    }

    public static ActivityBonusCard_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityBonusCard_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No view is looked up here; initActivity is the only work done once the layout exists.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is consumed with true after home(); other items fall through to the
        // parent.
        if (item.getItemId() == android.R.id.home) {
            this.home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void onRegisterCardRequest(final ServerJobIdRequest response, final String promoCode) {
        // Queued on the main thread with no delay, so the parent's handler may touch views
        // whatever thread called it.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBonusCard_.super.onRegisterCardRequest(response, promoCode);
            }
        }, 0L);
    }

    @Override
    void onSendJobId(final CardRegistration result, final String jobId) {
        // The same main-thread hop is made for the job result and the job id it belongs to.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBonusCard_.super.onSendJobId(result, jobId);
            }
        }, 0L);
    }

    @Override
    void onUpdateAccount(final Account account) {
        // The account handler also runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityBonusCard_.super.onUpdateAccount(account);
            }
        }, 0L);
    }

    @Override
    void sendRegisterCardRequest(final RegisterCardRequestModel model) {
        // The parent body runs on a background worker with no delay, so the caller returns at
        // once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBonusCard_.super.sendRegisterCardRequest(model);
                } catch (Throwable e) {
                    // Any throwable is handed to the default uncaught exception handler instead of
                    // being lost inside the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendJobId(final String jobId) {
        // @Background(delay = DELAY): the job state is asked 2000 ms after the call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 2000L, "") {
            @Override
            public void execute() {
                try {
                    // Each call schedules a single delayed run; asking again means calling
                    // sendJobId again, which waits another 2000 ms.
                    ActivityBonusCard_.super.sendJobId(jobId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void updateAccount() {
        // The account refresh runs in the background without delay, like the registration request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityBonusCard_.super.updateAccount();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityBonusCard_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBonusCard_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // fragment.getActivity() supplies the context, so the fragment must be attached when
            // the builder is made.
            super(fragment.getActivity(), ActivityBonusCard_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityBonusCard_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * The launch order is support fragment, platform fragment, Activity via ActivityCompat,
         * and otherwise a plain startActivity that returns no result, so requestCode only matters
         * in the first three cases.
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
            return new PostActivityStarter(context);
        }

    }

}
