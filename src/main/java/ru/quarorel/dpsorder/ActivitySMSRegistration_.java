/*
 * Extends ActivitySMSRegistration with the wiring its annotations ask for: extras, view lookup,
 * click handlers, the home item and thread switching. During onCreate the "promo" extra is read
 * first, and the layout is set afterwards. Setting the layout makes the notifier call
 * onViewChanged, which fills the view fields, attaches the two click handlers and runs
 * initActivity, so initActivity sees both the extra and the views. The overrides sendPhone,
 * verifyCode and register run the parent's code on a background task. The overrides onPhoneSent,
 * onCodeVerified and onRegistered post the parent's code to the main thread, whatever thread calls
 * them. IntentBuilder_ builds the starting intent with the same "promo" key.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.RegistrationRequestResponse;
import ru.quarorel.dpsorder.server.model.VerifyPhoneResponse;
import ru.quarorel.dpsorder.server.model.VerifySmsResponse;

/**
 * Binds the views, clicks, the "promo" extra and the home item of ActivitySMSRegistration, and
 * moves its server calls off the main thread and their answers back onto it.
 */
public final class ActivitySMSRegistration_
    extends ActivitySMSRegistration
    implements HasViews, OnViewChangedListener
{

    /**
     * Listeners reach this notifier only while onCreate has it installed as the current notifier;
     * each setContentView override then fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Key shared by injectExtras_ and IntentBuilder_.promo, so the writing and reading sides of
     * the intent agree.
     */
    public final static String PROMO_EXTRA = "promo";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installs this instance's notifier and keeps the old one, because init_ registers through
        // a static call that targets whichever notifier is current at that moment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back, so listeners registered later elsewhere don't land on
        // this activity's notifier.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after super.onCreate is what triggers onViewChanged; the view fields
        // are unset until this line runs.
        setContentView(R.layout.activity_sms_registration);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lets the notifier-driven binding in onViewChanged look up views in this activity's
        // content.
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Extras are injected before super.onCreate and before any view binding, so initActivity
        // already has promo when it runs.
        injectExtras_();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every setContentView variant notifies, so replacing the content later binds the fields
        // again and runs initActivity again.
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
     * Entry point for callers, e.g. intent(context).promo(true).start() opens this screen with
     * promo set to true.
     */
    public static ActivitySMSRegistration_.IntentBuilder_ intent(Context context) {
        return new ActivitySMSRegistration_.IntentBuilder_(context);
    }

    public static ActivitySMSRegistration_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivitySMSRegistration_.IntentBuilder_(fragment);
    }

    /**
     * Overload for AndroidX fragments, so startForResult can deliver the result to that fragment.
     */
    public static ActivitySMSRegistration_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivitySMSRegistration_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The casts assume these ids are those widget types in the layout; an id that is absent
        // leaves its field null.
        promoText = ((TextView) hasViews.internalFindViewById(R.id.sms_promo_text));
        name = ((EditText) hasViews.internalFindViewById(R.id.sms_name));
        phone = ((EditText) hasViews.internalFindViewById(R.id.sms_phone));
        codeLayout = hasViews.internalFindViewById(R.id.sms_code_layout);
        codeSent = ((TextView) hasViews.internalFindViewById(R.id.sms_code_sent));
        code = ((EditText) hasViews.internalFindViewById(R.id.sms_code));
        {
            View view = hasViews.internalFindViewById(R.id.sms_get_code);
            // A click target that is absent from the layout is skipped instead of failing on a
            // null view.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivitySMSRegistration_.this.getCode();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.sms_confirm);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivitySMSRegistration_.this.confirm();
                    }

                }
                );
            }
        }
        // Runs only after every field above is set, so initActivity can use all the views, and
        // both click handlers are already attached.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home item goes to home() and is consumed by returning true; any other
        // item falls through to the parent.
        if (item.getItemId() == android.R.id.home) {
            this.home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // Reads whichever intent is current, so calling this again after setIntent picks up the
        // new values.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // Only a present key overwrites promo; an intent without it leaves the field as it
            // was.
            if (extras_.containsKey(PROMO_EXTRA)) {
                promo = extras_.getBoolean(PROMO_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // Re-reads the extras of the new intent, but the views are not bound again and
        // initActivity does not run again, so only code that reads promo later sees the change.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    void sendPhone(final String number) {
        // Queues the parent's sendPhone as a BackgroundExecutor task with an empty id, an empty
        // serial and no delay, so the caller returns at once; verifyCode and register below work
        // the same way.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // The qualified super call reaches the parent's body; a plain sendPhone call
                    // would re-enter this override and queue tasks without end.
                    ActivitySMSRegistration_.super.sendPhone(number);
                } catch (Throwable e) {
                    // Any Throwable from the parent's work is passed to the thread's default
                    // uncaught-exception handler, so a failure on the worker is reported like any
                    // uncaught one.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void onPhoneSent(final String number, final VerifyPhoneResponse response) {
        // Posted to the main thread with no delay, even when the call already comes from it, so
        // the parent's onPhoneSent can touch views; onCodeVerified and onRegistered do the same.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // The parameters are final so the runnable can carry them to this later call.
                ActivitySMSRegistration_.super.onPhoneSent(number, response);
            }

        }
        , 0L);
    }

    @Override
    void verifyCode(final String number, final String userName, final String smsCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivitySMSRegistration_.super.verifyCode(number, userName, smsCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void onCodeVerified(final String number, final String userName, final String smsCode, final VerifySmsResponse response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySMSRegistration_.super.onCodeVerified(number, userName, smsCode, response);
            }

        }
        , 0L);
    }

    @Override
    void register(final String number, final String userName, final String smsCode) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ActivitySMSRegistration_.super.register(number, userName, smsCode);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void onRegistered(final String number, final String userName, final String smsCode, final RegistrationRequestResponse response, final Account account) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ActivitySMSRegistration_.super.onRegistered(number, userName, smsCode, response, account);
            }

        }
        , 0L);
    }

    /**
     * Builds the intent for this activity and remembers which kind of fragment, if any, created
     * it, so a result can go back there.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivitySMSRegistration_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivitySMSRegistration_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivitySMSRegistration_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivitySMSRegistration_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The start target is chosen in this order: AndroidX fragment, then platform fragment,
            // then an Activity context. A plain context cannot receive a result, so it starts the
            // activity and the request code is dropped.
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

        public ActivitySMSRegistration_.IntentBuilder_ promo(boolean promo) {
            // Stores promo under PROMO_EXTRA, the key that injectExtras_ reads on the started
            // activity.
            return super.extra(PROMO_EXTRA, promo);
        }

    }

}
