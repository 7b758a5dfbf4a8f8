/*
 * Subclass of ActivityEvent that carries out the wiring its annotations ask for: it reads the
 * promotion extra, looks up each view once a layout is set, attaches the call and share click
 * handlers, routes the toolbar home item, and then calls initActivity. onCreate registers this
 * instance with a notifier before the parent onCreate runs, and every setContentView afterwards
 * fires onViewChanged. IntentBuilder_ builds an intent for this screen carrying a promotion and
 * starts it from a context, an activity, or either kind of fragment.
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
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.server.model.Promotion;

public final class ActivityEvent_
    extends ActivityEvent
    implements HasViews, OnViewChangedListener
{

    /**
     * Notifier fired by every setContentView; onCreate makes it the current one only while init_
     * and the parent onCreate run, so the listener registration lands on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Key shared by injectExtras_ when reading and by the builder's promotion method when writing.
     */
    public final static String PROMOTION_EXTRA = "promotion";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // The layout is set after the previous notifier is restored, yet it still fires this
        // instance's notifier, which runs onViewChanged and through it initActivity.
        setContentView(R.layout.activity_event);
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

    public static ActivityEvent_.IntentBuilder_ intent(Context context) {
        return new ActivityEvent_.IntentBuilder_(context);
    }

    public static ActivityEvent_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityEvent_.IntentBuilder_(fragment);
    }

    public static ActivityEvent_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityEvent_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Fields are looked up by id; a view missing from the layout leaves its field null, and
        // the click listeners below are attached only when their view exists.
        action_bar_promotion = ((Toolbar) hasViews.internalFindViewById(R.id.action_bar_promotion));
        toolbar_title = ((TextView) hasViews.internalFindViewById(R.id.toolbar_title));
        text = ((TextView) hasViews.internalFindViewById(R.id.text));
        date = ((TextView) hasViews.internalFindViewById(R.id.date));
        contact = ((TextView) hasViews.internalFindViewById(R.id.contact));
        contact_container = hasViews.internalFindViewById(R.id.contact_container);
        buttonCall = ((Button) hasViews.internalFindViewById(R.id.buttonCall));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        // This share button belongs to the activity layout rather than to a pager page, so it
        // calls share_btn with no position.
        View view_share_btn = hasViews.internalFindViewById(R.id.share_btn);
        if (buttonCall!= null) {
            buttonCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    buttonCall();
                }
            });
        }
        if (view_share_btn!= null) {
            view_share_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share_btn();
                }
            });
        }
        // initActivity is called only after every field is bound, since it uses the views and the
        // promotion directly.
        initActivity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item goes to home, which goes back; any other item falls through to the parent.
        if (item.getItemId() == android.R.id.home) {
            this.home();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void injectExtras_() {
        // promotion keeps its previous value, null on first creation, when the intent has no
        // extras or no promotion key.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            // The value is read back as a Serializable.
            if (extras_.containsKey(PROMOTION_EXTRA)) {
                promotion = ((Promotion) extras_.getSerializable(PROMOTION_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // A newly set intent re-reads the promotion, but nothing here fills the views again.
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityEvent_.IntentBuilder_>
    {

        /**
         * At most one of these is set, by whichever constructor was used; startForResult checks
         * the support fragment first, then the platform fragment, then whether the context is an
         * activity.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityEvent_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityEvent_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityEvent_.class);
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
                        // A plain context cannot receive a result, so the request code is dropped
                        // and the activity is simply started.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the promotion under PROMOTION_EXTRA, the key injectExtras_ looks for when the
         * screen starts.
         */
        public ActivityEvent_.IntentBuilder_ promotion(Promotion promotion) {
            return super.extra(PROMOTION_EXTRA, promotion);
        }

    }

}
