/*
 * Subclass of FragmentActionSlides that inflates fragment_action_slides, binds main_container,
 * main_actions, main_pager and main_titles, and reads the position and bannerAction arguments.
 * loadActions is moved to a background thread and onActionsLoad to the UI thread. onCreate
 * installs its own notifier so init_ can register this fragment and inject arguments before
 * super.onCreate. onViewCreated fires onViewChanged, which binds views and calls initFragment.
 * viewDestroyed_ records whether a view currently exists, so list deliveries arriving after
 * onDestroyView are dropped.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.Promotion;

public final class FragmentActionSlides_
    extends FragmentActionSlides
    implements HasViews, OnViewChangedListener
{

    public final static String POSITION_ARG = "position";
    public final static String BANNER_ACTION_ARG = "bannerAction";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true, becomes false once onCreateView has a view and true again in onDestroyView;
     * volatile so a change made on one thread is seen by any other thread that reads it.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?(null):((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated only when the superclass supplies no view, with attachToRoot false because
            // the fragment manager attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_action_slides, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        main_container = null;
        main_actions = null;
        // Clearing main_pager here is why the page-change listener in initFragment checks it for
        // null before wrapping around.
        main_pager = null;
        main_titles = null;
        viewDestroyed_ = true;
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

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        main_container = hasViews.internalFindViewById(R.id.main_container);
        main_actions = hasViews.internalFindViewById(R.id.main_actions);
        main_pager = ((ViewPager) hasViews.internalFindViewById(R.id.main_pager));
        main_titles = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.main_titles));
        // Runs after the four views are bound, since initFragment uses main_pager and main_titles
        // immediately.
        initFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(POSITION_ARG)) {
                // Missing keys leave the fields untouched, so position stays 0 when no position
                // was given.
                position = args_.getInt(POSITION_ARG);
            }
            if (args_.containsKey(BANNER_ACTION_ARG)) {
                bannerAction = ((Promotion) args_.getSerializable(BANNER_ACTION_ARG));
            }
        }
    }

    @Override
    void onActionsLoad(final List<Promotion> actions) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                // Checked when the task runs on the UI thread, not when it was posted, so a load
                // that finishes after the view is gone leaves the destroyed pager alone.
                if (!viewDestroyed_) {
                    FragmentActionSlides_.super.onActionsLoad(actions);
                }
            }

        }
        , 0L);
    }

    @Override
    void loadActions() {
        // Runs the superclass's fetch on a background thread; a Throwable goes to the default
        // uncaught exception handler with the worker thread as its source.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FragmentActionSlides_.super.loadActions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentActionSlides>
    {


        @Override
        public FragmentActionSlides build() {
            // Always builds this subclass, so view binding, argument injection and thread
            // switching apply to the returned fragment.
            FragmentActionSlides_ fragment_ = new FragmentActionSlides_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentActionSlides_.FragmentBuilder_ position(int position) {
            args.putInt(FragmentActionSlides_.POSITION_ARG, position);
            return this;
        }

        public FragmentActionSlides_.FragmentBuilder_ bannerAction(Promotion bannerAction) {
            args.putSerializable(FragmentActionSlides_.BANNER_ACTION_ARG, bannerAction);
            return this;
        }

    }

}
