/*
 * Wraps a single nullable Integer in a Realm object so that integers can be kept in RealmList
 * fields. It also converts between such lists and plain Integer arrays or lists.
 */
package ru.quarorel.dpsorder.model.menuRealm;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

public class RealmInteger extends RealmObject {
    private Integer value;

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
    /**
     * Each value becomes a managed object through createObject, so this must run inside an open
     * write transaction on realm. The returned RealmList itself is not managed. A null array gives
     * null, and no arguments give an empty list.
     */
    public static RealmList<RealmInteger> toRealm(Realm realm, Integer... vals) {
        if (vals == null) {
            return null;
        }
        RealmList<RealmInteger> result = new RealmList<>();
        for (Integer val : vals) {
            RealmInteger ri = realm.createObject(RealmInteger.class);
            ri.setValue(val);
            result.add(ri);
        }
        return result;
    }
    public static RealmList<RealmInteger> toRealmList(Realm realm, List<Integer> integers) {
        if (integers == null) {
            return null;
        }
        RealmList<RealmInteger> result = new RealmList<>();

        for (Integer val : integers) {
            RealmInteger ri = realm.createObject(RealmInteger.class);
            ri.setValue(val);
            result.add(ri);
        }
        return result;
    }
    /**
     * Reads the wrapped values back, in order, into a new ArrayList, and null values stay null.
     */
    public static List<Integer> toIntegerList(RealmList<RealmInteger> integers) {
        if (integers == null) {
            return null;
        }
        List<Integer> result = new ArrayList<>();

        for (RealmInteger ri : integers) {
            result.add(ri.getValue());
        }

        return result;
    }
}
