/*
 * Wraps single strings in Realm objects so lists of text can be stored in a RealmList, and reads
 * them back into a plain ArrayList.
 */
package ru.quarorel.dpsorder.model.promotions;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.List;

public class RealmString extends RealmObject {

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Unlike the promotion converters, this calls realm.createObject, so it needs an open write
     * transaction and each string becomes a stored row at once; with no arguments it returns an
     * empty list.
     */
    public static RealmList<RealmString> toRealm(Realm realm, String... strs){
        if (strs == null) return null;
        RealmList<RealmString> realmList = new RealmList<>();
        for (String str : strs) {
            RealmString realmString = realm.createObject(RealmString.class);
            realmString.setValue(str);
            realmList.add(realmString);
        }
        return realmList;
    }

    public static RealmList<RealmString> toRealmList(Realm realm, List<String> listStr){
        if (listStr == null) return null;
        RealmList<RealmString> realmListStr = new RealmList<>();
        for (String str : listStr) {
            RealmString realmStr = realm.createObject(RealmString.class);
            realmStr.setValue(str);
            realmListStr.add(realmStr);
        }
        return realmListStr;
    }

    public static ArrayList<String> toStringList(RealmList<RealmString> realmList){
        // A null list gives null; values come back in list order, including any null values
        // stored.
        if (realmList == null) return null;
        ArrayList<String> strList = new ArrayList<>();
        for (RealmString object : realmList) {
            strList.add(object.getValue());
        }
        return strList;
    }
}
