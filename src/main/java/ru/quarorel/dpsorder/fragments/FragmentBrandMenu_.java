/*
 * Adds the lifecycle wiring to FragmentBrandMenu. onCreate copies the bannerAction argument into
 * its field. onCreateView inflates the layout, and after onViewCreated the notifier calls
 * onViewChanged, which binds list and menuLayout, routes row taps to list(position) and then runs
 * initFragment. onDestroyView drops the view references. The nested builder creates instances with
 * the argument.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Promotion;

public final class FragmentBrandMenu_ extends FragmentBrandMenu
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key used by both the builder's bannerAction setter and injectFragmentArguments_.
     */
    public final static String BANNER_ACTION_ARG = "bannerAction";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current while init_ registers the listener, then the
        // previous notifier is restored. The argument is injected before super.onCreate runs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null when no view is inflated, that is, before onCreateView or after
        // onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T)(contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_menu_brand only when the superclass gave no view. It is not attached
        // to the container here.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_menu_brand, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to the destroyed views. They are bound again on the next view
        // creation.
        contentView_ = null;
        list = null;
        menuLayout = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged after the view exists, which binds the views and runs initFragment
        // each time.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBrandMenu_.FragmentBuilder_ builder() {
        return new FragmentBrandMenu_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        list = ((ListView) hasViews.internalFindViewById(R.id.list));
        // menuLayout is a plain View, so the generic lookup needs no cast.
        menuLayout = hasViews.internalFindViewById(R.id.menuLayout);
        // The click listener is attached only when the list was found. It passes the row position
        // to list(position), which reads the item from the adapter.
        if (list!= null) {
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FragmentBrandMenu_.this.list(position);
                }
            });
        }
        // Runs after binding, because initFragment sets the adapter on list.
        initFragment();
    }
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without arguments or without the key, bannerAction stays null.
        if (args != null) {
            if (args.containsKey(BANNER_ACTION_ARG)) {
                bannerAction = ((Promotion)(args.getSerializable(BANNER_ACTION_ARG)));
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBrandMenu_.FragmentBuilder_, FragmentBrandMenu> {


        @Override
        public FragmentBrandMenu build() {
            FragmentBrandMenu_ fragment_ = new FragmentBrandMenu_();
            // The bundle filled by bannerAction() becomes the fragment's arguments, which onCreate
            // reads back.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBrandMenu_.FragmentBuilder_ bannerAction(Promotion bannerAction) {
            // Stored with putSerializable and read back with a cast to Promotion, so the value
            // must be serializable.
            args.putSerializable(BANNER_ACTION_ARG, bannerAction);
            return this;
        }

    }
}
