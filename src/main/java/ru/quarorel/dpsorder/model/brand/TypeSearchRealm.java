package ru.quarorel.dpsorder.model.brand;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

import ru.quarorel.dpsorder.server.model.TypeSearch;

/**
 * Realm copy of a brand's search type.
 */
public class TypeSearchRealm extends RealmObject {
    private String name;

    public static TypeSearchRealm getRealmObject(Realm realm, TypeSearch type) {
        if (type == null) return null;
        TypeSearchRealm realmObject = new TypeSearchRealm();
        realmObject.setName(type.name);
        return realmObject;
    }

    /**
     * A null list gives null. Order is kept, and a null element becomes a null entry.
     */
    public static RealmList<TypeSearchRealm> getRealmObjects(Realm realm, List<TypeSearch> types) {
        if (types == null) return null;
        RealmList<TypeSearchRealm> result = new RealmList<>();
        for (TypeSearch type : types) {
            result.add(getRealmObject(realm, type));
        }
        return result;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
