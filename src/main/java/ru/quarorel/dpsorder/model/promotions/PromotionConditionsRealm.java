/*
 * Converts the server's promotion condition into a Realm object holding a minimum sum, active
 * days, a time window, a promo quantity and a target item. Scalar fields are copied directly. The
 * day list becomes RealmInteger rows through RealmInteger.toRealmList, which is why both
 * converters take a Realm. The returned condition is unmanaged, but its day entries are already
 * created in that Realm, so callers must hold an open write transaction while converting.
 */
package ru.quarorel.dpsorder.model.promotions;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

import ru.quarorel.dpsorder.model.menuRealm.RealmInteger;
import ru.quarorel.dpsorder.server.model.PromotionConditions;

public class PromotionConditionsRealm extends RealmObject {
    /**
     * Primary key, so condition ids must be unique among the conditions stored in one Realm.
     */
    @PrimaryKey
    private int id;
    private int type;
    private int min_sum;
    /**
     * Each day value is held in its own RealmInteger object.
     */
    private RealmList<RealmInteger> days;
    /**
     * The start and end times are kept as the strings received, and nothing here parses or checks
     * them.
     */
    private String time_start;
    private String time_end;
    private int promo_quantity;
    private String item;
    private int item_option;

    /**
     * Null input gives null output. For example, days [1, 5] become two new RealmInteger rows in
     * realm holding 1 and 5, attached to the returned condition in that order. Null days leave the
     * field null.
     */
    public static PromotionConditionsRealm getRealmObject(Realm realm, PromotionConditions promotionConditions) {
        if(promotionConditions==null) return null;

        PromotionConditionsRealm promotionConditionsRealm = new PromotionConditionsRealm();
        promotionConditionsRealm.setId(promotionConditions.id);
        promotionConditionsRealm.setType(promotionConditions.type);
        promotionConditionsRealm.setMin_sum(promotionConditions.min_sum);
        promotionConditionsRealm.setDays(RealmInteger.toRealmList(realm,promotionConditions.days));
        promotionConditionsRealm.setTime_start(promotionConditions.time_start);
        promotionConditionsRealm.setTime_end(promotionConditions.time_end);
        promotionConditionsRealm.setPromo_quantity(promotionConditions.promo_quantity);
        promotionConditionsRealm.setItem(promotionConditions.item);
        promotionConditionsRealm.setItem_option(promotionConditions.item_option);
        return promotionConditionsRealm;
    }

    /**
     * A null list gives null. Otherwise each condition is converted in order with the same realm,
     * so the day rows for every element are created in that Realm.
     */
    public static RealmList<PromotionConditionsRealm> getRealmObjects(Realm realm, List<PromotionConditions> conditionsList) {
        RealmList<PromotionConditionsRealm> realmList = new RealmList<>();
        if (conditionsList == null) return null;
        for (PromotionConditions conditions : conditionsList) {
            realmList.add(getRealmObject(realm, conditions));
        }
        return realmList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getMin_sum() {
        return min_sum;
    }

    public void setMin_sum(int min_sum) {
        this.min_sum = min_sum;
    }

    public RealmList<RealmInteger> getDays() {
        return days;
    }

    public void setDays(RealmList<RealmInteger> days) {
        this.days = days;
    }

    public String getTime_start() {
        return time_start;
    }

    public void setTime_start(String time_start) {
        this.time_start = time_start;
    }

    public String getTime_end() {
        return time_end;
    }

    public void setTime_end(String time_end) {
        this.time_end = time_end;
    }

    public int getPromo_quantity() {
        return promo_quantity;
    }

    public void setPromo_quantity(int promo_quantity) {
        this.promo_quantity = promo_quantity;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public int getItem_option() {
        return item_option;
    }

    public void setItem_option(int item_option) {
        this.item_option = item_option;
    }
}
