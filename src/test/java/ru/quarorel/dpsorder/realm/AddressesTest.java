/*
 * Checks how RequestManager keeps addresses in step between the server and Realm. Add, update and
 * delete go to the server, getAddresses reloads Realm from it, and deleteAddress drops the Realm
 * copy only when the server accepts. Tests that sign in use a new anonymous account, with its api
 * key and account placed in Settings. setUp makes city 1 current, and an address without its own
 * city takes it.
 */
package ru.quarorel.dpsorder.realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ru.quarorel.dpsorder.ShopApi;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.utils.Settings;

@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

    private RequestManager requestManager;
    private RealmManager realm;

    @Before
    public void setUp() {
        ShopApi.server();
        requestManager = RequestManager.getInstance();
        realm = RealmManager.getInstance();
        // An added address without setCity gets this city, as the Nevsky check shows.
        Settings.setCityId(1);
    }

    /** An anonymous account of its own, as the app gets one: its api key and account in Settings. */
    private Account signIn() {
        String apiKey = requestManager.signInAsAnonym().api_key;
        Settings.setApiKey(apiKey);
        Account account = requestManager.getAccount(apiKey);
        Settings.setAccount(account);
        return account;
    }

    private static ServerAddress address(String street, String house, String apartment) {
        ServerAddress address = new ServerAddress();
        address.setStreet(street);
        address.setHouse(house);
        address.setApartment(apartment);
        return address;
    }

    private static ServerAddress byStreet(List<ServerAddress> addresses, String street) {
        for (ServerAddress address : addresses) {
            if (street.equals(address.getStreet())) {
                return address;
            }
        }
        throw new AssertionError("no address on " + street);
    }

    @Test
    public void addressesAreAddedUpdatedAndDeletedOnTheServerAndInRealm() {
        Account account = signIn();
        ServerAddress inOtherCity = address("Оранжерейная улица", "19", null);
        // This address names city 2 itself, which it keeps.
        inOtherCity.setCity(2);

        requestManager.addAddress(address("Невский проспект", "85", "10"));
        requestManager.addAddress(inOtherCity);
        // getAddresses reloads the account's addresses into Realm before they are read.
        requestManager.getAddresses();

        List<ServerAddress> stored = realm.getAddresses();
        assertEquals(2, stored.size());
        ServerAddress nevsky = byStreet(stored, "Невский проспект");
        assertEquals("10", nevsky.getApartment());
        // The address is tied to the signed-in account's id.
        assertEquals(Integer.valueOf(account.id), nevsky.getAccount());
        assertEquals(Integer.valueOf(1), nevsky.getCity());
        assertEquals(Integer.valueOf(2), byStreet(stored, "Оранжерейная улица").getCity());
        int nevskyId = nevsky.getId();
        int otherId = byStreet(stored, "Оранжерейная улица").getId();

        ServerAddress changed = address("Невский проспект", "85", "12");
        // The update finds the address by id: same street and house, another apartment.
        changed.setId(nevskyId);
        requestManager.updateAddress(changed);
        requestManager.getAddresses();
        assertEquals("12", realm.getAddress(nevskyId).getApartment());

        requestManager.deleteAddress(otherId);
        // The local copy is gone right after the delete, before any reload; the reload then
        // confirms only Nevsky is left.
        assertNull(realm.getAddress(otherId));
        requestManager.getAddresses();
        assertEquals(1, realm.getAddresses().size());
        assertEquals(nevskyId, realm.getAddresses().get(0).getId());
    }

    @Test
    public void aDeleteTheServerRefusesKeepsTheLocalCopy() {
        signIn();
        ServerAddress localOnly = address("Московский проспект", "212", "5");
        // 900001 was never given by the server to this account, so the server refuses the delete.
        localOnly.setId(900001);
        realm.addAddress(localOnly);

        requestManager.deleteAddress(900001);

        // After the refused delete, the Realm copy is still there with its street.
        assertEquals("Московский проспект", realm.getAddress(900001).getStreet());
    }

    @Test
    public void localAddressesMoveToTheAccountAndTheChosenOneFollowsToItsServerId() {
        ServerAddress beforeSignIn = address("Московский проспект", "212", "5");
        beforeSignIn.setId(900001);
        realm.addAddress(beforeSignIn);
        // The chosen address is the local one, set before signing in.
        Settings.setLastCompleteGeolocationId(900001);
        signIn();

        // The local address is sent to the new account; after the reload it carries the server's
        // id, and Settings' chosen id has moved from 900001 to that id.
        requestManager.copyAddressesBetweenAccounts();
        requestManager.getAddresses();

        List<ServerAddress> stored = realm.getAddresses();
        assertEquals(1, stored.size());
        int serverId = stored.get(0).getId();
        assertNotEquals(900001, serverId);
        assertEquals("Московский проспект", stored.get(0).getStreet());
        assertEquals(Integer.valueOf(serverId), Settings.getLastCompleteGeolocationId());
    }
}
