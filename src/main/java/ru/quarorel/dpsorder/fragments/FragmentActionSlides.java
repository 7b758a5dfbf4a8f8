/*
 * Shows promotions as a looping ViewPager of FragmentActionNew pages with a circle indicator that
 * follows them. initFragment makes a detached second pager, main_pager_clone, that only feeds the
 * indicator, installs the wrap-around listener and calls loadActions. That call reads the saved
 * promotions on a background thread and hands them to onActionsLoad, which rebuilds the pages and
 * both adapters on the UI thread. The shared page list mFragments holds n promotions as n+2 pages,
 * with the last promotion first and the first promotion last, while the indicator counts n.
 * onResume installs a swipe-down-to-close gesture and registers for LOAD_COMPLETED broadcasts that
 * reload the list, and onPause unregisters them.
 */
package ru.quarorel.dpsorder.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrInterface;
import com.r0adkll.slidr.model.SlidrListener;
import com.r0adkll.slidr.model.SlidrPosition;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.IgnoreWhen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityBasket;
import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.PositionManager;
import ru.quarorel.dpsorder.utils.SizeUtils;
import ru.quarorel.dpsorder.utils.Utils;

@EFragment(R.layout.fragment_action_slides)
public class FragmentActionSlides extends BaseDPSOrderFragment {

    @ViewById
    View main_container;
    @ViewById
    View main_actions;
    @ViewById
    ViewPager main_pager;
    /**
     * Never added to the layout; its current index is main_pager's index minus one, and
     * main_titles draws dots from it.
     */
    public ViewPager main_pager_clone;
    @ViewById
    CirclePageIndicator main_titles;
    /**
     * Backing list for both adapters, laid out as [last, p0 … pn-1, first]; onActionsLoad is the
     * only place that refills it.
     */
    private List<Fragment> mFragments = new ArrayList<Fragment>();
    @FragmentArg
    int position;
    @FragmentArg
    Promotion bannerAction;
    /**
     * Static, so the most recently resumed instance's gesture handle overwrites any earlier one.
     */
    public static SlidrInterface slidrInterface;

    public View getMainContainer() {
        return main_container;
    }

    public CirclePageIndicator getCirclePageIndicator() {
        return main_titles;
    }

