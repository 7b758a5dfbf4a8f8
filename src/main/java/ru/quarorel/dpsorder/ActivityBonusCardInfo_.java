/*
 * Wires ActivityBonusCardInfo to its layout and its launch intent. onCreate registers this object
 * as a view listener and reads the message extra; setting the layout then binds info_text and runs
 * initActivity. IntentBuilder_ builds the intent that carries the message extra and starts the
 * screen from an activity, a context or either kind of fragment. Presses on the home menu item are
 * routed to home().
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
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the text view and the "message" extra of ActivityBonusCardInfo.
 */
public final class ActivityBonusCardInfo_
    extends ActivityBonusCardInfo
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while onCreate runs; setContentView notifies them once the
     * views exist.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public final static String MESSAGE_EXTRA = "message";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped in so the registration inside init_ lands on this
        // activity's notifier, and the previous one is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last means info_text is bound and initActivity runs inside onCreate,
        // after the parent's onCreate and after message has been read.
        setContentView(R.layout.activity_bonus_card_info);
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

    public static ActivityBonusCardInfo_.IntentBuilder_ intent(Context context) {
        return new ActivityBonusCardInfo_.IntentBuilder_(context);
    }

    public static ActivityBonusCardInfo_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityBonusCardInfo_.IntentBuilder_(fragment);
    }

    public static ActivityBonusCardInfo_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityBonusCardInfo_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // initActivity must run after this lookup, since it writes message into info_text.
        info_text = ((TextView) hasViews.internalFindViewById(R.id.info_text));
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true consumes the up press; any other item goes to the parent.
        if (item.getItemId() == android.R.id.home) {
            this.home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // If the intent has no extras or no message key, message keeps its previous value, which
        // is null on a first start.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(MESSAGE_EXTRA)) {
                message = extras_.getString(MESSAGE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Refreshes message from the newly set intent.
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityBonusCardInfo_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityBonusCardInfo_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityBonusCardInfo_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityBonusCardInfo_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * A support fragment is tried first, then a platform fragment, then an Activity context;
         * with a plain context the screen starts without a result, so requestCode is unused.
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
         * Stores the text under MESSAGE_EXTRA, the key that injectExtras_ reads back.
         */
        public ActivityBonusCardInfo_.IntentBuilder_ message(String message) {
            return super.extra(MESSAGE_EXTRA, message);
        }

    }

}
