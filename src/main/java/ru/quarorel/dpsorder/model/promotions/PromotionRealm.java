/*
 * Holds a promotion as a Realm object keyed by its id, built from the server Promotion model.
 * getRealmObject copies every scalar field straight across, then hands each nested part to its own
 * converter: prices to PromotionPriceRealm, conditions to PromotionConditionsRealm, restaurants to
 * RestaurantRealm, pictures to PromotionPictureRealm and integer lists to RealmInteger.
 * getRealmObjects repeats this for a whole list. The result is created with new and is not yet in
 * any Realm, so a caller must copy it in, and realmMain is only passed through to the nested
 * converters.
 */
package ru.quarorel.dpsorder.model.promotions;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;

import ru.quarorel.dpsorder.model.brand.RestaurantRealm;
import ru.quarorel.dpsorder.model.menuRealm.RealmInteger;
import ru.quarorel.dpsorder.server.model.Promotion;

public class PromotionRealm extends RealmObject {

    /**
     * Realm treats id as unique: copyToRealm of a second object with an id already stored fails,
     * while copyToRealmOrUpdate overwrites that row.
     */
    @PrimaryKey
    private int id;
    private int type;
    private String name;
    private String short_description;
    private String description;
    private String thumbnail;
    private String picture;
    /**
     * All date fields are kept as the strings the server sent; nothing here parses or checks their
     * format, so any comparison has to parse them first.
     */
    private String date_start;
    private String date_stop;
    private String date_start_reg;
    private String date_stop_reg;
    private String date_event;
    private String phone;
    private String date;
    private int status;
    private boolean is_geo;
    private int order_by;
    private String reason;
    private boolean success;
    private boolean is_register_bonus;
    private boolean is_one_time;
    private boolean is_show_basket;
    private boolean is_promo_code;
    private int position;
    private RealmList<RealmInteger> target_group;
    /**
     * promo_dishes is a list of prices while dish is a single price; both come from the same
     * converter, and either is null when the server value was null.
     */
    private RealmList<PromotionPriceRealm> promo_dishes;
    private PromotionPriceRealm dish;
    /**
     * conditions and show_conditions share one element type but are filled by separate converter
     * calls from separate server lists.
     */
    private RealmList<PromotionConditionsRealm> conditions;
    private RealmList<PromotionConditionsRealm> show_conditions;
    private RealmList<RestaurantRealm> restaurant;
    private RealmList<PromotionPictureRealm> pictures;
    private RealmList<RealmInteger> brands;

    /**
     * Builds the object field by field; the order of the setter calls does not affect the result,
     * because each setter writes only its own field.
     */
    public static PromotionRealm getRealmObject(Realm realmMain, Promotion promotion) {
        // A null promotion yields null, which getRealmObjects then adds as a list element.
        if (promotion == null) return null;
        // Created with new, so it is unmanaged; nothing is written to realmMain by this line.
        PromotionRealm realmObject = new PromotionRealm();
        realmObject.setId(promotion.id);
        realmObject.setType(promotion.type);
        realmObject.setName(promotion.name);
        realmObject.setShort_description(promotion.short_description);
        realmObject.setDescription(promotion.description);
        realmObject.setThumbnail(promotion.thumbnail);
        realmObject.setPicture(promotion.picture);
        realmObject.setDate_start(promotion.date_start);
        realmObject.setDate_stop(promotion.date_stop);
        realmObject.setDate_start_reg(promotion.date_start_reg);
        realmObject.setDate_stop_reg(promotion.date_stop_reg);
        realmObject.setDate_event(promotion.date_event);
        realmObject.setPhone(promotion.phone);
        realmObject.setDate(promotion.date);
        realmObject.setStatus(promotion.status);
        realmObject.setIs_geo(promotion.is_geo);
        realmObject.setOrder_by(promotion.order_by);
        realmObject.setReason(promotion.reason);
        realmObject.setSuccess(promotion.success);
        realmObject.setIs_register_bonus(promotion.is_register_bonus);
        realmObject.setIs_one_time(promotion.is_one_time);
        realmObject.setIs_show_basket(promotion.is_show_basket);
        realmObject.setIs_promo_code(promotion.is_promo_code);
        realmObject.setPosition(promotion.position);
        // Nested values follow their converters' null rule: a null dish or promo_dishes list from
        // the server becomes a null link here, not an empty one.
        realmObject.setDish(PromotionPriceRealm.getRealmObject(realmMain, promotion.dish));
        realmObject.setTarget_group(RealmInteger.toRealmList(realmMain, promotion.target_group));
        realmObject.setPromo_dishes(PromotionPriceRealm.getRealmObjects(realmMain, promotion.promo_dishes));
        realmObject.setConditions(PromotionConditionsRealm.getRealmObjects(realmMain, promotion.conditions));
        realmObject.setShow_conditions(PromotionConditionsRealm.getRealmObjects(realmMain, promotion.show_conditions));
        // The raw ArrayList casts compile against whatever List type the server model declares; at
        // run time the list must really be an ArrayList or null, otherwise a ClassCastException
        // stops the whole conversion.
        realmObject.setRestaurant(RestaurantRealm.getRealmObjects(realmMain, (ArrayList) promotion.restaurant));
        realmObject.setPictures(PromotionPictureRealm.getRealmObjects(realmMain, (ArrayList) promotion.pictures));
        realmObject.setBrands(RealmInteger.toRealmList(realmMain, promotion.brands));
        return realmObject;
    }

