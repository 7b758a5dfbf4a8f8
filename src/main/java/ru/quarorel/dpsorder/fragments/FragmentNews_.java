/*
 * Subclasses FragmentNews to bind its views, click handlers and arguments through the
 * AndroidAnnotations notifier API. During onCreate it installs its own notifier so that init_ can
 * register the fragment as a listener and copy the promotion and transition name out of the
 * argument bundle. onCreateView supplies the fragment_news layout, and onViewCreated then fires
 * the notifier. That call runs onViewChanged, which looks up each view by id, attaches the click
 * handlers and calls initFragment. onDestroyView nulls every view field, and FragmentBuilder_
 * creates instances with their arguments.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Promotion;

public final class FragmentNews_
    extends FragmentNews
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder setters and injectFragmentArguments_ both use these keys, so renaming one side
     * alone would leave the fields unset.
     */
    public final static String PROMOTION_ARG = "promotion";
    public final static String TRANSITION_NAME_ARG = "transition_name";
    private View contentView_;
    /**
     * Each instance has its own notifier, so only this fragment's onViewChanged runs when its view
     * is created.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener is static and registers with whichever notifier is
        // current, so this one is installed around init_ and the previous one is restored
        // afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // init_ runs first, so promotion and transition_name are already set when
        // FragmentNews.onCreate runs.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T
        extends View >T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made outside that
        // window return null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass view takes precedence, and the layout is inflated only when it returns
        // null; false leaves attaching to the container to the fragment manager.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_news, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references stops the fragment from holding on to a destroyed view
        // hierarchy until a new view is created.
        contentView_ = null;
        main_container = null;
        title = null;
        description = null;
        no_action_single_text = null;
        container_single = null;
        view_for_single = null;
        image = null;
        no_action_multi = null;
        no_action_single = null;
        gradient = null;
        scrollViewNews = null;
        frameLayout = null;
        contact = null;
        contact_container = null;
        contact_rest = null;
        swipe_close = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires after the superclass has handled the view, which triggers onViewChanged on this
        // fragment.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentNews_.FragmentBuilder_ builder() {
        return new FragmentNews_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        main_container = hasViews.internalFindViewById(R.id.main_container);
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        description = ((TextView) hasViews.internalFindViewById(R.id.description));
        no_action_single_text = ((TextView) hasViews.internalFindViewById(R.id.no_action_single_text));
        container_single = hasViews.internalFindViewById(R.id.container_single);
        view_for_single = hasViews.internalFindViewById(R.id.view_for_single);
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        no_action_multi = hasViews.internalFindViewById(R.id.no_action_multi);
        no_action_single = hasViews.internalFindViewById(R.id.no_action_single);
        gradient = hasViews.internalFindViewById(R.id.gradient);
        scrollViewNews = ((ScrollView) hasViews.internalFindViewById(R.id.scrollViewNews));
        frameLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.frameLayout));
        contact = ((TextView) hasViews.internalFindViewById(R.id.contact));
        contact_container = hasViews.internalFindViewById(R.id.contact_container);
        contact_rest = ((TextView) hasViews.internalFindViewById(R.id.contact_rest));
        swipe_close = ((ImageView) hasViews.internalFindViewById(R.id.swipe_close));
        // If the layout lacks this id, the lookup is null and no click handler is set.
        if (swipe_close!= null) {
            swipe_close.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentNews_.this.close();
                }

            }
            );
        }
        if (image!= null) {
            image.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentNews_.this.image();
                }

            }
            );
        }
        // Called last, so initFragment sees every view field assigned and both click handlers in
        // place.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing bundle or key leaves the corresponding field at its current value.
        if (args_!= null) {
            if (args_.containsKey(PROMOTION_ARG)) {
                promotion = ((Promotion) args_.getSerializable(PROMOTION_ARG));
            }
            if (args_.containsKey(TRANSITION_NAME_ARG)) {
                transition_name = args_.getString(TRANSITION_NAME_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentNews_.FragmentBuilder_ , FragmentNews >
    {


        @Override
        public FragmentNews build() {
            FragmentNews_ fragment_ = new FragmentNews_();
            // args is the bundle that the setter methods below fill in, so every value set before
            // build reaches injectFragmentArguments_.
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Returns the builder so calls chain, e.g.
         * builder().promotion(p).transition_name(name).build().
         */
        public FragmentNews_.FragmentBuilder_ promotion(Promotion promotion) {
            args.putSerializable(PROMOTION_ARG, promotion);
            return this;
        }

        public FragmentNews_.FragmentBuilder_ transition_name(String transition_name) {
            args.putString(TRANSITION_NAME_ARG, transition_name);
            return this;
        }

    }

}
