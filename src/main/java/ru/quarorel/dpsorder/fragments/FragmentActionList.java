/*
 * Shows the saved promotions as a vertical list and, depending on its arguments, opens one of
 * them. Once the views are bound, initFragment fills the list from RequestManager's saved actions.
 * If actionToShow is positive, it schedules showActionFromPush, which maps that id to an index in
 * the same saved list and opens the slides there. If a promotion was passed, it switches at once
 * to the slides or the news screen, chosen by the promotion's type. Each time the fragment
 * resumes, it refreshes the basket texts and records the page.
 */
package ru.quarorel.dpsorder.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.adapters.PromotionsAdapter;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * Список/слайдер акций
 */
@EFragment(R.layout.fragment_actions)
public class FragmentActionList extends BaseDPSOrderFragment {

    @FragmentArg
    Promotion promotion;

    @FragmentArg
    int actionToShow;

    /**
     * Built in initListViewActions from this fragment and the saved list as it was at that moment.
     */
    PromotionsAdapter adapter;

    @ViewById(R.id.list)
    RecyclerView list;

    @ViewById
    TextView text_no_actions;

    @Override
    public void onResume() {
        super.onResume();
        BasketModel.getInstance().refreshTexts();
        trackPage(AnalyticsPages.ACTION_LIST_PAGE);
    }

    @AfterViews
    void initFragment() {
        setHasOptionsMenu(true);
        initListViewActions();

        // actionToShow is 0 when no argument was given, so only a positive id starts the delayed
        // lookup.
        if (actionToShow > 0) {
            showActionFromPush();
        }

        // если передана акция, то отображаем ее слайдер или новость
        if (promotion != null) {
            // SALE and SALE_DISH open the slider at position 0. EVENT and NEWS open the news screen. Any
            // other type leaves only the list. The host must be ActivityMain, otherwise the cast
            // throws.
            if (promotion.type == Promotion.SALE || promotion.type == Promotion.SALE_DISH) {
                ((ActivityMain) getActivity()).switchFragment(FragmentActionSlides_.builder().arg(FragmentActionSlides_.POSITION_ARG, 0).build(), true);
            } else if (promotion.type == Promotion.EVENT || promotion.type == Promotion.NEWS) {
                ((ActivityMain) getActivity()).switchFragment(FragmentNews_.builder().arg(FragmentNews_.PROMOTION_ARG, promotion).build(), true);
            }
        }
    }

    /**
     * Runs on the UI thread one second after the call; if the list has left the screen by then, it
     * opens nothing.
     */
    @UiThread(delay = 1000)
    void showActionFromPush() {
        // Null means the id is not in the saved list. For example, with saved ids 3 and 5, an
        // actionToShow of 7 opens nothing.
        Integer position = getPosition();
        if (position != null && isAdded()) {
            ((ActivityMain) getActivity()).switchFragment(FragmentActionSlides_.builder().position(position).build(), true);
        }
    }

    /**
     * Linear scan that returns the index of the first saved promotion whose id equals
     * actionToShow. For saved ids 3, 7, 7 and actionToShow 7 it returns 1. A null or empty list
     * gives null.
     */
    private Integer getPosition() {
        List<Promotion> saved = RequestManager.getInstance().getSavedActions();
        if (saved != null && !saved.isEmpty()) {
            for (int i = 0; i < saved.size(); i++) {
                if (saved.get(i).id == actionToShow) {
                    return i;
                }
            }
        }
        return null;
    }

    public void initListViewActions() {
        // The cast assumes an AppCompatActivity host. The title is skipped when that activity has
        // no support action bar.
        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.side_menu_actions);
        }

        text_no_actions.setText(getString(R.string.no_actions));
        List<Promotion> promotions = RequestManager.getInstance().getSavedActions();

        // The no-actions text stays visible unless there is at least one promotion. A null list
        // still reaches the adapter below.
        if (promotions != null && !promotions.isEmpty()) {
            text_no_actions.setVisibility(View.GONE);
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(layoutManager);
        adapter = new PromotionsAdapter(this, promotions);
        list.setAdapter(adapter);
    }

}