    /**
     * Converts the list element by element, keeping order, so position i of the result matches
     * position i of promotions.
     */
    public static RealmList<PromotionRealm> getRealmObjects(Realm realmMain, ArrayList<Promotion> promotions) {
        RealmList<PromotionRealm> realmList = new RealmList<>();
        // A null input returns null instead of the empty list built above; an empty input returns
        // an empty RealmList.
        if (promotions == null) return null;
        for (Promotion promotion : promotions) {
            // Duplicate ids stay as separate elements here; the primary key only applies once the
            // list is copied into a Realm.
            realmList.add(PromotionRealm.getRealmObject(realmMain, promotion));
        }
        return realmList;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * List getters return the stored RealmList itself, so changing it changes this promotion's
     * links.
     */
    public RealmList<RealmInteger> getTarget_group() {
        return target_group;
    }

    public void setTarget_group(RealmList<RealmInteger> target_group) {
        this.target_group = target_group;
    }

    public RealmList<PromotionPriceRealm> getPromo_dishes() {
        return promo_dishes;
    }

    public void setPromo_dishes(RealmList<PromotionPriceRealm> promo_dishes) {
        this.promo_dishes = promo_dishes;
    }

    public RealmList<PromotionConditionsRealm> getConditions() {
        return conditions;
    }

    public void setConditions(RealmList<PromotionConditionsRealm> conditions) {
        this.conditions = conditions;
    }

    public RealmList<PromotionConditionsRealm> getShow_conditions() {
        return show_conditions;
    }

    public void setShow_conditions(RealmList<PromotionConditionsRealm> show_conditions) {
        this.show_conditions = show_conditions;
    }

    public RealmList<RestaurantRealm> getRestaurant() {
        return restaurant;
    }

    public void setRestaurant(RealmList<RestaurantRealm> restaurant) {
        this.restaurant = restaurant;
    }

    public RealmList<PromotionPictureRealm> getPictures() {
        return pictures;
    }

    public void setPictures(RealmList<PromotionPictureRealm> pictures) {
        this.pictures = pictures;
    }

    public RealmList<RealmInteger> getBrands() {
        return brands;
    }

    public void setBrands(RealmList<RealmInteger> brands) {
        this.brands = brands;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShort_description() {
        return short_description;
    }

    public void setShort_description(String short_description) {
        this.short_description = short_description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getDate_start() {
        return date_start;
    }

    public void setDate_start(String date_start) {
        this.date_start = date_start;
    }

    public String getDate_stop() {
        return date_stop;
    }

    public void setDate_stop(String date_stop) {
        this.date_stop = date_stop;
    }

    public String getDate_start_reg() {
        return date_start_reg;
    }

    public void setDate_start_reg(String date_start_reg) {
        this.date_start_reg = date_start_reg;
    }

    public String getDate_stop_reg() {
        return date_stop_reg;
    }

    public void setDate_stop_reg(String date_stop_reg) {
        this.date_stop_reg = date_stop_reg;
    }

    public String getDate_event() {
        return date_event;
    }

    public void setDate_event(String date_event) {
        this.date_event = date_event;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Boolean getters keep the field names, such as is_geo(), instead of the usual isX form; only
     * success uses isSuccess.
     */
    public boolean is_geo() {
        return is_geo;
    }

    public void setIs_geo(boolean is_geo) {
        this.is_geo = is_geo;
    }

    public int getOrder_by() {
        return order_by;
    }

    public void setOrder_by(int order_by) {
        this.order_by = order_by;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean is_register_bonus() {
        return is_register_bonus;
    }

    public void setIs_register_bonus(boolean is_register_bonus) {
        this.is_register_bonus = is_register_bonus;
    }

    public boolean is_one_time() {
        return is_one_time;
    }

    public void setIs_one_time(boolean is_one_time) {
        this.is_one_time = is_one_time;
    }

    public boolean is_show_basket() {
        return is_show_basket;
    }

    public void setIs_show_basket(boolean is_show_basket) {
        this.is_show_basket = is_show_basket;
    }

    public boolean is_promo_code() {
        return is_promo_code;
    }

    public void setIs_promo_code(boolean is_promo_code) {
        this.is_promo_code = is_promo_code;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * dish is null when the server sent no single dish, so callers have to check it before reading
     * its price fields.
     */
    public PromotionPriceRealm getDish() {
        return dish;
    }

    public void setDish(PromotionPriceRealm dish) {
        this.dish = dish;
    }
}
