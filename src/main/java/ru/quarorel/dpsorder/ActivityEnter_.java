/*
 * Reads the from_brand boolean extra into ActivityEnter and offers a builder that starts that
 * screen with the extra set. init_ injects the extras before super.onCreate, and setIntent injects
 * them again whenever the intent is replaced. No layout is set here and onViewChanged is empty, so
 * the notifier has nothing to bind.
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

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the "from_brand" extra of ActivityEnter.
 */
public final class ActivityEnter_
    extends ActivityEnter
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listener registered in init_; each setContentView override notifies it, though
     * onViewChanged has nothing to bind.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Key shared by the builder's from_brand method and injectExtras_, so the code that writes the
     * extra and the code that reads it use the same name.
     */
    public final static String FROM_BRAND_EXTRA = "from_brand";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so from_brand already holds the intent's value when the
        // superclass onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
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

    public static ActivityEnter_.IntentBuilder_ intent(Context context) {
        return new ActivityEnter_.IntentBuilder_(context);
    }

    public static ActivityEnter_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityEnter_.IntentBuilder_(fragment);
    }

    public static ActivityEnter_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityEnter_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
    }

    private void injectExtras_() {
        // getExtras returns null for an intent with no extras, hence the check. When the key is
        // absent the field is left unchanged, which on a fresh instance is Java's default false.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(FROM_BRAND_EXTRA)) {
                // Example: an intent built with from_brand(true) sets the field to true; one
                // without that extra leaves it false.
                from_brand = extras_.getBoolean(FROM_BRAND_EXTRA);
            }
        }
    }

    /**
     * Injects the extras again after the intent is replaced, so a later intent carrying from_brand
     * updates the field; without the extra the old value stays.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityEnter_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityEnter_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityEnter_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityEnter_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Same routing as the other builders: support fragment first, then platform fragment, then
         * an Activity context, otherwise startActivity, where the request code is not used.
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

        /**
         * Stores the flag under FROM_BRAND_EXTRA and returns this builder for chaining, e.g.
         * intent(ctx).from_brand(true).startForResult(code).
         */
        public ActivityEnter_.IntentBuilder_ from_brand(boolean from_brand) {
            return super.extra(FROM_BRAND_EXTRA, from_brand);
        }

    }

}