    @AfterViews
    void initFragment() {
        Utils.hideProgress();

        // Created from the activity and not attached to any parent; it exists only to give the
        // indicator a pager with n pages.
        main_pager_clone = new ViewPager(getActivity());
        main_pager_clone.setClickable(false);

        // The indicator only mirrors the pager and swallows touches
        this.main_titles.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        main_pager.setCurrentItem(position);

        main_pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("DB", "position " + (position - 1));
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("DB", "page selected --- > position " + (position - 1));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Wrap around the duplicated first/last pages for endless scrolling
                if (state == ViewPager.SCROLL_STATE_IDLE && main_pager != null) {
                    int currentPos = main_pager.getCurrentItem();
                    // Example with three promotions: 5 pages, so size = 3. Settling on page 0
                    // (copy of the last) jumps to page 3 and dot 2. Settling on page 4 (copy of
                    // the first) jumps to page 1 and dot 0. Any other page k moves the indicator
                    // to dot k-1. The jumps pass false so they are not animated, and the swap to
                    // the matching real page is unseen.
                    int size = main_pager.getAdapter().getCount() - 2;
                    if (currentPos == 0) {
                        main_pager.setCurrentItem(size, false);
                        main_pager_clone.setCurrentItem(size - 1, false);
                    } else if (currentPos > size) {
                        main_pager.setCurrentItem(1, false);
                        main_pager_clone.setCurrentItem(0, false);
                    } else {
                        main_pager_clone.setCurrentItem(currentPos - 1, true);
                    }
                }
            }
        });

        loadActions();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any exception while installing the gesture or registering the receiver is caught and
        // ignored, and the fragment simply shows without that piece.
        try {
            if (getView() != null) {
                // A swipe down from the top edge dismisses the pager, with no scrim fade. The edge
                // covers the full screen from API 23 and 15% before that. A swipe past a quarter
                // of the distance, or one faster than the velocity threshold, counts as a close
                // and leads to onClosePromotion.
                slidrInterface = Slidr.replace(getView().findViewById(R.id.content_container),
                        new SlidrConfig.Builder()
                                .position(SlidrPosition.TOP)
                                .scrimStartAlpha(0)
                                .scrimEndAlpha(0)
                                .velocityThreshold(10000)
                                .edge(true)
                                .edgeSize(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? 1.0f : 0.15f) // The share of the screen that counts as the edge
                                .distanceThreshold(0.25f)
                                .touchSize(SizeUtils.dpToPx(getContext(), 32))
                                .listener(new SlidrListener() {
                                    @Override
                                    public void onSlideStateChanged(int state) {

                                    }

                                    @Override
                                    public void onSlideChange(float percent) {

                                    }

                                    @Override
                                    public void onSlideOpened() {

                                    }

                                    @Override
                                    public void onSlideClosed() {
                                        onClosePromotion();
                                    }
                                })
                                .build());
            }

            if (getActivity() != null) {
                // Registered on every resume and unregistered in onPause, so each pair balances; a
                // LOAD_COMPLETED broadcast reruns loadActions.
                getActivity().registerReceiver(broadcastReceiver, new IntentFilter(ActivityMain.LOAD_COMPLETED));
            }
        } catch (Exception e) {

        }
    }

    @Background
    void loadActions() {
        // Runs on a background thread. The saved list is passed to onActionsLoad, which switches
        // back to the UI thread. In the basket it is the basket's list, which its strip's
        // positions count in.
        onActionsLoad(getActivity() instanceof ActivityBasket ? RequestManager.getInstance().getSavedActionsForBasket() : RequestManager.getInstance().getSavedActions());
    }

    @UiThread
    @IgnoreWhen(IgnoreWhen.State.VIEW_DESTROYED)
    void onActionsLoad(List<Promotion> actions) {
        // A null or empty list changes nothing, and the current pages stay.
        if (actions == null) return;

        if (!actions.isEmpty()) {
            // The previous FragmentActionNew instances are dropped and new ones built, so each
            // reload yields fresh page objects with new item ids.
            mFragments.clear();
            for (int i = 0; i < actions.size(); i++) {
                main_pager.setCurrentItem(i);
                main_pager_clone.setCurrentItem(i);
            }

            // Last and first promotions are duplicated at the edges for endless scrolling
            mFragments.add(FragmentActionNew_.builder().promotion(actions.get(actions.size() - 1)).build());
            for (int i = 0; i < actions.size(); i++) {
                Promotion action = actions.get(i);
                mFragments.add(FragmentActionNew_.builder().promotion(action).build());
            }
            mFragments.add(FragmentActionNew_.builder().promotion(actions.get(0)).build());

            // These notify whatever adapters were installed by an earlier load; the new adapters
            // set just below replace them.
            if (main_pager.getAdapter() != null)
                main_pager.getAdapter().notifyDataSetChanged();
            if (main_pager_clone.getAdapter() != null)
                main_pager_clone.getAdapter().notifyDataSetChanged();

            // Keeps up to n pages on each side of the current one alive rather than destroying
            // them as the user swipes.
            main_pager.setOffscreenPageLimit(actions.size());
            main_pager_clone.setOffscreenPageLimit(actions.size());

            AppSectionsPagerAdapter pagerAdapter = new AppSectionsPagerAdapter(getChildFragmentManager());
            IndicatorPagerAdapter indicatorAdapter = new IndicatorPagerAdapter();

            main_pager.setAdapter(pagerAdapter);
            main_pager_clone.setAdapter(indicatorAdapter);

            main_titles.setViewPager(main_pager_clone);
            main_titles.setRadius(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
            main_titles.setStrokeColor(getResources().getColor(android.R.color.transparent));
            main_titles.setPageColor(getResources().getColor(R.color.circle_indicators_inactive));
            main_titles.setFillColor(getResources().getColor(R.color.circle_indicators_active));

            // Example with three promotions (5 pages): position 0 becomes page 1 (A) and dot 0,
            // and position 2 becomes page 3 (C) and dot 2. If the current page is the last one, 4,
            // the step goes to page 0 and dot 0 instead.
            main_pager.setCurrentItem(position);

            if (main_pager.getCurrentItem() + 1 != mFragments.size()) {
                main_pager.setCurrentItem(main_pager.getCurrentItem() + 1, true);
                main_pager_clone.setCurrentItem(main_pager.getCurrentItem() - 1, true);
            } else {
                main_pager.setCurrentItem(0, true);
                main_pager_clone.setCurrentItem(0, true);
            }
        }
    }

    /**
     * Serves pages straight from mFragments. POSITION_NONE makes the pager re-evaluate every page
     * after notifyDataSetChanged instead of assuming positions are unchanged.
     */
    private class AppSectionsPagerAdapter extends FragmentPagerAdapter {

        public AppSectionsPagerAdapter(FragmentManager fm) {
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

        @Override
        public long getItemId(int position) {
            // Each page is known by its own fragment, so a reload's pages are added and those of
            // the earlier load, kept detached under their index, are not attached again.
            return mFragments.get(position).hashCode();
        }
    }

    /**
     * Supplies only a page count, n = mFragments.size() - 2, for the indicator. isViewFromObject
     * returns false because this adapter never creates page views, and getItem maps dot i to page
     * i+1.
     */
    private class IndicatorPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mFragments.size() - 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return false;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        public Fragment getItem(int i) {
            return mFragments.get(i + 1);
        }
    }


    /**
     * Reloads the promotion list whenever the LOAD_COMPLETED broadcast registered in onResume
     * arrives.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadActions();
        }
    };

    public void onClosePromotion() {
        // Does nothing outside ActivityMain. Each FragmentMainPage or FragmentActionList in the
        // activity becomes current in turn, so the last match in the manager's list wins. The
        // right menu is unlocked only when the match is a FragmentMainPage.
        if (getActivity() instanceof ActivityMain) {
            List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
            for (Fragment fragment : fragments) {
                if (fragment instanceof FragmentMainPage || fragment instanceof FragmentActionList) {
                    ((ActivityMain) getActivity()).setCurrentFragment(fragment);
                    ((ActivityMain) getActivity()).setmFragment(fragment);

                    if (fragment instanceof FragmentMainPage)
                        ((ActivityMain) getActivity()).unlockRightMenu();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // PositionManager.stop is reached only if unregistering succeeds; an exception from either
        // call is caught and ignored.
        try {
            getActivity().unregisterReceiver(broadcastReceiver);
            PositionManager.getInstance().stop();
        } catch (Exception e) {

        }
    }
}
