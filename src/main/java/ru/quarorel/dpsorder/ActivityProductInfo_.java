/*
 * Prepares ActivityProductInfo at creation. The position extra is copied into its field, the
 * parent onCreate runs, and then activity_product_info is set. That fires onViewChanged and so
 * initActivity, which adds the dish fragment. Selecting the home item calls home(). The intent
 * builder's position setter writes the extra under POSITION_EXTRA, the key read back here.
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

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that reads the "position" extra, sets the layout and dispatches the home menu item for
 * ActivityProductInfo.
 */
public final class ActivityProductInfo_
    extends ActivityProductInfo
    implements HasViews, OnViewChangedListener
{

    /**
     * Fired by every setContentView overload, so onViewChanged follows each layout change.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String POSITION_EXTRA = "position";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is current only around init_ and the parent onCreate, which lets the
        // registration in init_ land here; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // position is read before super.onCreate, so it is set when initActivity runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set only after the parent onCreate, so initActivity runs with
        // product_container already in place.
        setContentView(R.layout.activity_product_info);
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

    public static ActivityProductInfo_.IntentBuilder_ intent(Context context) {
        return new ActivityProductInfo_.IntentBuilder_(context);
    }

    public static ActivityProductInfo_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityProductInfo_.IntentBuilder_(fragment);
    }

    public static ActivityProductInfo_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityProductInfo_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // No views are bound; initActivity only needs the fragment container to exist.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up arrives as android.R.id.home; returning true consumes it without calling the
            // parent's handler.
            this.home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // getInt runs only when the key exists. A launch without it leaves position at its
            // default 0, so initActivity shows the first item of getAllMenuItems(), or closes the
            // screen if that list is empty.
            if (extras_.containsKey(POSITION_EXTRA)) {
                position = extras_.getInt(POSITION_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A new intent replaces position, but this adds no fragment, because initActivity isn't
        // run again here.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityProductInfo_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityProductInfo_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityProductInfo_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityProductInfo_.class);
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

        public ActivityProductInfo_.IntentBuilder_ position(int position) {
            // Writes position under POSITION_EXTRA as an int, matching the getInt in
            // injectExtras_; for example, position(3) opens the fourth dish of getAllMenuItems().
            return super.extra(POSITION_EXTRA, position);
        }

    }

}
