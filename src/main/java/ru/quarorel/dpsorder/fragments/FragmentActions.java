/*
 * Shows the list of saved events and can jump straight to one news item. After the views are
 * bound, initFragment fills the RecyclerView from RequestManager's saved events. It then forwards
 * to the news screen in two cases: a pushed action id matched against the saved actions, or a
 * Promotion argument of type EVENT or NEWS. Both cases go through ActivityMain.switchFragment with
 * a FragmentNews_ built around the chosen promotion. If both apply, switchFragment runs twice,
 * with the pushed action first.
 */
package ru.quarorel.dpsorder.fragments;

import android.view.Menu;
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
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.ActivityMain;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.adapters.PromotionsAdapter;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

/**
 * Fragment featuring the events list
 */
@EFragment(R.layout.fragment_actions)
public class FragmentActions extends BaseDPSOrderFragment {
    @FragmentArg
    Promotion promotion;
    /**
     * Id of a saved action to open. It stays 0 when the argument is absent, and 0 means nothing to
     * open.
     */
    @FragmentArg
    int actionToShow;
    @ViewById
    RecyclerView list;
    @ViewById
    TextView text_no_actions;
    PromotionsAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        // The build flag only decides which analytics page name is reported for this screen.
        if (BuildConfig.NEW_ACTIONS) {
            trackPage(AnalyticsPages.EVENT_LIST_PAGE);
        } else {
            trackPage(AnalyticsPages.ACTION_LIST_PAGE);
        }
    }

    @AfterViews
    void initFragment() {
        // Init menu
        setHasOptionsMenu(true);
        // Init list with events
        initListViewActions();
        // Only positive ids are looked up, so the default 0 and negative values skip the push
        // lookup.
        if (actionToShow > 0) {
            showActionFromPush();
        }
        // Only EVENT or NEWS promotions open straight into the news screen. Other types leave the
        // user on the list. The toolbar title is set before switching.
        if (promotion != null && (promotion.type == Promotion.EVENT || promotion.type == Promotion.NEWS)) {
            // Change toolbar
            ActionBar bar = ((AppCompatActivity) (getActivity())).getSupportActionBar();
            if (bar != null) {
                bar.setTitle(R.string.side_menu_news);
            }

            ((ActivityMain) getActivity()).switchFragment(FragmentNews_.builder().arg(FragmentNews_.PROMOTION_ARG, promotion).build(), true);
        }
    }


    /**
     * Show Action
     */
    private void showActionFromPush() {
        // Looks in getSavedActions, a different list from the getSavedEvents list the screen
        // shows. A null or empty list opens nothing.
        List<Promotion> list = RequestManager.getInstance().getSavedActions();
        if (list != null && !list.isEmpty()) {
            Promotion promotion = getPromotion(list);
            if (promotion != null) {
                ((ActivityMain) getActivity()).switchFragment(FragmentNews_.builder().arg(FragmentNews_.PROMOTION_ARG, promotion).build(), true);
            }
        }
    }

    /**
     * Linear scan by id. With duplicate ids the first match wins, and it returns null when no
     * saved action has actionToShow as its id.
     */
    private Promotion getPromotion(List<Promotion> list) {
        for (Promotion promotion : list) {
            if (promotion.id == actionToShow) {
                return promotion;
            }
        }
        return null;
    }

    /**
     * Init ListView
     */
    public void initListViewActions() {
        // Change toolbar
        ActionBar bar = ((AppCompatActivity) (getActivity())).getSupportActionBar();
        // The support action bar can be absent, so the title is set only when one exists.
        if (bar != null) {
            bar.setTitle(R.string.side_menu_news);
        }

        // The no_events text is set every time. The text is hidden only when saved events exist;
        // otherwise its visibility is left as it was.
        text_no_actions.setText(getString(R.string.no_events));
        List<Promotion> savedEvents = RequestManager.getInstance().getSavedEvents();
        if (savedEvents != null && !savedEvents.isEmpty()) {
            text_no_actions.setVisibility(View.GONE);
        }

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        list.setLayoutManager(mLayoutManager);
        // The adapter gets the same list that was checked above, which can be null or empty, and
        // this fragment as its owner.
        adapter = new PromotionsAdapter(this, savedEvents);
        list.setAdapter(adapter);
        postponeEnterTransition();
    }

    /**
     * Hide opt menu items
     */
    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        // The menu must contain the card item, because findItem's result is used without a null
        // check.
        menu.findItem(R.id.card).setVisible(false);
        super.onPrepareOptionsMenu(menu);
    }
}
