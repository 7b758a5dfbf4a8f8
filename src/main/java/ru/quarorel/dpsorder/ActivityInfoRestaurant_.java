/*
 * Extends ActivityInfoRestaurant so that the views of its restaurant card and the share, route and
 * phone clicks are bound before its own setup runs. onCreate registers this object as a view
 * listener, lets the parent create, then sets restaraunt_activity. The resulting notification runs
 * onViewChanged, which looks up thirteen views, attaches three click listeners and calls
 * initActivity. No extras are injected, and no menu or thread handling is added here, so those
 * stay with the parent. IntentBuilder_ and the static intent methods build an Intent aimed at this
 * subclass.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Binds the views and click handlers of ActivityInfoRestaurant. The restaurant comes in the raw
 * extras "item" and "backToBrands", which the activity reads itself.
 */
public final class ActivityInfoRestaurant_
    extends ActivityInfoRestaurant
    implements HasViews, OnViewChangedListener
{

    /**
     * Holds the listener registered in init_ and calls it each time content is set on this
     * activity.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The global notifier is replaced only while init_ and super.onCreate run, so the
        // registration lands on this activity. The previous notifier is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registering before super.onCreate means a setContentView inside the parent's onCreate
        // would already bind the views.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call is what binds the views and runs initActivity, through the overridden setter
        // below.
        setContentView(R.layout.restaraunt_activity);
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
        // Each content setter notifies once the parent has installed the view, so all thirteen
        // fields are re-read and initActivity runs again.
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

    /**
     * The factories differ only in whether a Context, a platform Fragment or an androidx Fragment
     * later starts the screen and receives any result.
     */
    public static ActivityInfoRestaurant_.IntentBuilder_ intent(Context context) {
        return new ActivityInfoRestaurant_.IntentBuilder_(context);
    }

    public static ActivityInfoRestaurant_.IntentBuilder_ intent(Fragment fragment) {
        return new ActivityInfoRestaurant_.IntentBuilder_(fragment);
    }

    public static ActivityInfoRestaurant_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new ActivityInfoRestaurant_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // All fields are assigned before listeners and initActivity. A view of another class under
        // one of these ids makes its cast throw ClassCastException here, before any setup runs.
        restaraunt_name = ((TextView) hasViews.internalFindViewById(R.id.restaraunt_name));
        restaraunt_adress = ((TextView) hasViews.internalFindViewById(R.id.restaraunt_adress));
        restaraunt_worktime = ((TextView) hasViews.internalFindViewById(R.id.restaraunt_worktime));
        share_btn = ((TextView) hasViews.internalFindViewById(R.id.share_btn));
        additional_info = ((TextView) hasViews.internalFindViewById(R.id.additional_info));
        get_route = ((TextView) hasViews.internalFindViewById(R.id.get_route));
        phone = ((TextView) hasViews.internalFindViewById(R.id.phone));
        titles = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.titles));
        pager = ((ViewPager) hasViews.internalFindViewById(R.id.pager));
        images_la = hasViews.internalFindViewById(R.id.images_la);
        phones_la = hasViews.internalFindViewById(R.id.phones_la);
        address_la = hasViews.internalFindViewById(R.id.address_la);
        map_la = hasViews.internalFindViewById(R.id.map_la);
        // Listeners go on the fields just assigned, and only when they are non-null. Each click
        // calls the parent method of the same name with no arguments.
        if (share_btn != null) {
            share_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityInfoRestaurant_.this.share_btn();
                }

            });
        }
        if (get_route != null) {
            get_route.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityInfoRestaurant_.this.get_route();
                }

            });
        }
        if (phone != null) {
            phone.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ActivityInfoRestaurant_.this.phone();
                }

            });
        }
        // Runs last, once the card views and their three listeners are in place.
        initActivity();
    }

    /**
     * Targets ActivityInfoRestaurant_ rather than the parent class, so this wiring runs. Extras
     * the activity needs must be added through the builder's generic extra methods.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<ActivityInfoRestaurant_.IntentBuilder_>
    {

        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ActivityInfoRestaurant_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            // The fragment's activity supplies the Context for the Intent, and the fragment is
            // kept so that it receives the result.
            super(fragment.getActivity(), ActivityInfoRestaurant_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ActivityInfoRestaurant_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // The starter is chosen in this order: androidx fragment, then platform fragment, then
            // an Activity context, then a plain Context. For example, a call from a service
            // context reaches the last branch and gets no result.
            if (fragmentSupport_ != null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Returned so the caller can chain a transition on the starting context.
            return new PostActivityStarter(context);
        }

    }

}
