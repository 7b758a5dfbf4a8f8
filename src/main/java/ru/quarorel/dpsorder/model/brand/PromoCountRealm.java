/*
 * Copies a brand's Brand.PromoCount into a Realm model. getRealmObject moves the two counts and
 * their two titles across unchanged, and the snake_case accessors keep the server's field names.
 */
package ru.quarorel.dpsorder.model.brand;

import io.realm.Realm;
import io.realm.RealmObject;

import ru.quarorel.dpsorder.server.model.Brand;

/**
 * Realm copy of a brand's promotion and event counts.
 */
public class PromoCountRealm extends RealmObject {
    /**
     * The server model holds these counts as int, so a count missing from the JSON arrives as 0
     * and looks the same as a real zero.
     */
    private int actions;
    private int events;
    private String action_title;
    private String events_title;

    /**
     * A null promoCount gives null, so a brand without counts keeps a null link. The object is
     * created with new, not through realm, so it is unmanaged.
     */
    public static PromoCountRealm getRealmObject(Realm realm, Brand.PromoCount promoCount) {
        if (promoCount == null) return null;
        PromoCountRealm realmObject = new PromoCountRealm();
        realmObject.setActions(promoCount.actions);
        realmObject.setEvents(promoCount.events);
        realmObject.setAction_title(promoCount.action_title);
        realmObject.setEvents_title(promoCount.events_title);
        return realmObject;
    }

    public int getActions() {
        return actions;
    }

    public void setActions(int actions) {
        this.actions = actions;
    }

    public int getEvents() {
        return events;
    }

    public void setEvents(int events) {
        this.events = events;
    }

    public String getAction_title() {
        return action_title;
    }

    public void setAction_title(String action_title) {
        this.action_title = action_title;
    }

    public String getEvents_title() {
        return events_title;
    }

    public void setEvents_title(String events_title) {
        this.events_title = events_title;
    }
}
