/*
 * Shows the menu item list with a sliding-up panel of promotions above it that advances on its
 * own. init waits for the activity's loaded flag or the LOAD_COMPLETED broadcast, then
 * initListViewPizza starts two background loads. Promotions reach onActionsLoad, which fills two
 * fragment lists padded with copies of the last and first promotion, and menu items reach
 * onDataLoad, which builds the list adapter. Each visible pager has a clone pager that is never
 * added to the layout; its unpadded adapter only drives a circle indicator. Panel slide events,
 * list scrolling and the five-second SLIDE timer keep the pagers, their clones and the two action
 * views in step.
 */
package ru.quarorel.dpsorder.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.UiThreadExecutor;

import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.adapters.MenuItemsAdapter;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.PositionManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@EFragment(R.layout.fragment_pizza)
public class FragmentPizza extends BaseDPSOrderFragment {

    @ViewById(R.id.back_btn)
    LinearLayout back_btn;

    @ViewById(R.id.empty)
    TextView empty;

    @ViewById(R.id.empty_layout)
    LinearLayout empty_layout;

    @ViewById(R.id.empty_favorite)
    ImageView empty_favorite;

    @ViewById(R.id.list)
    StickyListHeadersListView list;

    @ViewById(R.id.menuLayout)
    View menuLayout;

    @ViewById(R.id.sliding_layout)
    SlidingUpPanelLayout sliding_layout;

    /**
     * Pager in the panel's expanded part, showing full FragmentActionNew_ pages from the padded
     * mFragments list.
     */
    @ViewById(R.id.main_pager)
    public ViewPager main_pager;

    /**
     * Built in initListViewPizza and never attached to a view; it only holds the unpadded position
     * that main_titles draws, kept one lower than main_pager.
     */
    public ViewPager main_pager_clone;

    @ViewById(R.id.main_titles)
    CirclePageIndicator main_titles;

    /**
     * Pager in the panel's collapsed strip, showing FragmentActionHeader_ pages; it is the one the
     * SLIDE timer advances.
     */
    @ViewById(R.id.second_pager)
    public ViewPager second_pager;

    /**
     * Unattached counterpart of second_pager that backs second_titles, one index lower than
     * second_pager.
     */
    public ViewPager second_pager_clone;

    @ViewById(R.id.second_titles)
    CirclePageIndicator second_titles;

    /**
     * Shown while the panel is collapsed and faded out as it expands; main_actions fades the
     * opposite way.
     */
    @ViewById(R.id.second_actions)
    View second_actions;

    @ViewById(R.id.main_actions)
    View main_actions;

    @ViewById(R.id.progress)
    View progress;

    /**
     * When present, onActionsLoad opens the panel fully on the promotion with this id and locks
     * dragging.
     */
    @FragmentArg
    Promotion bannerAction;

    MenuItemsAdapter pizzaAdapter;

    /**
     * The unpadded promotions from the last load; goToAction searches it by id, and the scroll
     * listener does nothing while it is null or empty.
     */
    List<Promotion> actions;

    /**
     * Padded page list: for promotions A, B, C it holds C, A, B, C, A, so a swipe past either end
     * lands on a copy that the idle handler swaps for the real page.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();

    /**
     * Header-page counterpart of mFragments, padded the same way and read by the second pager
     * adapters.
     */
    private List<Fragment> mFragmentsTitles = new ArrayList<Fragment>();

    /**
     * Tracks whether menuLayout's children are enabled, so a DRAGGING state disables them once and
     * the next non-dragging state re-enables them once.
     */
    private boolean isViewGroupEnabled = true;

