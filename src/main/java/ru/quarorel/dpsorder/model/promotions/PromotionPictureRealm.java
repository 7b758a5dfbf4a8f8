/*
 * Wraps the source string of a promotion picture, taken from the server's
 * Promotion.PromotionPicture, in a Realm object. Helpers convert one picture or a list of
 * pictures.
 */
package ru.quarorel.dpsorder.model.promotions;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;

import ru.quarorel.dpsorder.server.model.Promotion;

public class PromotionPictureRealm extends RealmObject {
    private String src;

    public static PromotionPictureRealm getRealmObject(Realm realm, Promotion.PromotionPicture promotionPicture) {
        // A null picture gives null.
        if(promotionPicture==null) return null;
        PromotionPictureRealm promotionPictureRealm=new PromotionPictureRealm();
        promotionPictureRealm.setSrc(promotionPicture.src);
        return promotionPictureRealm;
    }

    public static RealmList<PromotionPictureRealm> getRealmObjects(Realm realm, ArrayList<Promotion.PromotionPicture> pictures) {
        RealmList<PromotionPictureRealm> result = new RealmList<>();
        // A null list gives null. Otherwise the result has one picture per element in input order,
        // and an empty input gives an empty list.
        if (pictures == null) return null;
        for (Promotion.PromotionPicture picture : pictures) {
            result.add(getRealmObject(realm, picture));
        }
        return result;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }
}
