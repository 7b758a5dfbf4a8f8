/*
 * Launches ActivityCardPayment with its order id, form address and binding flag, and prepares the
 * new instance. onCreate reads the three extras before the superclass runs, then sets
 * activity_card_payment. The view-change notice from that layout binds web_view and calls
 * initActivity, which loads formUrl. The activity registers on its own notifier, which is swapped
 * in only for the span of init_ and the superclass onCreate. setIntent reads the extras again but
 * does not reload the page.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the web view and the payment extras of ActivityCardPayment.
 */
public final class ActivityCardPayment_
    extends ActivityCardPayment
    implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this instance. It is current only during init_ and super.onCreate, which is when
     * this activity registers on it, and the setContentView overloads fire it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Keys shared by the builder setters and injectExtras_; any other launcher must use these same
     * names for the values to arrive.
     */
    public final static String PAYMENT_ORDER_ID_EXTRA = "paymentOrderId";
    public final static String FORM_URL_EXTRA = "formUrl";
    public final static String BINDING_EXTRA = "binding";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap precedes init_ so the registration lands on onViewChangedNotifier_ rather than
        // on whatever notifier was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout last fires onViewChanged. Because injectExtras_ has already run,
        // formUrl holds the launch value when initActivity loads it.
        setContentView(R.layout.activity_card_payment);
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

    public static ActivityCardPayment_.IntentBuilder_ intent(Context context) {
        return new ActivityCardPayment_.IntentBuilder_(context);
    }

    public static ActivityCardPayment_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityCardPayment_.IntentBuilder_(fragment);
    }

    public static ActivityCardPayment_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityCardPayment_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Binds web_view before initActivity, which uses it at once; a layout without this id
        // would leave the field null.
        web_view = ((WebView) hasViews.internalFindViewById(R.id.web_view));
        initActivity();
    }

    /**
     * With no extras, or with a key absent, the field keeps its current value: null for the
     * Strings and false for binding on first launch.
     */
    private void injectExtras_() {
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(PAYMENT_ORDER_ID_EXTRA)) {
                paymentOrderId = extras_.getString(PAYMENT_ORDER_ID_EXTRA);
            }
            if (extras_.containsKey(FORM_URL_EXTRA)) {
                formUrl = extras_.getString(FORM_URL_EXTRA);
            }
            if (extras_.containsKey(BINDING_EXTRA)) {
                binding = extras_.getBoolean(BINDING_EXTRA);
            }
        }
    }

    /**
     * A replaced intent updates the fields, but the WebView keeps the page loaded from the first
     * formUrl, since nothing here calls loadUrl again.
     */
    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        injectExtras_();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityCardPayment_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityCardPayment_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ActivityCardPayment_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityCardPayment_.class);
            fragmentSupport_ = fragment;
        }

        /**
         * Routes the start through the support fragment, the platform fragment or an Activity
         * context, in that order. Any other context gets a plain start with no result.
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
         * Each setter stores its value under the matching key and returns the builder, so calls
         * can be chained.
         */
        public ActivityCardPayment_.IntentBuilder_ paymentOrderId(String paymentOrderId) {
            return super.extra(PAYMENT_ORDER_ID_EXTRA, paymentOrderId);
        }

        public ActivityCardPayment_.IntentBuilder_ formUrl(String formUrl) {
            return super.extra(FORM_URL_EXTRA, formUrl);
        }

        public ActivityCardPayment_.IntentBuilder_ binding(boolean binding) {
            return super.extra(BINDING_EXTRA, binding);
        }

    }

}
