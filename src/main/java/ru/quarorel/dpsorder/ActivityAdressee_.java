/*
 * Subclass of ActivityAdressee that reads the optional "id" extra before super.onCreate, sets the
 * form layout, binds its nine text fields and the save button, and then runs initActivity.
 * saveAddress is handed to a background executor and onAddressSaved is posted back to the main
 * thread. This keeps the Realm and server calls off the UI thread, while hiding the progress and
 * finishing run on it. The builder can set the id and start the screen from a context or from
 * either kind of fragment.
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

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.ServerAddress;

/**
 * Subclass that binds the address form, the optional "id" extra, the save click and the home
 * menu item of ActivityAdressee, and moves the save off the UI thread and its end back onto it.
 */
public final class ActivityAdressee_
    extends ActivityAdressee
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Key read by injectExtras_ and written by the builder's id method.
     */
    public final static String ID_EXTRA = "id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this activity's notifier makes init_ register this activity on it. The old
        // notifier is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The extras are read first, so id is known when super.onCreate and, later, initActivity
        // run.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, which binds every field and then calls
        // initActivity. The stored address is therefore written into views that already exist.
        setContentView(R.layout.activity_adressee);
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

    public static ActivityAdressee_.IntentBuilder_ intent(Context context) {
        return new ActivityAdressee_.IntentBuilder_(context);
    }

    public static ActivityAdressee_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityAdressee_.IntentBuilder_(fragment);
    }

    public static ActivityAdressee_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityAdressee_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id leaves its field null, and initActivity or adressee_save then fails on it.
        adressee_name = ((EditText) hasViews.internalFindViewById(R.id.adressee_name));
        adressee_street = ((EditText) hasViews.internalFindViewById(R.id.adressee_street));
        adressee_house = ((EditText) hasViews.internalFindViewById(R.id.adressee_house));
        adressee_building = ((EditText) hasViews.internalFindViewById(R.id.adressee_building));
        adressee_corpus = ((EditText) hasViews.internalFindViewById(R.id.adressee_corpus));
        adressee_apartment = ((EditText) hasViews.internalFindViewById(R.id.adressee_apartment));
        adressee_entrance = ((EditText) hasViews.internalFindViewById(R.id.adressee_entrance));
        adressee_floor = ((EditText) hasViews.internalFindViewById(R.id.adressee_floor));
        adressee_comment = ((EditText) hasViews.internalFindViewById(R.id.adressee_comment));
        {
            // The save button is looked up but not kept in a field. If the layout lacks it, no
            // click listener is set and the form cannot be saved.
            View view = hasViews.internalFindViewById(R.id.adressee_save);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityAdressee_.this.adressee_save();
                    }

                }
                );
            }
        }
        // Called last, after every field is bound, because it fills them from the stored address.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Without "id" the field stays 0 and a new address is created.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ID_EXTRA)) {
                id = extras_.getInt(ID_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacing intent that carries an id changes which address is saved. The form is not
        // refilled until initActivity runs again on the next setContentView.
        injectExtras_();
    }

    @Override
    void onAddressSaved() {
        // Posted to the main thread with no delay. saveAddress calls this from a background
        // thread, and it hides the progress and finishes the activity.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                ActivityAdressee_.super.onAddressSaved();
            }

        }
        , 0L);
    }

    @Override
    void saveAddress(final ServerAddress address) {
        // Runs the Realm write and the server requests on a background thread, with no delay.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            @Override
            public void execute() {
                try {
                    ActivityAdressee_.super.saveAddress(address);
                } catch (Throwable e) {
                    // The error goes to the default uncaught-exception handler, as it would from
                    // an ordinary thread, and is not lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityAdressee_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityAdressee_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityAdressee_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityAdressee_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch order: the support fragment first, without options, then the platform
            // fragment, then an Activity context. Any other context starts the screen with no
            // request code, so no result comes back.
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
         * Sets the id of the address to edit and returns the builder for chaining.
         */
        public ActivityAdressee_.IntentBuilder_ id(int id) {
            return super.extra(ID_EXTRA, id);
        }

    }

}