    /**
     * Fired by ActivityMain.LOAD_COMPLETED and reloads promotions and menu items; exceptions are
     * only printed so a reload on a torn-down view does not crash the app.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                initListViewPizza();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Re-registers the load receiver on each resume and, if the activity has already loaded,
     * refreshes the promotions (or hides the panel when NEW_ACTIONS is off).
     */
    @Override
    public void onResume() {
        super.onResume();
        trackPage(AnalyticsPages.MENU_PAGE);
        // pizzaAdapter is null until the first onDataLoad, so the redraw is skipped before then.
        if(pizzaAdapter!=null)
        pizzaAdapter.notifyDataSetChanged();
        try {
            // One registered on an earlier resume is dropped first, so a broadcast reloads once.
            getActivity().unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
        }
        // Registering can fail on a detached fragment; the failure is swallowed and the fragment
        // then relies on the loaded check below.
        try {
            getActivity().registerReceiver(
                broadcastReceiver,
                new IntentFilter(ActivityMain.LOAD_COMPLETED));
        } catch (Exception e) {
        }
        if(((ActivityMain_)getActivity()).loaded) {
            if(BuildConfig.NEW_ACTIONS)
                loadActions();
            else
                hide();
        }
    }

    /**
     * Runs once views are bound: shows the spinner, hides the list, empty views and panel, and
     * loads at once only if the activity has already finished loading.
     */
    @AfterViews
    public void init(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            list.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        }
        list.setDivider(null);
        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        progress.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        empty.setVisibility(View.GONE);
        empty_layout.setVisibility(View.GONE);
        if(((ActivityMain_)getActivity()).loaded)
            initListViewPizza();
        // Consumes every touch on the indicators so a tap cannot change pages; initListViewPizza
        // later replaces the main_titles handler.
        main_titles.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        second_titles.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Requires onDataLoad to have created pizzaAdapter first, otherwise it throws.
     */
    @UiThread
    public void refresh() {
        pizzaAdapter.notifyDataSetChanged();
    }

