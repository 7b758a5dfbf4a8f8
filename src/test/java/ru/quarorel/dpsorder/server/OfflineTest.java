/*
 * Checks how RequestManager behaves when the ShopApi server is stopped. setUp starts the server
 * and takes the RequestManager singleton. Each test prepares state while the server is up, then
 * stops it and asserts. The first test expects every request wrapper to answer null or an empty
 * list. The second expects data already fetched into memory or written to Realm to survive a
 * failed reload.
 */
package ru.quarorel.dpsorder.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ru.quarorel.dpsorder.ShopApi;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.Order;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.ServerAddress;

/** The stand-in is stopped inside each test and brought back on its port in a finally block. */
@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    private RequestManager requestManager;

    @Before
    public void setUp() {
        ShopApi.server();
        requestManager = RequestManager.getInstance();
    }

    @Test
    public void withTheServerDownTheWrappersAnswerNullOrAnEmptyList() {
        Order order = new Order();
        // A pickup order: with is_delivery unset sendOrder would fail before reaching the network.
        order.is_delivery = 0;
        // No restaurants in memory: asking for the pickup ones fetches them again.
        requestManager.restaurants = new ArrayList<>();
        // Stopped only after the order and the emptied restaurant list are set up, so the asserts
        // below are the only calls made with the server down.
        ShopApi.stop();
        try {
            assertTrue(requestManager.getSavedRestaurantsWithOptions(RequestManager.RESTAURANT_OPTIONS.SELF_CARRY).isEmpty());
            assertNull(requestManager.getMenu());
            assertNull(requestManager.getHistory());
            assertNull(requestManager.getCities());
            assertNull(requestManager.sendOrder(order, null));
            assertTrue(requestManager.getTransactions().isEmpty());
        } finally {
            ShopApi.restart();
        }
    }

    @Test
    public void withTheServerDownWhatWasLoadedIsKept() {
        List<Restaurant> restaurants = requestManager.getAllRestaurants();
        ServerAddress saved = new ServerAddress();
        saved.setId(900001);
        saved.setStreet("Невский проспект");
        // Written straight into Realm, not through the server, so the later check passes only if a
        // failed getAddresses leaves the local copy alone.
        RealmManager.getInstance().addAddress(saved);
        ShopApi.stop();
        try {
            // assertSame checks that the failed refresh kept the very same list object rather than
            // replacing it with a new or empty one.
            assertSame(restaurants, requestManager.getAllRestaurants());
            // The size still matches the restaurants in the server's data, so nothing was dropped
            // from the list loaded before the stop.
            assertEquals(ShopApi.data().getAsJsonArray("restaurants").size(), restaurants.size());
            // Its result is ignored; only the Realm copy is checked afterwards.
            requestManager.getAddresses();
            assertEquals("Невский проспект", RealmManager.getInstance().getAddress(900001).getStreet());
        } finally {
            ShopApi.restart();
        }
    }
}
