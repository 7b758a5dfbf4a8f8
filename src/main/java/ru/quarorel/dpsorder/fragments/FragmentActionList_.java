/*
 * Subclass of FragmentActionList that fills its arguments and views and starts initFragment.
 * onCreate registers this instance with its own notifier and reads promotion and actionToShow from
 * the arguments bundle. onCreateView inflates fragment_actions if the parent returned no view.
 * onViewCreated fires the notifier, and onViewChanged binds list and text_no_actions before
 * calling initFragment. showActionFromPush is overridden so the base body runs on the main thread
 * one second later. builder() collects both arguments into the bundle that build() attaches.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Promotion;

public final class FragmentActionList_
    extends FragmentActionList
    implements HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped only around init_, so this fragment is registered with
        // its own notifier and the previous one is restored for other objects.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Without a content view, for example after onDestroyView, every lookup returns null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_actions, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references stops the fragment holding views after its view is gone. A
        // later onCreateView and onViewCreated bind them again.
        contentView_ = null;
        list = null;
        text_no_actions = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentActionList_.FragmentBuilder_ builder() {
        return new FragmentActionList_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // initFragment reads both views at once, so they must be assigned first.
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        text_no_actions = ((TextView) hasViews.internalFindViewById(R.id.text_no_actions));
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(PROMOTION_ARG)) {
                promotion = ((Promotion) args_.getSerializable(PROMOTION_ARG));
            }
            // getInt is called only when the key is present. Otherwise actionToShow keeps its
            // field value, which is 0 for a new instance and means nothing to open.
            if (args_.containsKey(ACTION_TO_SHOW_ARG)) {
                actionToShow = args_.getInt(ACTION_TO_SHOW_ARG);
            }
        }
    }

    /**
     * The call returns at once, and the base body is posted to the main thread with a 1000 ms
     * delay.
     */
    @Override
    void showActionFromPush() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                // Qualified super reaches the base implementation. A plain call would land back in
                // this override and post again without end.
                FragmentActionList_.super.showActionFromPush();
            }
        }, 1000L);
    }


    public static final String PROMOTION_ARG = "promotion";
    public static final String ACTION_TO_SHOW_ARG = "actionToShow";

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentActionList_.FragmentBuilder_, FragmentActionList>
    {


        @Override
        public FragmentActionList build() {
            // Always this subclass, so the argument injection and view binding above take effect.
            FragmentActionList_ fragment_ = new FragmentActionList_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentActionList_.FragmentBuilder_ promotion(Promotion promotion) {
            args.putSerializable(PROMOTION_ARG, promotion);
            return this;
        }

        /**
         * The id is stored as given, so a value of 0 or below makes initFragment skip the lookup.
         */
        public FragmentActionList_.FragmentBuilder_ actionToShow(int actionToShow) {
            args.putInt(ACTION_TO_SHOW_ARG, actionToShow);
            return this;
        }

    }

}
