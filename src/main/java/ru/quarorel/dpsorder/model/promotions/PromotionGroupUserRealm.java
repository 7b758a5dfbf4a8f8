/*
 * Converts the server's promotion user group into a Realm object. It holds the group's platform,
 * order count, average check bounds, days without an order, birthday flag and the user_access
 * list. Scalar fields are copied one to one. user_access is converted by RealmString.toRealmList
 * with the given Realm, and no other field uses the realm. getRealmObjects repeats the single
 * conversion over a list. This class declares no primary key, so nothing here keeps two stored
 * groups from sharing an id.
 */
package ru.quarorel.dpsorder.model.promotions;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

import ru.quarorel.dpsorder.server.model.PromotionGroupUser;

public class PromotionGroupUserRealm extends RealmObject {
    /**
     * A plain field rather than a primary key, so ids are not checked for uniqueness.
     */
    private int id;
    private String name;
    private int type;
    private String platform;
    private int uantity_orders;
    private int average_check_more;
    private int average_check_less;
    private int without_order_day;
    private boolean birthday;
    /**
     * Held as RealmString objects and filled only through RealmString.toRealmList in
     * getRealmObject.
     */
    private RealmList<RealmString> user_access;

    /**
     * Null input gives null output. The realm is passed only to RealmString.toRealmList, so any
     * Realm requirements of this call are the ones that helper has. The name and type setters run
     * in a different order from the field declarations, which has no effect because each setter
     * writes only its own field.
     */
    public static PromotionGroupUserRealm getRealmObject(Realm realm,  PromotionGroupUser promotionGroupUser) {
        if(promotionGroupUser==null) return null;
        PromotionGroupUserRealm promotionGroupUserRealm = new PromotionGroupUserRealm();
        promotionGroupUserRealm.setId(promotionGroupUser.id);
        promotionGroupUserRealm.setType(promotionGroupUser.type);
        promotionGroupUserRealm.setName(promotionGroupUser.name);
        promotionGroupUserRealm.setPlatform(promotionGroupUser.platform);
        promotionGroupUserRealm.setUantity_orders(promotionGroupUser.uantity_orders);
        promotionGroupUserRealm.setAverage_check_more(promotionGroupUser.average_check_more);
        promotionGroupUserRealm.setAverage_check_less(promotionGroupUser.average_check_less);
        promotionGroupUserRealm.setWithout_order_day(promotionGroupUser.without_order_day);
        promotionGroupUserRealm.setBirthday(promotionGroupUser.birthday);
        promotionGroupUserRealm.setUser_access(RealmString.toRealmList(realm,promotionGroupUser.user_access));

        return promotionGroupUserRealm;
    }
    /**
     * A null list gives null. Otherwise the result has one group per element, in input order, all
     * converted with the same realm.
     */
    public static RealmList<PromotionGroupUserRealm> getRealmObjects(Realm realm,  List<PromotionGroupUser> groups) {
        RealmList<PromotionGroupUserRealm> realmList = new RealmList<>();
        if (groups == null) return null;
        for (PromotionGroupUser group : groups) {
            realmList.add(getRealmObject(realm,group));
        }
        return realmList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getUantity_orders() {
        return uantity_orders;
    }

    public void setUantity_orders(int uantity_orders) {
        this.uantity_orders = uantity_orders;
    }

    public int getAverage_check_more() {
        return average_check_more;
    }

    public void setAverage_check_more(int average_check_more) {
        this.average_check_more = average_check_more;
    }

    public int getAverage_check_less() {
        return average_check_less;
    }

    public void setAverage_check_less(int average_check_less) {
        this.average_check_less = average_check_less;
    }

    public int getWithout_order_day() {
        return without_order_day;
    }

    public void setWithout_order_day(int without_order_day) {
        this.without_order_day = without_order_day;
    }

    public boolean isBirthday() {
        return birthday;
    }

    public void setBirthday(boolean birthday) {
        this.birthday = birthday;
    }

    public RealmList<RealmString> getUser_access() {
        return user_access;
    }

    public void setUser_access(RealmList<RealmString> user_access) {
        this.user_access = user_access;
    }
}
