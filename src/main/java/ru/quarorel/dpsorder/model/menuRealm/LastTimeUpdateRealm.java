package ru.quarorel.dpsorder.model.menuRealm;

import io.realm.RealmObject;

/**
 * Realm copy of the last synchronisation timestamps. A single row is kept, so it has no primary
 * key.
 */
public class LastTimeUpdateRealm extends RealmObject {
    private String brandLastTime;
    private String menuLastTime;
    private String promoLastTime;

    public String getBrandLastTime() {
        return brandLastTime;
    }

    public void setBrandLastTime(String brandLastTime) {
        this.brandLastTime = brandLastTime;
    }

    public String getMenuLastTime() {
        return menuLastTime;
    }

    public void setMenuLastTime(String menuLastTime) {
        this.menuLastTime = menuLastTime;
    }

    public String getPromoLastTime() {
        return promoLastTime;
    }

    public void setPromoLastTime(String promoLastTime) {
        this.promoLastTime = promoLastTime;
    }
}
