/*
 * Adds the lifecycle wiring to FragmentActions. onCreate copies the arguments bundle into the
 * promotion and actionToShow fields. onCreateView inflates the layout, and after onViewCreated the
 * notifier calls onViewChanged, which binds the views and then runs initFragment. onDestroyView
 * drops the view references. The nested builder is how instances are created with their arguments.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Promotion;

public final class FragmentActions_ extends FragmentActions
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle keys shared by the builder setters and injectFragmentArguments_. Both sides must use
     * the same string.
     */
    public final static String PROMOTION_ARG = "promotion";
    public final static String ACTION_TO_SHOW_ARG = "actionToShow";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current so that init_ registers the listener on it. The
        // previous notifier is restored afterwards. init_ runs before super.onCreate, so the
        // arguments are already in the fields when the base class creates itself.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, because lookups need the
        // inflated view.
        if (contentView_ == null) {
            return null;
        }
        return ((T)(contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_actions itself only when the superclass returned no view. attachToRoot
        // is false, so the container attaches it later.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_actions, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the references to the destroyed view hierarchy. The next onCreateView and
        // onViewChanged bind them again.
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
        // Runs onViewChanged once the view exists, so binding and initFragment happen on every
        // view creation.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentActions_.FragmentBuilder_ builder() {
        return new FragmentActions_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views must be bound before initFragment runs, because initFragment uses list and
        // text_no_actions directly.
        list = ((RecyclerView) hasViews.internalFindViewById(R.id.list));
        text_no_actions = ((TextView) hasViews.internalFindViewById(R.id.text_no_actions));
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Missing keys leave the field defaults, promotion null and actionToShow 0, which
        // initFragment treats as nothing to open.
        if (args!= null) {
            if (args.containsKey(PROMOTION_ARG)) {
                promotion = ((Promotion)(args.getSerializable(PROMOTION_ARG)));
            }
            if (args.containsKey(ACTION_TO_SHOW_ARG)) {
                actionToShow = (args.getInt(ACTION_TO_SHOW_ARG));
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentActions_.FragmentBuilder_, FragmentActions>
    {


        @Override
        public FragmentActions build() {
            FragmentActions_ fragment_ = new FragmentActions_();
            // args is the bundle the setters filled, and it becomes the fragment's arguments that
            // onCreate later reads.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentActions_.FragmentBuilder_ promotion(Promotion promotion) {
            args.putSerializable(PROMOTION_ARG, promotion);
            return this;
        }

        public FragmentActions_.FragmentBuilder_ actionToShow(int actionToShow) {
            args.putInt(ACTION_TO_SHOW_ARG, actionToShow);
            return this;
        }

    }

}
