/*
 * Robolectric tests of the menu screen as a user works it: picking a category in the side panel,
 * marking a favourite, quick add with the plus and minus counter, and the restart when a screen
 * resumes with no menu. Each test starts a fresh main screen, then finds dishes by name in the
 * menu's adapter and categories by name in the panel's adapter. The checks read the app's static
 * settings, request manager and basket singletons that the clicks change.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.utils.Settings;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * The menu screen as a user works it: categories panel, favourites, quick add, and the restart
 * when the menu is gone.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {

    /**
     * Set anew before each test, so no screen carries over between tests.
     */
    private ActivityMain_ main;

    @Before
    public void setUp() {
        main = AppRobot.start();
    }

    /**
     * Read again on each call, so it is the list the screen shows now.
     */
    private StickyListHeadersListView list() {
        return AppRobot.menuList(main);
    }

    /**
     * The adapter is searched linearly and the first dish with that name wins; a name not listed
     * fails the test.
     */
    private int position(String name) {
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuCategoryItem) adapter.getItem(i)).name.equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * The row of a dish, bound by the menu's adapter as the list binds it.
     */
    private View row(String name) {
        // With no view to reuse, the adapter binds a new row on each call, detached from the list;
        // its click handlers still act on the menu and the basket.
        return list().getAdapter().getView(position(name), null, list().getWrappedList());
    }

    private void chooseCategory(String name) {
        ExpandableListView panel = main.findViewById(R.id.categories_list);
        ExpandableListAdapter adapter = panel.getExpandableListAdapter();
        for (int group = 0; group < adapter.getGroupCount(); group++) {
            if (((MenuCategory) adapter.getGroup(group)).name.equals(name)) {
                // performItemClick takes a flat position, which differs from the group index once
                // groups above are expanded, while the group index goes as the id.
                int flat = panel.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
                panel.performItemClick(null, flat, group);
                // Favourites may be empty, so for that category the wait ends without any rows.
                AppRobot.waitFor("the menu of " + name, () -> list().getAdapter().getCount() > 0
                        || Settings.category.is_favorites);
                return;
            }
        }
        throw new AssertionError(name + " is not in the panel");
    }

    @Test
    public void choosingACategoryScrollsTheMenuToItsFirstDish() {
        chooseCategory("Напитки");

        // The chosen category is kept in the static settings.
        assertEquals("Напитки", Settings.category.name);
        // The list scrolls after the category is chosen, so the wait lasts until the category's
        // first dish, here a drink, is at the top.
        AppRobot.waitFor("the scroll", () -> list().getFirstVisiblePosition() == position("Морс клюквенный"));
    }

    @Test
    public void aDishMarkedAsFavouriteIsTheOnlyOneUnderFavourites() {
        // Tapping the heart marks the dish by the same id the basket checks below use.
        row("Калифорния").findViewById(R.id.imageLike).performClick();
        assertTrue(Settings.getIsFavorite(302));

        chooseCategory("Избранное");

        // With one dish marked, the favourites list holds only that dish.
        AppRobot.waitFor("the favourites", () -> list().getAdapter().getCount() == 1);
        assertEquals("Калифорния", ((MenuCategoryItem) list().getAdapter().getItem(0)).name);

        // Unmarking it under favourites drops it and reloads the menu.
        row("Калифорния").findViewById(R.id.imageLike).performClick();
        // The row is bound again from the favourites list before the heart is tapped a second
        // time.
        assertFalse(Settings.getIsFavorite(302));
        AppRobot.waitFor("the empty favourites", () -> list().getAdapter().getCount() == 0);
    }

    @Test
    public void quickAddPutsTheMinimumOrderInTheBasketAndTheCounterChangesIt() {
        View roll = row("Калифорния");
        // Tapping the price adds the dish's minimum order, which is one for this roll.
        roll.findViewById(R.id.price_conteiner).performClick();
        assertEquals(1, BasketModel.getInstance().getProductCountWithoutVariants(RequestManager.getInstance().getMenuCategory(302)));

        roll.findViewById(R.id.plus).performClick();
        assertEquals("2", ((TextView) roll.findViewById(R.id.count)).getText().toString());
        // Two rolls at 419 each make 838.
        assertEquals("838", BasketModel.getInstance().getSum());

        roll.findViewById(R.id.minus).performClick();
        assertEquals("1", ((TextView) roll.findViewById(R.id.count)).getText().toString());

        // Two is the least of this dish; taking one away takes the dish out of the basket.
        View gunkan = row("Гункан с лососем");
        gunkan.findViewById(R.id.price_conteiner).performClick();
        // Quick add puts in the minimum of two for this dish.
        assertEquals(2, BasketModel.getInstance().getProductCountWithoutVariants(RequestManager.getInstance().getMenuCategory(303)));
        gunkan.findViewById(R.id.minus).performClick();
        // Going below the minimum removes the dish entirely rather than leaving one.
        assertEquals(0, BasketModel.getInstance().getProductCountWithoutVariants(RequestManager.getInstance().getMenuCategory(303)));
        // Only the single roll is left, so the sum drops back to 419.
        assertEquals("419", BasketModel.getInstance().getSum());
    }

    @Test
    public void aScreenResumedWithoutAMenuRestartsTheAppFromTheSplash() {
        // An empty menu list stands for the menu being gone.
        RequestManager.getInstance().menu = new ArrayList<>();

        // The screen is driven through resume without becoming visible, since the resume is what
        // sends the broadcast.
        ActivityAboutApp_ about = Robolectric.buildActivity(ActivityAboutApp_.class)
                .create().start().postCreate(null).resume().get();

        Intent sent = null;
        // The broadcast is looked for among everything sent, and the last match is kept.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("ru.quarorel.dpsorder.sushigo.UNAUTHORIZED".equals(intent.getAction())) {
                sent = intent;
            }
        }
        assertNotNull(sent);
        // On a device a receiver registered on an activity is handed that activity, which
        // Robolectric's delivery doesn't do; so the receivers get it straight from here.
        for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(sent)) {
            receiver.onReceive(about, sent);
        }

        // The screen finishes and starts the splash screen, which restarts the app.
        assertTrue(about.isFinishing());
        assertEquals(SplashActivity_.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }
}
