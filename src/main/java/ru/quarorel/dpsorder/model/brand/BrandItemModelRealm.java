/*
 * Copies one brand menu entry from BrandItemModel into a Realm object field by field, and a list
 * of them into a RealmList in the same order, so the entries can be stored with their brand. The
 * objects are created with new, so they stay unmanaged until a caller copies them into a Realm. No
 * primary key is declared, so a copy cannot update an existing stored entry by id.
 */
package ru.quarorel.dpsorder.model.brand;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.List;

import ru.quarorel.dpsorder.model.BrandItemModel;

/**
 * Realm copy of an entry of a brand's menu list.
 */
public class BrandItemModelRealm extends RealmObject {
    private int id;
    private String name;
    /**
     * Boxed so a missing type stays null, as in BrandItemModel.
     */
    private Integer type;
    private String link;
    private String menu_file;
    private int order_by;

    /**
     * A null item gives null. id and order_by are primitives in both classes and are copied as
     * they are, and type is copied boxed.
     */
    public static BrandItemModelRealm getRealmObject(Realm realm, BrandItemModel item) {
        if (item == null) return null;
        BrandItemModelRealm realmObject = new BrandItemModelRealm();
        realmObject.setId(item.id);
        realmObject.setName(item.name);
        realmObject.setType(item.type);
        realmObject.setLink(item.link);
        realmObject.setMenu_file(item.menu_file);
        realmObject.setOrder_by(item.order_by);
        return realmObject;
    }

    /**
     * A null list gives null. Order is kept, and a null element becomes a null entry.
     */
    public static RealmList<BrandItemModelRealm> getRealmObjects(Realm realm, List<BrandItemModel> items) {
        if (items == null) return null;
        // Built fresh on each call, so two calls for the same list give two separate RealmLists.
        RealmList<BrandItemModelRealm> result = new RealmList<>();
        for (BrandItemModel item : items) {
            // One conversion per item, e.g. a list of three items gives a RealmList of three in
            // the same order.
            result.add(getRealmObject(realm, item));
        }
        return result;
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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getMenu_file() {
        return menu_file;
    }

    public void setMenu_file(String menu_file) {
        this.menu_file = menu_file;
    }

    public int getOrder_by() {
        return order_by;
    }

    public void setOrder_by(int order_by) {
        this.order_by = order_by;
    }
}
