/*
 * Adds view binding, argument injection and thread dispatch on top of FragmentMainPage. onCreate
 * makes this fragment's notifier current while init_ registers the fragment as a listener and
 * reads the bannerAction argument. After onViewCreated, the notifier calls onViewChanged, which
 * binds the views, wires the back button and then calls init(). viewDestroyed_ turns false when
 * the view is created and true when it is destroyed, and most of the UI-side wrappers check it so
 * that calls arriving without a view are dropped. Loading methods run on background threads, and
 * their results are posted back to the UI thread.
 */
package ru.quarorel.dpsorder.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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

public final class FragmentMainPage_ extends FragmentMainPage
    implements HasViews, OnViewChangedListener
{

    /**
     * Bundle key shared by the builder's bannerAction setter and injectFragmentArguments_, so both
     * sides must use this same string.
     */
    public static final String BANNER_ACTION_ARG = "bannerAction";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Starts true, so the guarded wrappers do nothing before onCreateView has run. It is volatile,
     * so a write on one thread is seen by a read on another.
     */
    private volatile boolean viewDestroyed_ = true;

    public void onCreate(Bundle savedInstanceState)
    {
        // The fragment's notifier is current only while init_ runs, so the registration in init_
        // attaches this fragment to onViewChangedNotifier_. The previous notifier is restored
        // afterwards, so notifiers of other objects stay unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView and after onDestroyView, so bindings done at those times
     * leave the fields null.
     */
    public <T extends View> T internalFindViewById(int id)
    {
        if (contentView_ == null)
        {
            return null;
        } else
        {
            return (T)contentView_.findViewById(id);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // A view supplied by the superclass wins; fragment_main_page is inflated only when it
        // returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null)
        {
            contentView_ = inflater.inflate(R.layout.fragment_main_page, container, false);
        }
        viewDestroyed_ = false;
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops every bound view so the destroyed hierarchy is not kept referenced. It also sets
        // the flag that makes the guarded wrappers skip their work.
        contentView_ = null;
        list = null;
        empty = null;
        empty_favorite = null;
        back_btn = null;
        empty_layout = null;
        recycle_picker = null;
        progress = null;
        menuLayout = null;
        viewDestroyed_ = true;
    }

    private void init_(Bundle savedInstanceState)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged once the view exists, which is what binds the view fields before
        // init() runs.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public void onViewChanged(HasViews hasViews)
    {
        list = (StickyListHeadersListView)hasViews.internalFindViewById(R.id.list);
        empty = (TextView)hasViews.internalFindViewById(R.id.empty);
        empty_favorite = (ImageView)hasViews.internalFindViewById(R.id.empty_favorite);
        back_btn = (LinearLayout)hasViews.internalFindViewById(R.id.back_btn);
        empty_layout = (LinearLayout)hasViews.internalFindViewById(R.id.empty_layout);
        recycle_picker = (RecyclerView)hasViews.internalFindViewById(R.id.recycle_picker);
        progress = hasViews.internalFindViewById(R.id.progress);
        menuLayout = hasViews.internalFindViewById(R.id.menuLayout);
        // The layout may lack back_btn, in which case no click handler is attached.
        if (back_btn != null)
        {
            back_btn.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    onBackClick();
                }

            });
        }
        // Runs last so init() sees every bound view.
        init();
    }

    private void injectFragmentArguments_()
    {
        Bundle args = getArguments();
        if (args != null)
        {
            // When the key is absent, the field keeps its current value.
            if (args.containsKey(BANNER_ACTION_ARG))
            {
                bannerAction = (Promotion)args.getSerializable(BANNER_ACTION_ARG);
            }
        }
    }

    public void initListViewPizza()
    {
        // Runs on the caller's thread and is skipped entirely when there is no view.
        if (!viewDestroyed_)
        {
            super.initListViewPizza();
        }
    }

    void slideAction()
    {
        // Runs the superclass slideAction 3000 ms later on the UI thread under the tag
        // "SLIDE_ACTION". The view check is made when the task runs, not when it is scheduled.
        UiThreadExecutor.runTask("SLIDE_ACTION", new Runnable() {

            public void run()
            {
                if (!viewDestroyed_)
                {
                    FragmentMainPage_.super.slideAction();
                }
            }

        }, 3000L);
    }

    /**
     * Posts the loaded banners to the UI thread with no delay. A view destroyed in between causes
     * the result to be discarded.
     */
    void onActionsLoad(final List<Promotion> banners)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                if (!viewDestroyed_)
                {
                    FragmentMainPage_.super.onActionsLoad(banners);
                }
            }

        }, 0L);
    }

    void onDataLoad(final List<MenuCategoryItem> menuCategoryItems)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                if (!viewDestroyed_)
                {
                    FragmentMainPage_.super.onDataLoad(menuCategoryItems);
                }
            }

        }, 0L);
    }

    public void hide()
    {
        if (!viewDestroyed_)
        {
            super.hide();
        }
    }

    public void showPromotionLayout()
    {
        if (!viewDestroyed_)
        {
            super.showPromotionLayout();
        }
    }

    /**
     * Unlike the other UI wrappers, refresh does not check viewDestroyed_.
     */
    public void refresh()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                FragmentMainPage_.super.refresh();
            }
        }, 0L);
    }

    void loadActions()
    {
        // Runs the superclass loadActions off the UI thread. Any Throwable is handed to the
        // default uncaught exception handler instead of staying inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    FragmentMainPage_.super.loadActions();
                    return;
                }
                catch (Throwable e)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    void loadData()
    {
        // Same background dispatch as loadActions; results are expected to come back through
        // onDataLoad, which returns to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    FragmentMainPage_.super.loadData();
                    return;
                }
                catch (Throwable e)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FragmentMainPage>
    {

        public FragmentMainPage build()
        {
            // The builder's accumulated args are attached before return, so
            // injectFragmentArguments_ finds them during onCreate.
            FragmentMainPage_ fragment_ = new FragmentMainPage_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ bannerAction(Promotion bannerAction)
        {
            args.putSerializable(BANNER_ACTION_ARG, bannerAction);
            return this;
        }
    }

}