    /**
     * Skipped once the view is destroyed. Starts both background loads and wires the pager, panel
     * and indicator listeners.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    public void initListViewPizza(){
        progress.setVisibility(View.VISIBLE);
        list.setVisibility(View.GONE);
        if(BuildConfig.NEW_ACTIONS)
            loadActions();
        else
            hide();
        loadData();
        empty.setVisibility(View.GONE);
        empty_layout.setVisibility(View.GONE);
        // Any touch other than a release cancels the pending auto-advance; the release schedules a
        // new one five seconds out. Returning false lets the pager still handle the swipe.
        second_pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()!=MotionEvent.ACTION_UP){
                    UiThreadExecutor.cancelAll("SLIDE");
                }else{
                    slideAction();
                }
                return false;
            }
        });

        // New clones are made on every call, and onActionsLoad then binds adapters and indicators
        // to them.
        main_pager_clone = new ViewPager(getActivity());
        second_pager_clone = new ViewPager(getActivity());
        // The first and last pages are copies of the opposite ends; jump over them to loop endlessly
        main_pager.addOnPageChangeListener(new ViewPager.
                OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // The adapter is set only after promotions load, so idle events before that are
                // ignored.
                if(main_pager.getAdapter()!=null) {
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        int pageIndex = main_pager.getCurrentItem();
                        // length is the real promotion count: with A, B, C the pager has 5 pages,
                        // so length is 3, index 0 is the copy of C and index 4 the copy of A.
                        int length = main_pager.getAdapter().getCount()-2;
                        if (pageIndex == 0) {
                            // Index 0 (copy of C) jumps without animation to index 3, the real C,
                            // and the clone to 2.
                            main_pager.setCurrentItem(length, false);
                            main_pager_clone.setCurrentItem(length-1, false);
                        } else if (pageIndex > length) {
                            // Index 4 (copy of A) jumps to index 1, the real A, and the clone to
                            // 0.
                            main_pager.setCurrentItem(1, false);
                            main_pager_clone.setCurrentItem(0, false);
                        } else {
                            main_pager_clone.setCurrentItem(pageIndex-1, true);
                        }
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
        // Same wrap-around handling as main_pager, applied to the header strip and its clone.
        second_pager.addOnPageChangeListener(new ViewPager.
                OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    int pageIndex = second_pager.getCurrentItem();
                    // No adapter check here, unlike main_pager; this assumes idle events only
                    // arrive after onActionsLoad has set an adapter.
                    int length = second_pager.getAdapter().getCount()-2;

                    if (pageIndex == 0) {
                        second_pager.setCurrentItem(length, false);
                        second_pager_clone.setCurrentItem(length - 1, false);
                    } else if (pageIndex > length) {
                        second_pager.setCurrentItem(1, false);
                        second_pager_clone.setCurrentItem(0, false);
                    } else {
                        second_pager_clone.setCurrentItem(pageIndex - 1, true);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }
        });
        sliding_layout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // main_actions is invisible only while fully collapsed, so the pager the user last
                // saw is copied into the other one before it comes into view.
                if(main_actions.getVisibility()!=View.INVISIBLE){
                    second_pager.setCurrentItem(main_pager.getCurrentItem());
                    second_pager_clone.setCurrentItem(main_pager_clone.getCurrentItem());
                }else{
                    main_pager.setCurrentItem(second_pager.getCurrentItem());
                    main_pager_clone.setCurrentItem(second_pager_clone.getCurrentItem());
                }
                // At any offset strictly between 0 and 1 the panel is moving: auto-advance stops
                // and both action views stay visible so they can cross-fade.
                if(Math.abs(slideOffset-0)>0.000001f && Math.abs(slideOffset-1)>0.000001f) {
                    UiThreadExecutor.cancelAll("SLIDE");
                    main_actions.setVisibility(View.VISIBLE);
                    second_actions.setVisibility(View.VISIBLE);
                }

                main_actions.setAlpha(slideOffset);
                second_actions.setAlpha(1- slideOffset);

                // Fully collapsed: the auto-advance restarts and only the header strip stays
                // visible.
                if(Math.abs(slideOffset-0)<0.000001f) {
                    UiThreadExecutor.cancelAll("SLIDE");
                    slideAction();
                    main_actions.setVisibility(View.INVISIBLE);
                    second_actions.setVisibility(View.VISIBLE);
                }
                // Fully expanded: dragging is turned off so the panel can only close through a tap
                // on main_titles, and only the expanded view stays visible.
                if(Math.abs(slideOffset-1)<0.000001f) {
                    sliding_layout.setTouchEnabled(false);
                    main_actions.setVisibility(View.VISIBLE);
                    second_actions.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
                Log.d("onPanelStateChanged", previousState.toString() + " -> "  + newState.toString());
                if(menuLayout!=null) {
                    // Menu controls are disabled while the panel is dragged so the drag cannot
                    // also trigger them.
                    if (isViewGroupEnabled && newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
                        enableDisableViewGroup((ViewGroup) menuLayout, false);
                    }
                    if (!isViewGroupEnabled && newState != SlidingUpPanelLayout.PanelState.DRAGGING) {
                        enableDisableViewGroup((ViewGroup) menuLayout, true);
                    }
                }
            }
        });
        // Replaces the touch swallower from init: a touch on the expanded panel's indicator
        // collapses it and turns dragging back on. Other touches are still consumed.
        main_titles.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(sliding_layout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                    sliding_layout.setTouchEnabled(true);
                }
                return true;
            }
        });
    }

    /**
     * Walks the whole view tree under viewGroup depth-first and sets every descendant's enabled
     * state; the group itself is left unchanged.
     */
    private void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        isViewGroupEnabled = enabled;
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
    }

    @Nullable
    public SlidingUpPanelLayout getSlidingLayout(){
        return sliding_layout;
    }

    /**
     * Runs on the UI thread 5000 ms after each call under id SLIDE, so cancelAll("SLIDE") stops
     * the cycle; it ends by calling itself, which schedules the next step five seconds later.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread(delay = 5000, id = "SLIDE")
    void slideAction(){
        // Advances one page unless already on the last padded page (size minus 1), in which case
        // it goes back to 0. The clone follows at one less than the pager's new index.
        if(second_pager.getCurrentItem()+1!=mFragmentsTitles.size()) {
            second_pager.setCurrentItem(second_pager.getCurrentItem() + 1, true);
            second_pager_clone.setCurrentItem(second_pager.getCurrentItem() - 1, true);
        }else{
            second_pager.setCurrentItem(0, true);
            second_pager_clone.setCurrentItem(0, true);
        }
        if(main_pager.getCurrentItem()+1!=mFragments.size()) {
            main_pager.setCurrentItem(main_pager.getCurrentItem() + 1, true);
            main_pager_clone.setCurrentItem(main_pager.getCurrentItem() - 1, true);
        }else{
            main_pager.setCurrentItem(0, true);
            main_pager_clone.setCurrentItem(0, true);
        }
        slideAction();
    }

    /**
     * Reads the saved promotions off the UI thread and hands them to onActionsLoad.
     */
    @Background
    void loadActions(){
        onActionsLoad(RequestManager.getInstance().getSavedActions());
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void onActionsLoad(List<Promotion> data){
        Utils.hideProgress();
        // A null list leaves the current pages untouched; an empty list still clears them and
        // installs adapters with zero pages.
        if(data==null) return;
        try {
            actions = data;
            mFragments.clear();
            mFragmentsTitles.clear();

            if(!data.isEmpty()){
                // Shows the panel only when there is at least one promotion. A banner promotion
                // expands it below instead, which this collapse, run 50 ms later, would undo.
                if(bannerAction==null)
                    collapse();
                // Last and first promotions are added again at both ends so the pagers can wrap around
                mFragments.add(FragmentActionNew_.builder().arg(FragmentActionNew_.PROMOTION_ARG, data.get(data.size() - 1)).build());
                mFragmentsTitles.add(FragmentActionHeader_.builder().arg(FragmentActionHeader_.PROMOTION_ARG, data.get(data.size() - 1)).build());
                for (int i = 0; i < data.size(); i++) {
                    Promotion item = data.get(i);
                    mFragments.add(FragmentActionNew_.builder().arg(FragmentActionNew_.PROMOTION_ARG, item).build());
                    mFragmentsTitles.add(FragmentActionHeader_.builder().arg(FragmentActionHeader_.PROMOTION_ARG, item).build());
                }
                mFragments.add(FragmentActionNew_.builder().arg(FragmentActionNew_.PROMOTION_ARG, data.get(0)).build());
                mFragmentsTitles.add(FragmentActionHeader_.builder().arg(FragmentActionHeader_.PROMOTION_ARG, data.get(0)).build());
            }
            // The pages use POSITION_NONE, so notifying the old adapters makes the pagers drop
            // their previous fragments before new adapters take over.
            if(main_pager.getAdapter()!=null)
                main_pager.getAdapter().notifyDataSetChanged();
            if(second_pager.getAdapter()!=null)
                second_pager.getAdapter().notifyDataSetChanged();
            if(main_pager_clone.getAdapter()!=null)
                main_pager_clone.getAdapter().notifyDataSetChanged();
            if(second_pager_clone.getAdapter()!=null)
                second_pager_clone.getAdapter().notifyDataSetChanged();

            // A limit of the promotion count keeps every page alive next to the current one, so
            // the wrap-around jumps do not rebuild fragments.
            main_pager.setOffscreenPageLimit(data.size());
            main_pager_clone.setOffscreenPageLimit(data.size());
            second_pager.setOffscreenPageLimit(data.size());
            second_pager_clone.setOffscreenPageLimit(data.size());

            // New adapters are built on each load; the indicator adapters report two fewer pages
            // than the padded lists.
            AppSectionsPagerAdapter mainPagerAdapter = new AppSectionsPagerAdapter(getChildFragmentManager());
            IndicatorPagerAdapter mainIndicatorAdapter = new IndicatorPagerAdapter(getChildFragmentManager());
            AppSectionsPagerAdapterTitle secondPagerAdapter = new AppSectionsPagerAdapterTitle(getChildFragmentManager());
            IndicatorPagerAdapterTitle secondIndicatorAdapter = new IndicatorPagerAdapterTitle(getChildFragmentManager());

            main_pager.setAdapter(mainPagerAdapter);
            main_pager_clone.setAdapter(mainIndicatorAdapter);
            second_pager.setAdapter(secondPagerAdapter);
            second_pager_clone.setAdapter(secondIndicatorAdapter);

            main_titles.setViewPager(main_pager_clone);
            // 5 dp converted to pixels for the current screen density, used as the radius of both
            // indicators' dots.
            final float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
            main_titles.setRadius(radius);
            main_titles.setStrokeColor(getResources().getColor(android.R.color.transparent));
            main_titles.setPageColor(getResources().getColor(R.color.circle_indicators_inactive));
            main_titles.setFillColor(getResources().getColor(R.color.circle_indicators_active));

            second_titles.setViewPager(second_pager_clone);
            second_titles.setRadius(radius);
            second_titles.setStrokeColor(getResources().getColor(android.R.color.transparent));
            second_titles.setPageColor(getResources().getColor(R.color.circle_indicators_inactive));
            second_titles.setFillColor(getResources().getColor(R.color.circle_indicators_active));

            // Index 1 is the first real header; the auto-advance cycle is then restarted from zero
            // so only one SLIDE callback stays pending.
            second_pager.setCurrentItem(1, false);
            UiThreadExecutor.cancelAll("SLIDE");
            slideAction();
            if(bannerAction!=null){
                sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                sliding_layout.setTouchEnabled(false);
                for (int i = 0; i < data.size(); i++) {
                    Promotion item = data.get(i);
                    // Padded index i+1 is promotion i. The loop does not stop at a match, so if
                    // ids repeat the last match wins.
                    if(item.id==bannerAction.id) {
                        main_pager.setCurrentItem(i+1);
                        main_pager_clone.setCurrentItem(i);
                    }
                }
            }
            // Dragging stays off while a banner promotion holds the panel expanded.
            sliding_layout.setTouchEnabled(bannerAction==null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from outside to show one promotion: auto-advance stops, and after a 1 s delay the
     * panel opens on the promotion with this id.
     */
    public void goToAction(int id) {
        UiThreadExecutor.cancelAll("SLIDE");
        slideDelay(id);
    }

    /**
     * The loop keeps the last index whose id matches; if none matches, or no promotions are loaded
     * yet, nothing changes.
     */
    @UiThread(delay = 1000)
    void slideDelay(int id){
        if(actions!=null) {
            int pos = -1;
            for (int i = 0; i < actions.size(); i++) {
                Promotion item = actions.get(i);
                if (item.id == id) {
                    pos = i;
                }
            }
            if(pos!=-1){
                // Opening the panel locks dragging, as in expandFull.
                if(sliding_layout.getPanelState() != SlidingUpPanelLayout.PanelState.EXPANDED) {
                    sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    sliding_layout.setTouchEnabled(false);
                }
                move(pos);
            }
        }
    }

    /**
     * The extra 200 ms delay lets the panel's expansion start before the pages scroll to pos+1
     * (padded) and pos (clone).
     */
    @UiThread(delay = 200)
    void move(int pos){
        main_pager.setCurrentItem(pos+1, true);
        main_pager_clone.setCurrentItem(pos, true);
    }

    public void expandFull() {
        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
        sliding_layout.setTouchEnabled(false);
    }

    /**
     * Fetches every menu item off the UI thread and passes them to onDataLoad, which runs after
     * the view is checked to still exist.
     */
    @Background
    void loadData(){
        onDataLoad(RequestManager.getInstance().getAllMenuItems());
    }

    @Click(R.id.back_btn)
    void onBackClick() {
        ((ActivityMain) getActivity()).onBackMenu();
    }

    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread
    void onDataLoad(List<MenuCategoryItem> data){
        progress.setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        pizzaAdapter = new MenuItemsAdapter(getActivity());
        pizzaAdapter.addAll(data);
        // The favorites category gets its own empty layout; any other category, or none, uses the
        // plain empty text.
        if(!(Settings.category!=null&&Settings.category.is_favorites))
            list.setEmptyView(empty);
        else
            list.setEmptyView(empty_layout);
        list.setAdapter(pizzaAdapter);
        // The bottom-margin footer is added only once, since each reload calls this again on the
        // same list.
        if(list.getFooterViewsCount()==0) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View v = inflater.inflate(R.layout.buttom_margin, null, false);
            list.addFooterView(v);
        }
        // Scrolls to the selected category's section; favorites are not jumped to.
        if(Settings.category!=null&&!Settings.category.is_favorites)
            list.setSelection(pizzaAdapter.getScrollPosition(Settings.category));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {

            private int mLastFirstVisibleItem = 0;
            private int mCurrentFirstVisibleItem;

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                mCurrentFirstVisibleItem = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The panel is left alone while there are no promotions to show.
                if(actions==null||actions.isEmpty())
                    return;
                // After a downward scroll settles, the panel is hidden. An upward scroll brings
                // the collapsed strip back at once, in any scroll state.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (mLastFirstVisibleItem < mCurrentFirstVisibleItem) {
                        hide();
                        mLastFirstVisibleItem = mCurrentFirstVisibleItem;
                    }
                }
                if (mLastFirstVisibleItem > mCurrentFirstVisibleItem) {
                    collapse();
                    mLastFirstVisibleItem = mCurrentFirstVisibleItem;
                }
            }
        });
    }

    /**
     * Unregistering throws if the receiver is not registered; that exception is swallowed and then
     * also skips the PositionManager stop.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            PositionManager.getInstance().stop();
        } catch (Exception e) {

        }
    }

    /**
     * Serves the padded mFragments to main_pager; POSITION_NONE makes each data change rebuild
     * every page.
     */
    private class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        AppSectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Serves main_pager_clone the real promotions only: count is size minus 2, never below 0, and
     * index i maps to padded index i+1.
     */
    private class IndicatorPagerAdapter extends FragmentPagerAdapter {

        IndicatorPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragments.get(i + 1);
        }

        @Override
        public int getCount() {
            return Math.max(mFragments.size()-2, 0);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Serves the padded header list to second_pager, rebuilding pages on every change.
     */
    private class AppSectionsPagerAdapterTitle extends FragmentPagerAdapter {

        AppSectionsPagerAdapterTitle(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragmentsTitles.get(i);
        }

        @Override
        public int getCount() {
            return mFragmentsTitles.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Counts size minus 2 pages (never below 0) for second_titles but reads mFragmentsTitles at
     * the index unshifted.
     */
    private class IndicatorPagerAdapterTitle extends FragmentPagerAdapter {

        IndicatorPagerAdapterTitle(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return mFragmentsTitles.get(i);
        }

        @Override
        public int getCount() {
            return Math.max(mFragmentsTitles.size()-2, 0);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Runs 50 ms after the call on the UI thread, unless the view is gone; it shows the header
     * strip and turns dragging back on.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread(delay = 50)
    public void collapse() {
        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        sliding_layout.setTouchEnabled(true);
    }

    /**
     * Runs 50 ms after the call, unless the view is gone, and hides the whole panel; it does not
     * change whether dragging is enabled.
     */
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    @UiThread(delay = 50)
    public void hide() {
        sliding_layout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }
}
