/*
 * Wires up ActivityNoCard at creation. onCreate registers the activity with a view-change notifier
 * around the parent onCreate, then sets activity_no_card. That layout's notification binds the
 * register button to register() and then calls initActivity. Selecting the home item runs home(),
 * and the intent builders start the screen from a context or a fragment.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass of ActivityNoCard, the form in which it is started.
 */
public final class ActivityNoCard_
    extends ActivityNoCard
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload, so onViewChanged follows each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only while init_ and the parent onCreate run, so the
        // registration goes here; the previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout after the parent onCreate is what triggers onViewChanged and, through
        // it, initActivity.
        setContentView(R.layout.activity_no_card);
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

    public static ActivityNoCard_.IntentBuilder_ intent(Context context) {
        return new ActivityNoCard_.IntentBuilder_(context);
    }

    public static ActivityNoCard_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityNoCard_.IntentBuilder_(fragment);
    }

    public static ActivityNoCard_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityNoCard_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        {
            View view = hasViews.internalFindViewById(R.id.no_card_register);
            // Without a no_card_register view in the layout, the button is simply left unwired.
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        ActivityNoCard_.this.register();
                    }

                });
            }
        }
        // Called after the button is wired; it sets the Up arrow and the my_card title.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up in the action bar arrives as android.R.id.home; returning true here means the
        // parent's handler is never called for it.
        if (item.getItemId() == android.R.id.home) {
            this.home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityNoCard_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityNoCard_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity serves as the context; the fragment is kept so a result can
            // be delivered to it.
            super(fragment.getActivity(), ActivityNoCard_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityNoCard_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Starter order: support fragment, platform fragment, Activity context; with a plain
            // Context, requestCode is dropped and the screen is only started.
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
