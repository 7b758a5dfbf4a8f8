/*
 * Opens the settings fragment from the options menu and checks what its entries do. Choosing a
 * city in ActivityCity changes the city shown, the order hours and delivery time in Settings and
 * the pickup restaurants RequestManager returns. The store and push entries start intents that
 * name BuildConfig.APPLICATION_ID. openSettings is called again after the city screen so the
 * fragment's view is read afresh.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * The settings section: the city changed there, and the links that name the installed app.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void aCityChosenInSettingsAppliesToPickupAndOrderHours() {
        ActivityMain_ main = AppRobot.start();
        View settings = openSettings(main);
        settings.findViewById(R.id.city_settings).performClick();
        ActivityCity_ city = AppRobot.next(ActivityCity_.class);
        ListView cities = city.findViewById(R.id.list);
        // More than one city must load, because the item at position 1 is clicked next.
        AppRobot.waitFor("the cities", () -> cities.getAdapter().getCount() > 1);
        cities.performItemClick(null, 1, 1);

        // Reopened settings show the city at position 1; its hours, 11:00 to 22:00, and delivery
        // time, 90, are in Settings, and only its restaurant is left for pickup.
        assertEquals("Пушкин", ((TextView) openSettings(main).findViewById(R.id.city_settings)).getText().toString());
        assertEquals(List.of("11:00", "22:00", "90"),
                List.of(Settings.getOrderStart(), Settings.getOrderEnd(), String.valueOf(Settings.getDeliveryTimeStart())));
        List<String> pickup = new ArrayList<>();
        for (Restaurant restaurant : RequestManager.getInstance().getSavedRestaurantsCurrentCity()) {
            pickup.add(restaurant.name);
        }
        assertEquals(List.of("Sushigo в Пушкине"), pickup);
    }

    @Test
    public void theStoreLinkAndTheAppDetailsNameTheInstalledPackage() {
        ActivityMain_ main = AppRobot.start();
        View settings = openSettings(main);
        // The expected values come from BuildConfig.APPLICATION_ID, so both intents must name the
        // installed package, whatever it is.
        String store = "market://details?id=" + BuildConfig.APPLICATION_ID;

        settings.findViewById(R.id.mark_app).performClick();
        assertEquals(store, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // push opens the system's details page for this app.
        settings.findViewById(R.id.push).performClick();
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", details.getAction());
        assertEquals("package:" + BuildConfig.APPLICATION_ID, details.getDataString());
    }

    private static View openSettings(ActivityMain_ main) {
        main.onOptionsItemSelected(shadowOf(main).getOptionsMenu().findItem(R.id.section_settings));
        // Waiting for mark_app tells the settings view apart from whatever fragment was shown
        // before.
        AppRobot.waitFor("the settings", () -> main.getCurrentFragment().getView() != null
                && main.getCurrentFragment().getView().findViewById(R.id.mark_app) != null);
        return main.getCurrentFragment().getView();
    }
}
