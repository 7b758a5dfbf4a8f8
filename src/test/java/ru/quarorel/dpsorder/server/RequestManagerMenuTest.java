/*
 * Checks how RequestManager.getMenu chooses between its in-memory menu, the Realm cache and the
 * server, based on the menu time the server reports. setUp gives the server a known menu time,
 * takes the singleton and ages its private lastRequest, so the next call asks the server for its
 * time again. shape renders a menu as a string of category, item and option ids. This lets the
 * server data, the in-memory list and the Realm copy be compared directly.
 */
package ru.quarorel.dpsorder.server;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.quarorel.dpsorder.ShopApi;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerMenuTest {

    private static final String FIRST_TIME = "2027-01-10T10:00:00+03:00";
    private static final String SECOND_TIME = "2027-01-11T10:00:00+03:00";

    private RequestManager requestManager;
    private JsonObject firstCategory;

    @Before
    public void setUp() throws Exception {
        // Fixes the time the server reports, so the first getMenu stores FIRST_TIME with the
        // cache.
        ShopApi.server().setMenuLastTime(FIRST_TIME);
        requestManager = RequestManager.getInstance();
        // The singleton outlives single tests, so a lastRequest set by an earlier test is aged
        // here too.
        letAMinutePass();
        firstCategory = ShopApi.data().getAsJsonArray("menu").get(0).getAsJsonObject();
    }

    /**
     * getLastTimeUpdate reuses the server's answer for 60 s by the real clock (private lastRequest
     * and lastTimeUpdate); moving lastRequest back 61 s stands in for that minute passing.
     */
    private void letAMinutePass() throws Exception {
        Field lastRequest = RequestManager.class.getDeclaredField("lastRequest");
        lastRequest.setAccessible(true);
        Date last = (Date) lastRequest.get(requestManager);
        // lastRequest is null before any request has been made, and then there is nothing to move
        // back.
        if (last != null) {
            lastRequest.set(requestManager, new Date(last.getTime() - 61_000L));
        }
    }

    /** "category:item/option,option;item/...|category:..." — the shape of a menu, by ids. */
    private static String shape(List<MenuCategory> menu) {
        // Gson writes the models with the same field names, id, items and options, that the server
        // data uses, so both overloads give strings that can be compared.
        return shape(new Gson().toJsonTree(menu).getAsJsonArray());
    }

    private static String shape(JsonArray menu) {
        StringBuilder s = new StringBuilder();
        for (JsonElement c : menu) {
            // For example, category 3 holding item 10 with options 100 and 101 becomes
            // "3:10/100,101;|".
            s.append(c.getAsJsonObject().get("id").getAsInt()).append(':');
            for (JsonElement i : c.getAsJsonObject().getAsJsonArray("items")) {
                s.append(i.getAsJsonObject().get("id").getAsInt()).append('/');
                for (JsonElement o : i.getAsJsonObject().getAsJsonArray("options")) {
                    s.append(o.getAsJsonObject().get("id").getAsInt()).append(',');
                }
                s.append(';');
            }
            s.append('|');
        }
        return s.toString();
    }

    private static List<Integer> ids(List<MenuItemIngredient> ingredients) {
        List<Integer> ids = new ArrayList<>();
        for (MenuItemIngredient ingredient : ingredients) {
            ids.add(ingredient.id);
        }
        return ids;
    }

    private MenuCategory categoryIn(List<MenuCategory> menu) {
        for (MenuCategory category : menu) {
            // Matched by id against the server data's first category. A missing category fails
            // with a clear AssertionError instead of a NullPointerException.
            if (category.getId() == firstCategory.get("id").getAsInt()) {
                return category;
            }
        }
        throw new AssertionError("category " + firstCategory.get("id") + " is missing");
    }

    @Test
    public void getMenuLoadsTheServerMenuAndCachesItInRealmWithItsTime() {
        String dataFile = shape(ShopApi.data().getAsJsonArray("menu"));

        List<MenuCategory> menu = requestManager.getMenu();

        assertEquals(dataFile, shape(menu));
        // Each option carries its dish's ingredients.
        for (MenuCategoryItem item : requestManager.getAllMenuItems()) {
            for (MenuItemOptions option : item.options) {
                assertEquals(ids(item.ingredients), ids(option.ingredients));
            }
        }
        assertEquals(dataFile, shape(RealmManager.getInstance().getMenuFromDB()));
        assertEquals(FIRST_TIME, RealmManager.getInstance().getLastUpdateTime().getMenu_last_time());
    }

    @Test
    public void anUnchangedMenuTimeServesTheCacheAndANewOneReloadsTheServerMenu() throws Exception {
        requestManager.getMenu();
        List<MenuCategory> cached = RealmManager.getInstance().getMenuFromDB();
        // Each source gets its own category name: "из Realm" for the cache, "из памяти" for
        // memory, the server's name for the server. The name getMenu returns then shows which
        // source it used.
        categoryIn(cached).setName("из Realm");
        RealmManager.getInstance().saveMenuToDB(cached, null);
        // With the in-memory list emptied and the menu time unchanged, getMenu has to read the
        // Realm cache rather than the server.
        requestManager.menu.clear();

        assertEquals("из Realm", categoryIn(requestManager.getMenu()).getName());

        categoryIn(requestManager.menu).setName("из памяти");
        // Memory now holds a menu, so it is served ahead of Realm.
        assertEquals("из памяти", categoryIn(requestManager.getMenu()).getName());

        ShopApi.server().setMenuLastTime(SECOND_TIME);
        // Within the minute the server's time is not asked again.
        assertEquals("из памяти", categoryIn(requestManager.getMenu()).getName());

        letAMinutePass();
        String serverName = firstCategory.get("name").getAsString();
        // Once a new time is reported, the server's menu replaces both the in-memory and the Realm
        // copy, and the new time is stored.
        assertEquals(serverName, categoryIn(requestManager.getMenu()).getName());
        assertEquals(serverName, categoryIn(RealmManager.getInstance().getMenuFromDB()).getName());
        assertEquals(SECOND_TIME, RealmManager.getInstance().getLastUpdateTime().getMenu_last_time());
    }
}
