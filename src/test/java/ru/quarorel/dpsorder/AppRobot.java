package ru.quarorel.dpsorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.quarorel.dpsorder.dialogs.DialogAddIngredients_;
import ru.quarorel.dpsorder.fragments.FragmentMainPage;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * Drives the app the way a user starts it: the splash loads from the API stand-in and opens the
 * main screen. Background work runs on real threads, so the main looper is idled while waiting.
 */
public final class AppRobot {

    private AppRobot() {
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            // Moving the clock lets layout and the app's delayed tasks run, as time would.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The next activity the app started, as a running activity.
     */
    public static <T extends Activity> T next(Class<T> type) {
        final Intent[] started = new Intent[1];
        waitFor(type.getSimpleName() + " to start", () -> {
            started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return started[0] != null;
        });
        assertTrue(started[0].getComponent().getClassName(), started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /**
     * From the launcher activity to the main screen with its menu listed; on a first start the
     * city is asked for, and the data file's first city is chosen.
     */
    public static ActivityMain_ start() {
        // What lives in static fields outlasts a test; a start begins without it.
        Settings.category = null;
        BasketModel.getInstance().clearBasket();
        ActivityMain.setCardActivityAlreadyRun(false);
        boolean firstStart = Settings.getCityId() == 0;
        ShopApi.server();
        Robolectric.buildActivity(SplashActivity_.class).setup();
        ActivityMain_ main = next(ActivityMain_.class);
        if (firstStart) {
            ActivityCity_ city = next(ActivityCity_.class);
            ListView cities = city.findViewById(R.id.list);
            waitFor("the cities", () -> cities.getAdapter().getCount() > 0);
            cities.performItemClick(null, 0, 0);
        }
        waitFor("the menu", () -> main.getCurrentFragment() instanceof FragmentMainPage
                && ((FragmentMainPage) main.getCurrentFragment()).getView() != null
                && menuList(main).getAdapter() != null && menuList(main).getAdapter().getCount() > 0);
        return main;
    }

    public static se.emilsjolander.stickylistheaders.StickyListHeadersListView menuList(ActivityMain main) {
        return main.findViewById(R.id.list);
    }

    /**
     * The menu row of a dish, bound by the menu's adapter as the list binds it.
     */
    public static View row(ActivityMain main, String name) {
        ListAdapter adapter = menuList(main).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((MenuCategoryItem) adapter.getItem(i)).name.equals(name)) {
                return adapter.getView(i, null, menuList(main).getWrappedList());
            }
        }
        throw new AssertionError(name + " is not listed");
    }

    /**
     * The dish's card, opened from its menu row, with the dialog of sizes, variants and
     * ingredients that its button opens.
     */
    public static ActivityProductInfo_ dialogOnCard(ActivityMain main, String dish) {
        row(main, dish).findViewById(R.id.info_la).performClick();
        ActivityProductInfo_ card = next(ActivityProductInfo_.class);
        card.getCurrentFragmentProductInfo().getView().findViewById(R.id.into_busket).performClick();
        waitFor("the dialog", () -> card.getSupportFragmentManager().findFragmentByTag("") instanceof DialogAddIngredients_);
        // The dialog sets its starting size again 100 ms after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return card;
    }

    /**
     * The fragment of that type that the screen shows and isn't closing, else null.
     */
    public static <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && !fragment.isRemoving()) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    /**
     * The menu of the screen's action bar, with the items as the bar shows them.
     */
    public static Menu menu(AppCompatActivity activity) {
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    /**
     * The row of a group of rows that shows the text.
     */
    public static View child(ViewGroup rows, String text) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(text + " is not shown");
    }

    /**
     * Every shown text of the screen, one per line.
     */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                out.append(((TextView) view).getText()).append('\n');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    out.append(texts(((ViewGroup) view).getChildAt(i)));
                }
            }
        }
        return out.toString();
    }
}
