/*
 * Hooks FragmentSettings into view binding and the options menu. onCreate registers for view
 * notifications and opts into the menu. Once the view exists, onViewChanged binds cityName,
 * attaches five click handlers (about, push, city, support, mark) and calls initFragment. When the
 * menu is built, onCreateOptionsMenu takes the card item from it before the parent's own handling
 * runs. onDestroyView drops cityName, but card stays as set by the last menu build.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;

/**
 * Binds the city view, the click handlers and the card menu item of FragmentSettings. The card item
 * belongs to the host activity's menu: there is no @OptionsMenu, so nothing is inflated here.
 */
public final class FragmentSettings_
    extends FragmentSettings
    implements HasViews, OnViewChangedListener
{

    /**
     * The current root view; lookups return null while it is null.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap points init_'s registration at this fragment's notifier. The old notifier is
        // restored after the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated from the settings layout when the parent's onCreateView returns nothing.
            contentView_ = inflater.inflate(R.layout.settings, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // cityName is the only view field here, so it is the only one cleared along with the root.
        cityName = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // @OptionsMenuItem needs the fragment to take part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentSettings_.FragmentBuilder_ builder() {
        return new FragmentSettings_.FragmentBuilder_();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // findItem returns null when the menu has no card entry, so card can be null. It is
        // assigned before the super call, so the parent's onCreateOptionsMenu already sees it.
        card = menu.findItem(R.id.card);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The city text view is both a bound field and the click target for selectCity.
        cityName = ((TextView) hasViews.internalFindViewById(R.id.city_settings));
        {
            // Views without fields are looked up only for their listeners. A missing id leaves
            // that action without a handler.
            View view = hasViews.internalFindViewById(R.id.about_app);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FragmentSettings_.this.aboutApp();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.push);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FragmentSettings_.this.push();
                    }

                });
            }
        }
        // Reuses the field just bound rather than doing a second lookup.
        if (cityName != null) {
            cityName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    FragmentSettings_.this.selectCity();
                }

            });
        }
        {
            View view = hasViews.internalFindViewById(R.id.call_support);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FragmentSettings_.this.support();
                    }

                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.mark_app);
            if (view != null) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        FragmentSettings_.this.mark();
                    }

                });
            }
        }
        // Called after all handlers are set.
        initFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentSettings_.FragmentBuilder_, FragmentSettings>
    {

        @Override
        public FragmentSettings build() {
            // The builder defines no argument setters, but setArguments still passes along
            // whatever args the generic builder holds.
            FragmentSettings_ fragment_ = new FragmentSettings_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
