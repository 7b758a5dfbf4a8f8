/*
 * Robolectric tests that start from the main screen and walk its option entries: each section's
 * fragment or activity, the card flow from SMS registration to the card screen, and the restaurant
 * chooser leading to a restaurant's info. They also check that closing the promotion slides
 * returns to the menu with its basket counts updating, and that a first start chooses a city whose
 * settings and restaurants apply. The tests share the application's queue of started activities
 * and the static settings and request manager state that AppRobot.start leaves for each test.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ru.quarorel.dpsorder.dialogs.DialogAddIngredients;
import ru.quarorel.dpsorder.fragments.FragmentActionList;
import ru.quarorel.dpsorder.fragments.FragmentActionSlides;
import ru.quarorel.dpsorder.fragments.FragmentActions;
import ru.quarorel.dpsorder.fragments.FragmentDeliveryInfo;
import ru.quarorel.dpsorder.fragments.FragmentHistory;
import ru.quarorel.dpsorder.fragments.FragmentMainPage;
import ru.quarorel.dpsorder.fragments.FragmentSettings;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * The main screen's entries to the other sections, the menu becoming current again after the
 * promotion slides, and the city asked for on a first start.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenEntriesTest {

    @Test
    public void eachSectionEntryOpensItsScreen() {
        ActivityMain_ main = AppRobot.start();
        Menu menu = shadowOf(main).getOptionsMenu();
        // This array and the fragment classes below are read in step, so each entry must stay at
        // the same index as the fragment it opens.
        int[] entries = {R.id.section_actions, R.id.section_news, R.id.section_history,
                R.id.section_delivery, R.id.section_settings, R.id.section_menu};
        Class<?>[] screens = {FragmentActionList.class, FragmentActions.class, FragmentHistory.class,
                FragmentDeliveryInfo.class, FragmentSettings.class, FragmentMainPage.class};
        for (int i = 0; i < entries.length; i++) {
            main.onOptionsItemSelected(menu.findItem(entries[i]));
            // The condition holds at once and is used only to let the fragment transaction run.
            AppRobot.waitFor("the fragment", () -> true);
            // The fragment's toString becomes the failure message, naming the screen that was
            // opened instead.
            assertTrue(main.getCurrentFragment().toString(), screens[i].isInstance(main.getCurrentFragment()));
        }
        String appName = main.getString(R.string.app_name);
        main.onOptionsItemSelected(menu.findItem(R.id.section_feedback));
        ActivityFeedback_ feedback = AppRobot.next(ActivityFeedback_.class);
        // The feedback entry starts a separate activity with its own title rather than swapping a
        // fragment.
        assertEquals("Отзыв", feedback.getSupportActionBar().getTitle().toString());
        // Starting the feedback activity leaves the main screen's title at the app's name.
        assertEquals(appName, main.getSupportActionBar().getTitle().toString());

        // A category picked on the promotions brings the menu back under the app's name.
        main.onOptionsItemSelected(menu.findItem(R.id.section_actions));
        AppRobot.waitFor("the promotions", () -> main.getCurrentFragment().getView() != null);
        // On the promotions screen the category entry is offered in the action bar.
        assertTrue(AppRobot.menu(main).findItem(R.id.category).isVisible());
        main.onOptionsItemSelected(menu.findItem(R.id.category));
        ((ExpandableListView) main.findViewById(R.id.categories_list)).performItemClick(null, 0, 0);
        AppRobot.waitFor("the menu", () -> main.getCurrentFragment() instanceof FragmentMainPage);
        // Leaving the promotions for the menu restores the app's name as the title.
        assertEquals(appName, main.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void myCardLeadsToRegistrationThenToTheNoCardScreenThenToTheCard() {
        ActivityMain_ main = AppRobot.start();
        Menu menu = shadowOf(main).getOptionsMenu();

        // A new user registers by SMS and goes on to the no-card screen.
        String phone = OrderRobot.register(main);
        // After registration the card entry leads to the no-card screen, not straight to a card.
        ActivityNoCard_ noCard = AppRobot.next(ActivityNoCard_.class);
        noCard.findViewById(R.id.no_card_register).performClick();
        AppRobot.next(ActivityBonusCard_.class);

        // The card is registered through the request manager instead of the card form, with the
        // phone the SMS registration used.
        RegisterCardRequestModel card = new RegisterCardRequestModel();
        card.setSurname("Петров");
        card.setName("Олег");
        card.setPhone(phone);
        assertTrue(RequestManager.getInstance().registerCardRequest(card).success);
        main.onOptionsItemSelected(menu.findItem(R.id.section_card));
        // With a card registered, the same entry now opens the card screen.
        assertEquals("Моя карта", AppRobot.next(ActivityMyCard_.class).getSupportActionBar().getTitle().toString());

        // The card is open: a second tap opens no other.
        main.onOptionsItemSelected(menu.findItem(R.id.section_card));
        AppRobot.waitFor("the account", () -> true);
        // A second tap on the entry starts no further activity while the card is open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void restaurantsLeadToTheChosenRestaurantsInfo() {
        ActivityMain_ main = AppRobot.start();
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.section_restaurants));
        // The request is only peeked so it stays available for matching the chooser's result.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        ActivityRestaurantChoose_ choose = AppRobot.next(ActivityRestaurantChoose_.class);
        ListView list = choose.findViewById(R.id.list);
        // Row 1 with id 1 picks the second restaurant in the chooser's list.
        list.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
        // The chooser returns the chosen restaurant's name in the "text" extra.
        String chosen = shadowOf(choose).getResultIntent().getStringExtra("text");

        // The result has to be handed over by hand, since Robolectric does not route it back to
        // the main screen.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
        ActivityInfoRestaurant_ info = AppRobot.next(ActivityInfoRestaurant_.class);
        String texts = AppRobot.texts(info.getWindow().getDecorView());
        // The info screen's texts, read from its whole view tree, start with the chosen name.
        assertTrue(chosen + ": " + texts, texts.startsWith(chosen));
        assertEquals("Рестораны", info.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void closingTheSlidesLeavesTheMenuCurrentAndFollowingTheBasket() {
        ActivityMain_ main = AppRobot.start();
        RecyclerView strip = main.findViewById(R.id.recycle_picker);
        // The strip binds its cards after layout, so the first card is waited for before it is
        // tapped.
        AppRobot.waitFor("the promotion strip", () -> strip.findViewHolderForAdapterPosition(0) != null);
        strip.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.card_view).performClick();
        // The close control is waited for as well, because the slides fragment and its view appear
        // in separate steps.
        AppRobot.waitFor("the slides", () -> main.getCurrentFragment() instanceof FragmentActionSlides
                && main.getCurrentFragment().getView() != null && main.getCurrentFragment().getView().findViewById(R.id.swipe_close) != null);

        main.getCurrentFragment().getView().findViewById(R.id.swipe_close).performClick();
        AppRobot.waitFor("the menu", () -> main.getCurrentFragment() instanceof FragmentMainPage);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Back on the menu, the drawer on the end side is unlocked again.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.END));

        // Two passes check that the row's count follows the basket: 1 after the first add, 2 after
        // the second.
        for (int added = 1; added <= 2; added++) {
            // The dish dialog is opened through the main screen's own callback instead of tapping
            // a row.
            main.onDialogOpen(101, 1);
            AppRobot.waitFor("the dish dialog", () -> AppRobot.shown(main, DialogAddIngredients.class) != null && AppRobot.shown(main, DialogAddIngredients.class).getView() != null);
            // The dialog lays out its sizes 100 ms after it opens, as a user would wait for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            AppRobot.shown(main, DialogAddIngredients.class).getView().findViewById(R.id.into_busket).performClick();
            // On the second pass the expected text is "2 " followed by the app's piece string.
            String shown = added + " " + main.getString(R.string.piece);
            // The row's count updates after the basket changes, so it is polled rather than read
            // once.
            AppRobot.waitFor("the row to show " + shown, () -> shown.equals(inCount(main, "Маргарита")));
        }
    }

    @Test
    public void aFirstStartAsksForTheCityAndTheChoiceApplies() {
        AppRobot.start();

        // A first start leaves city 1 selected, with order start and delivery time settings that
        // come with that city.
        assertEquals(1, Settings.getCityId());
        assertEquals("10:00", Settings.getOrderStart());
        assertEquals(60, Settings.getDeliveryTimeStart());
        List<String> pickup = new ArrayList<>();
        for (Restaurant restaurant : RequestManager.getInstance().getSavedRestaurantsCurrentCity()) {
            pickup.add(restaurant.name);
        }
        // The pickup list holds only the current city's restaurants, so one restaurant from
        // another city is absent.
        assertTrue(pickup.toString(), pickup.contains("Sushigo на Невском") && !pickup.contains("Sushigo в Пушкине"));
    }

    /**
     * The "N шт" of a dish's row as the list shows it.
     */
    private static String inCount(ActivityMain main, String name) {
        // Only rows the list has laid out are searched; a dish scrolled out of view yields null
        // just as a missing one does.
        ListView rows = AppRobot.menuList(main).getWrappedList();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            TextView dish = row.findViewById(R.id.pizzaName);
            // Rows without a dish name, such as headers, are skipped by the null check.
            if (dish != null && name.equals(dish.getText().toString())) {
                return ((TextView) row.findViewById(R.id.in_count)).getText().toString();
            }
        }
        return null;
    }
}
