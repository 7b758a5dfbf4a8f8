/*
 * Extends FragmentPizza to look up its views, read its arguments and move selected calls onto the
 * main thread or a background executor, using the AndroidAnnotations runtime. During onCreate it
 * registers itself with its own notifier and reads the bannerAction argument. In onCreateView it
 * takes or inflates the view. In onViewCreated that notifier calls onViewChanged, which binds the
 * view fields, wires the back button and calls init(). The viewDestroyed_ flag, set false in
 * onCreateView and true in onDestroyView, makes most of the main-thread tasks do nothing once the
 * view is gone.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.Promotion;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public final class FragmentPizza_
    extends FragmentPizza
    implements HasViews, OnViewChangedListener
{

    /**
     * Key for the banner promotion in the arguments Bundle; the builder writes it and
     * injectFragmentArguments_ reads it, so both rely on this one constant.
     */
    public final static String BANNER_ACTION_ARG = "bannerAction";
    /**
     * Gathers the listener registered in init_ and fires it from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Starts true so guarded calls made before a view exists are skipped; volatile so a write on
     * one thread is seen by a task reading it on another.
     */
    private volatile boolean viewDestroyed_ = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one so the registerOnViewChangedListener call
        // in init_ lands on it; the previous notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so bannerAction is already filled in when the base class's
        // onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so any lookup made outside
        // that window yields null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; fragment_pizza is inflated only when it returns
        // null, with attachToRoot false so the container is left for the fragment machinery to
        // attach.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_pizza, container, false);
        }
        {
            // From here, guarded main-thread tasks are allowed to run.
            viewDestroyed_ = false;
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references lets the old view hierarchy be released; onViewChanged binds
        // them again when a new view is created.
        this.contentView_ = null;
        this.list = null;
        this.empty = null;
        this.empty_favorite = null;
        this.back_btn = null;
        this.empty_layout = null;
        this.progress = null;
        this.sliding_layout = null;
        this.main_pager = null;
        this.second_pager = null;
        this.menuLayout = null;
        this.main_actions = null;
        this.second_actions = null;
        this.main_titles = null;
        this.second_titles = null;
        {
            // Tasks still queued with a viewDestroyed_ check become no-ops from now on.
            viewDestroyed_ = true;
        }
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, so the view fields are bound and init() runs each time a view is
        // created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * For example, builder().bannerAction(promo).build() returns a fragment whose arguments carry
     * promo.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is absent from the current view.
        list = ((StickyListHeadersListView) hasViews.internalFindViewById(R.id.list));
        empty = ((TextView) hasViews.internalFindViewById(R.id.empty));
        empty_favorite = ((ImageView) hasViews.internalFindViewById(R.id.empty_favorite));
        back_btn = ((LinearLayout) hasViews.internalFindViewById(R.id.back_btn));
        empty_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.empty_layout));
        progress = hasViews.internalFindViewById(R.id.progress);
        sliding_layout = ((SlidingUpPanelLayout) hasViews.internalFindViewById(R.id.sliding_layout));
        main_pager = ((ViewPager) hasViews.internalFindViewById(R.id.main_pager));
        second_pager = ((ViewPager) hasViews.internalFindViewById(R.id.second_pager));
        menuLayout = hasViews.internalFindViewById(R.id.menuLayout);
        main_actions = hasViews.internalFindViewById(R.id.main_actions);
        second_actions = hasViews.internalFindViewById(R.id.second_actions);
        main_titles = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.main_titles));
        second_titles = ((CirclePageIndicator) hasViews.internalFindViewById(R.id.second_titles));
        // Guarded so a view without back_btn leaves the listener unset instead of throwing.
        if (back_btn!= null) {
            back_btn.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentPizza_.this.onBackClick();
                }
            });
        }
        // Called only after every field above is assigned, so init() sees the bound views.
        init();
    }

    private void injectFragmentArguments_() {
        // With no arguments, or no bannerAction key, the field keeps its existing value.
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(BANNER_ACTION_ARG)) {
                bannerAction = ((Promotion) args.getSerializable(BANNER_ACTION_ARG));
            }
        }
    }

    @Override
    public void initListViewPizza() {
        // A direct check with no thread switch; the base method runs on the caller's thread.
        if (viewDestroyed_) {
            return ;
        }
        super.initListViewPizza();
    }

    @Override
    void slideAction() {
        final Runnable runnable = new Runnable() {


            @Override
            public void run() {
                if (viewDestroyed_) {
                    return ;
                }
                FragmentPizza_.super.slideAction();
            }
        }
        ;
        // Runs five seconds after the call, and only if the view still exists then; unlike the
        // other tasks here it is tagged with the id "SLIDE".
        UiThreadExecutor.runTask("SLIDE", runnable, 5000L);
    }

    @Override
    void onActionsLoad(final List<Promotion> actions) {
        final Runnable runnable = new Runnable() {


            @Override
            public void run() {
                if (viewDestroyed_) {
                    return ;
                }
                FragmentPizza_.super.onActionsLoad(actions);
            }
        }
        ;
        // Posted to the main thread so a background loader can hand results over; the view check
        // happens when the task runs, not when it is posted.
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void onDataLoad(final List<MenuCategoryItem> menuCategoryItems) {
        final Runnable runnable = new Runnable() {


            @Override
            public void run() {
                if (viewDestroyed_) {
                    return ;
                }
                FragmentPizza_.super.onDataLoad(menuCategoryItems);
            }
        }
        ;
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    public void collapse() {
        final Runnable runnable = new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentPizza_.super.collapse();
                }
            }
        }
        ;
        // Delayed 50 ms, then skipped if the view was destroyed in the meantime.
        UiThreadExecutor.runTask("", runnable, 50L);
    }

    @Override
    public void hide() {
        final Runnable runnable = new Runnable() {


            @Override
            public void run() {
                if (!viewDestroyed_) {
                    FragmentPizza_.super.hide();
                }
            }
        }
        ;
        UiThreadExecutor.runTask("", runnable, 50L);
    }

    @Override
    public void refresh() {
        final Runnable runnable = new Runnable() {


            @Override
            public void run() {
                // Unlike the guarded tasks, refresh, slideDelay and move run even after the view
                // is destroyed.
                FragmentPizza_.super.refresh();
            }
        }
        ;
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void slideDelay(final int id) {
        final Runnable runnable = new Runnable() {


            @Override
            public void run() {
                FragmentPizza_.super.slideDelay(id);
            }
        }
        ;
        // Runs one second after the call, passing the captured id unchanged.
        UiThreadExecutor.runTask("", runnable, 1000L);
    }

    @Override
    void move(final int position) {
        final Runnable runnable = new Runnable() {


            @Override
            public void run() {
                FragmentPizza_.super.move(position);
            }
        }
        ;
        // Runs 200 ms after the call.
        UiThreadExecutor.runTask("", runnable, 200L);
    }

    @Override
    void loadActions() {
        // The base loadActions runs off the main thread; any Throwable goes to the default
        // uncaught-exception handler instead of staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FragmentPizza_.super.loadActions();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void loadData() {
        // Same pattern for the base loadData: it runs in the background and failures go to the
        // default handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FragmentPizza_.super.loadData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Collects arguments in the inherited args Bundle and builds a FragmentPizza_ from them.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentPizza>
    {


        @Override
        public FragmentPizza build() {
            FragmentPizza_ fragment_ = new FragmentPizza_();
            // Arguments are set before the fragment is attached, so injectFragmentArguments_ finds
            // them during onCreate.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ bannerAction(Promotion bannerAction) {
            // Stored under BANNER_ACTION_ARG; returning this lets calls chain before build().
            args.putSerializable(BANNER_ACTION_ARG, bannerAction);
            return this;
        }

    }

}
