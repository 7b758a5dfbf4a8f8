/*
 * Subclass of FragmentActionNew that inflates the fragment_action_new layout, binds its views into
 * the superclass fields and wires clicks on swipe_close, image and btn_conditions to close, image
 * and btn_conditions. During onCreate it swaps in its own notifier so init_ can register this
 * fragment as a listener and inject the promotion and transition_name arguments before
 * super.onCreate runs. onViewCreated then fires that notifier, which calls onViewChanged to look
 * up views and finally initFragment. promoCheck is moved to a background thread and onPromoChecked
 * back to the UI thread, and FragmentBuilder_ packs the arguments into a Bundle on a new instance.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Space;
import android.widget.TextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.CheckPromocode;
import ru.quarorel.dpsorder.server.model.Promotion;

public final class FragmentActionNew_
    extends FragmentActionNew
    implements HasViews, OnViewChangedListener
{

    /**
     * The builder writes and injectFragmentArguments_ reads under these same keys, so renaming one
     * side alone breaks argument delivery.
     */
    public final static String PROMOTION_ARG = "promotion";
    public final static String TRANSITION_NAME_ARG = "transition_name";
    /**
     * Root view, set in onCreateView and cleared in onDestroyView; internalFindViewById returns
     * null whenever it is null.
     */
    private View contentView_;
    /**
     * Owned by this fragment; init_ registers this fragment as its listener, and onViewCreated
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener attaches to whichever notifier is current, so this one is
        // installed first and the previous one is restored after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so promotion and transition_name are already set when the
        // superclass's onCreate executes.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The unchecked cast means asking for the wrong view type fails with a ClassCastException
        // at the caller, not here.
        return ((contentView_ == null)?(null):((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may supply its own view; the layout is inflated only when it returns
        // null, with attachToRoot false because the fragment manager adds the view to container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_action_new, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and every bound view lets the old hierarchy be collected while the
        // fragment lives on without a view; these fields read null until the next onViewChanged.
        contentView_ = null;
        title = null;
        title2 = null;
        description = null;
        description2 = null;
        no_action_single_text = null;
        conditions = null;
        no_action_single_multi = null;
        container_single = null;
        view_for_single = null;
        view_for_multi = null;
        scrollCompensation = null;
        buttonFooter = null;
        btn_conditions = null;
        image = null;
        no_action_multi = null;
        no_action_single = null;
        gradient = null;
        container = null;
        scrollView = null;
        frameLayout = null;
        swipe_close = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding views and calling initFragment happen here, after super.onViewCreated has
        // finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A missing id yields null, and the casts pass null through, so these fields can be null
        // if the layout lacks a view.
        title = ((TextView) hasViews.internalFindViewById(R.id.title));
        title2 = ((TextView) hasViews.internalFindViewById(R.id.title2));
        description = ((TextView) hasViews.internalFindViewById(R.id.description));
        description2 = ((TextView) hasViews.internalFindViewById(R.id.description2));
        no_action_single_text = ((TextView) hasViews.internalFindViewById(R.id.no_action_single_text));
        conditions = ((TextView) hasViews.internalFindViewById(R.id.conditions));
        no_action_single_multi = ((TextView) hasViews.internalFindViewById(R.id.no_action_single_multi));
        container_single = hasViews.internalFindViewById(R.id.container_single);
        view_for_single = hasViews.internalFindViewById(R.id.view_for_single);
        view_for_multi = hasViews.internalFindViewById(R.id.view_for_multi);
        scrollCompensation = ((Space) hasViews.internalFindViewById(R.id.scroll_space_compensation));
        buttonFooter = hasViews.internalFindViewById(R.id.button_footer);
        btn_conditions = ((Button) hasViews.internalFindViewById(R.id.btn_conditions));
        image = ((ImageView) hasViews.internalFindViewById(R.id.image));
        no_action_multi = hasViews.internalFindViewById(R.id.no_action_multi);
        no_action_single = hasViews.internalFindViewById(R.id.no_action_single);
        gradient = hasViews.internalFindViewById(R.id.gradient);
        container = ((LinearLayout) hasViews.internalFindViewById(R.id.container));
        scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView));
        frameLayout = ((FrameLayout) hasViews.internalFindViewById(R.id.frameLayout));
        swipe_close = ((ImageView) hasViews.internalFindViewById(R.id.swipe_close));
        {
            // The listener is attached only if the view exists; the handler calls back on the
            // enclosing fragment instance.
            View view = hasViews.internalFindViewById(R.id.swipe_close);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentActionNew_.this.close();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.image);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentActionNew_.this.image();
                    }

                }
                );
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.btn_conditions);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        FragmentActionNew_.this.btn_conditions();
                    }

                }
                );
            }
        }
        // Called last so initFragment can rely on every field and click listener above being set.
        initFragment();
    }

    private void injectFragmentArguments_() {
        // When there are no arguments or a key is absent, the field keeps its current value; a
        // non-Promotion value under PROMOTION_ARG throws ClassCastException here.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(PROMOTION_ARG)) {
                promotion = ((Promotion) args_.getSerializable(PROMOTION_ARG));
            }
            if (args_.containsKey(TRANSITION_NAME_ARG)) {
                transition_name = args_.getString(TRANSITION_NAME_ARG);
            }
        }
    }

    @Override
    void onPromoChecked(final CheckPromocode checkPromocode, final String code) {
        // Posts the superclass call to the main thread with no delay, so its result handling
        // touches views on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentActionNew_.super.onPromoChecked(checkPromocode, code);
            }

        }
        , 0L);
    }

    @Override
    void promoCheck(final String code) {
        // Runs super.promoCheck on a background thread; any Throwable is handed to the default
        // uncaught exception handler with the worker thread as its source.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FragmentActionNew_.super.promoCheck(code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentActionNew>
    {


        @Override
        public FragmentActionNew build() {
            // Always builds this subclass, so view binding and the thread switching above apply;
            // the builder's args Bundle becomes the fragment's arguments.
            FragmentActionNew_ fragment_ = new FragmentActionNew_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentActionNew_.FragmentBuilder_ promotion(Promotion promotion) {
            // putSerializable only accepts Serializable values, so Promotion has to stay
            // Serializable for this builder to compile.
            args.putSerializable(FragmentActionNew_.PROMOTION_ARG, promotion);
            return this;
        }

        public FragmentActionNew_.FragmentBuilder_ transition_name(String transitionName) {
            args.putString(FragmentActionNew_.TRANSITION_NAME_ARG, transitionName);
            return this;
        }

    }

}
