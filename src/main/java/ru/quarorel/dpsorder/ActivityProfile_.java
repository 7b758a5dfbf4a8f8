/*
 * Wires ActivityProfile to its layout and its threads. onCreate makes this activity's notifier
 * current while init_ registers the activity on it and the parent onCreate runs, then restores the
 * previous notifier and sets the layout. Every setContentView overload then fires onViewChanged,
 * which looks up the radio buttons and birthday field, binds the birthday and save clicks and
 * calls initActivity. updateGenderBirthday and sendJobIdUpdateGenderBirthday run the parent's code
 * on background threads, the latter after a 2000 ms delay, while onUpdateGenderBirthday and
 * onSendJobIdUpdateGenderBirthday run the parent's handlers on the UI thread.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.CardRegistration;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;

/**
 * Subclass that binds the fields and clicks of ActivityProfile and moves the gender/birthday
 * update and its job polling onto their threads.
 */
public final class ActivityProfile_
    extends ActivityProfile
    implements HasViews, OnViewChangedListener
{

    /**
     * Held by this activity; listeners registered while it is the current notifier get
     * onViewChanged from it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current, so the registration in init_
        // lands on this activity's notifier, and the previous one is put back once the parent's
        // onCreate is done.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the parent's onCreate, so view lookup and initActivity happen
        // through the notification it fires, not before.
        setContentView(R.layout.activity_profile);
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
        // Because each overload notifies, any later change of content rebinds the fields and runs
        // initActivity again.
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

    public static ActivityProfile_.IntentBuilder_ intent(Context context) {
        return new ActivityProfile_.IntentBuilder_(context);
    }

    public static ActivityProfile_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityProfile_.IntentBuilder_(fragment);
    }

    public static ActivityProfile_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityProfile_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A view missing from the layout leaves its field null; the casts assume these ids are a
        // RadioButton, a RadioButton and a TextView.
        sex_male = ((RadioButton) hasViews.internalFindViewById(R.id.sex_male));
        sex_female = ((RadioButton) hasViews.internalFindViewById(R.id.sex_female));
        birthday = ((TextView) hasViews.internalFindViewById(R.id.birthday));
        {
            View view = hasViews.internalFindViewById(R.id.birthday);
            // The click is bound only if the view exists, so a layout without it is not an error
            // here.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityProfile_.this.chooseBirthday();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.save);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityProfile_.this.save();
                    }
                });
            }
        }
        // Called last, so initActivity sees every field already assigned and both clicks bound.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes to home() and is consumed; other items go to the parent.
        if (item.getItemId() == android.R.id.home) {
            this.home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    void onUpdateGenderBirthday(final ServerJobIdRequest response, final Integer gender, final String date) {
        // The parent's handler is posted to the main thread with no delay, so it may touch views
        // whichever thread produced the response.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityProfile_.super.onUpdateGenderBirthday(response, gender, date);
            }
        }, 0L);
    }

    @Override
    void onSendJobIdUpdateGenderBirthday(final CardRegistration result, final String jobId) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ActivityProfile_.super.onSendJobIdUpdateGenderBirthday(result, jobId);
            }
        }, 0L);
    }

    @Override
    void updateGenderBirthday(final Integer gender, final String date) {
        // The parent's request runs as a background executor task with no delay, which keeps the
        // network call off the main thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ActivityProfile_.super.updateGenderBirthday(gender, date);
                } catch (Throwable e) {
                    // Any Throwable is handed to the default uncaught exception handler, so a
                    // failure in the task surfaces as an uncaught exception would.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void sendJobIdUpdateGenderBirthday(final String jobId) {
        // @Background(delay = DELAY): the job state is asked 2000 ms after the call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 2000L, "") {
            @Override
            public void execute() {
                try {
                    ActivityProfile_.super.sendJobIdUpdateGenderBirthday(jobId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds the Intent for ActivityProfile_ and remembers which fragment, if any, should start
     * it, so that the result returns to that fragment.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityProfile_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityProfile_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityProfile_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityProfile_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Start order: support fragment first, then platform fragment, then an Activity
            // context; a non-Activity context gets a plain startActivity with no request code, so
            // no result comes back.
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
