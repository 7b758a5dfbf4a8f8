/*
 * Stores addresses, sync timestamps, brands, promotions and menus in the default Realm database,
 * and reads them back as plain model objects. Most methods open their own default instance, work
 * inside a transaction and close the instance in a finally block. Before closing, the read methods
 * copy managed objects into plain server-model objects through the private clone helpers, so
 * callers can use the data after the instance is gone. The brand, promotion and menu saves first
 * wipe the related Realm classes through a private remove method, which runs its own transaction,
 * and then insert the new list, so a save replaces the stored data instead of merging with it.
 * Failures are caught, printed and reported as false or null; the address getters instead return
 * live managed objects and leave their instance open.
 */
package ru.quarorel.dpsorder.realm;

import androidx.annotation.Nullable;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import ru.quarorel.dpsorder.model.BrandItemModel;
import ru.quarorel.dpsorder.model.Cuisine;
import ru.quarorel.dpsorder.model.brand.BrandItemModelRealm;
import ru.quarorel.dpsorder.model.brand.BrandRealm;
import ru.quarorel.dpsorder.model.brand.CityRealm;
import ru.quarorel.dpsorder.model.brand.PromoCountRealm;
import ru.quarorel.dpsorder.model.brand.RestaurantImageRealm;
import ru.quarorel.dpsorder.model.brand.RestaurantRealm;
import ru.quarorel.dpsorder.model.brand.TypeSearchRealm;
import ru.quarorel.dpsorder.model.menuRealm.LastTimeUpdateRealm;
import ru.quarorel.dpsorder.model.menuRealm.MenuCategoryItemRealm;
import ru.quarorel.dpsorder.model.menuRealm.MenuCategoryRealm;
import ru.quarorel.dpsorder.model.menuRealm.MenuItemCookingOptionRealm;
import ru.quarorel.dpsorder.model.menuRealm.MenuItemIngredientRealm;
import ru.quarorel.dpsorder.model.menuRealm.MenuItemOptionsRealm;
import ru.quarorel.dpsorder.model.menuRealm.MenuLabelRealm;
import ru.quarorel.dpsorder.model.menuRealm.RealmInteger;
import ru.quarorel.dpsorder.model.promotions.PromotionConditionsRealm;
import ru.quarorel.dpsorder.model.promotions.PromotionGroupUserRealm;
import ru.quarorel.dpsorder.model.promotions.PromotionPictureRealm;
import ru.quarorel.dpsorder.model.promotions.PromotionPriceRealm;
import ru.quarorel.dpsorder.model.promotions.PromotionRealm;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.City;
import ru.quarorel.dpsorder.server.model.LastTimeUpdate;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.server.model.MenuLabel;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.PromotionConditions;
import ru.quarorel.dpsorder.server.model.PromotionPrice;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.server.model.TypeSearch;

/**
 * Holds no fields besides the singleton reference, so every piece of persisted state lives in
 * Realm and each call opens whatever instance it needs.
 */
public class RealmManager {
    /**
     * Lazily created shared object handed out by getInstance; it stays null until the first call.
     */
    private static RealmManager instance;

    /**
     * Private so getInstance is the only way to obtain the object.
     */
    private RealmManager() {
    }

    public static RealmManager getInstance() {
        // Locking on the class object makes the null check and the creation one atomic step, so
        // two threads calling at the same moment still end up sharing one object.
        synchronized (RealmManager.class) {
            if (instance == null) {
                instance = new RealmManager();
            }
        }
        return instance;
    }

    /**
     * Writes the whole list in one executeTransaction, so either every address in it is stored or,
     * if the transaction throws, none are. Addresses already stored but missing from the list are
     * kept; call clearAddresses first when the list must replace them.
     */
    public void saveAddresses(final List<ServerAddress> list) {
        Realm instance = Realm.getDefaultInstance();
        instance.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(list);
            }
        });
        instance.close();
    }

    /**
     * Single-address variant of saveAddresses, using the same insertOrUpdate inside its own
     * transaction.
     */
    public void addAddress(final ServerAddress address) {
        Realm instance = Realm.getDefaultInstance();
        instance.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.insertOrUpdate(address);
            }
        });
        instance.close();
    }

    /**
     * Deletes every stored ServerAddress row in one transaction; running it on an empty table does
     * nothing.
     */
    public void clearAddresses() {
        Realm instance = Realm.getDefaultInstance();
        instance.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(ServerAddress.class);
            }
        });
        instance.close();
    }

    /**
     * The instance is not closed here, because closing it would invalidate the managed results
     * being returned; the results stay tied to that instance and to the calling thread.
     */
    public List<ServerAddress> getAddresses() {
        Realm instance = Realm.getDefaultInstance();
        return instance.where(ServerAddress.class)
                .findAll();
    }

    /**
     * Same query as getAddresses, typed as RealmResults so callers can use Realm-specific
     * features such as change listeners.
     */
    public RealmResults<ServerAddress> getAddressResults() {
        // Like getAddresses, this leaves the instance open so that the returned results stay
        // readable and can deliver change notifications.
        Realm instance = Realm.getDefaultInstance();
        return instance.where(ServerAddress.class)
                .findAll();
    }

    /**
     * Returns the first managed address whose id matches, or null when none does; the instance
     * stays open because the returned object is bound to it.
     */
    public @Nullable
    ServerAddress getAddress(final int id) {
        Realm instance = Realm.getDefaultInstance();
        return instance.where(ServerAddress.class)
                .equalTo("id", id)
                .findFirst();
    }

    /**
     * The lookup happens inside the transaction because deleteFromRealm needs a managed object and
     * an active write transaction.
     */
    public void deleteAddress(final int id) {
        Realm instance = Realm.getDefaultInstance();
        instance.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(final Realm realm) {
                ServerAddress serverAddress = realm
                        .where(ServerAddress.class)
                        .equalTo("id", id)
                        .findFirst();
                // An unknown id is a silent no-op rather than an error.
                if (serverAddress != null) {
                    serverAddress.deleteFromRealm();
                }
            }
        });
        instance.close();
    }


    /**
     * Сохранение в локальную БД последних таймстампов синхронизации БД
     *
     * @param lastTimeDB index Brand = 0, Menu = 1, Promo = 2
     * @return boolean
     */
    public boolean saveLastUpdateTime(LastTimeUpdate lastTime, LastTimeDB... lastTimeDB) {
        // Starts as null so the catch and finally blocks can tell whether getDefaultInstance
        // itself failed before there was anything to cancel or close.
        Realm realm = null;
        try {

            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            // The timestamps live in one record: the first stored LastTimeUpdateRealm is reused,
            // and when none exists a fresh unmanaged one is built and inserted below.
            LastTimeUpdateRealm realmObjectLastTimeUpdate = realm.where(LastTimeUpdateRealm.class).findFirst();
            if (realmObjectLastTimeUpdate == null) {
                realmObjectLastTimeUpdate = new LastTimeUpdateRealm();
            }
            // Each listed part copies only its own timestamp. For example, calling with (BRAND,
            // PROMO) updates the brand and promo times and keeps the stored menu time. An empty
            // vararg list or a null lastTime changes nothing, but the record is still saved, so a
            // first call like that creates a record with default values.
            if (lastTime != null) {
                for (LastTimeDB item : lastTimeDB) {
                    switch (item) {
                        case BRAND:
                            realmObjectLastTimeUpdate.setBrandLastTime(lastTime.getBrand_last_time());
                            break;
                        case MENU:
                            realmObjectLastTimeUpdate.setMenuLastTime(lastTime.getMenu_last_time());
                            break;
                        case PROMO:
                            realmObjectLastTimeUpdate.setPromoLastTime(lastTime.getPromo_last_time());
                            break;
                    }
                }
            }
            // For a freshly built record this inserts it. A record found above is already managed,
            // so its setter calls have already been written through the open transaction.
            realm.copyToRealm(realmObjectLastTimeUpdate);
            realm.commitTransaction();
            return true;
        } catch (Exception e) {
            // Cancelling rolls back any partial writes. The isInTransaction check skips the cancel
            // when the failure happened before beginTransaction succeeded.
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            // Closing in finally balances getDefaultInstance on every path, including the early
            // return of true from inside the try.
            if (realm != null) {
                realm.close();
            }
        }
        return false;
    }


    /**
     * Deletes the timestamp record, so a later getLastUpdateTime returns null. It returns true
     * even when there was no record to delete, and false only when an exception was caught.
     */
    public boolean removeLastUpdateTime() {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            LastTimeUpdateRealm realmObjectLastTimeUpdate = realm.where(LastTimeUpdateRealm.class).findFirst();
            if (realmObjectLastTimeUpdate != null) {
                realmObjectLastTimeUpdate.deleteFromRealm();
            }
            realm.commitTransaction();
            return true;
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return false;
    }

    /**
     * Получение из локальной БД последних таймстампов синхронизации
     *
     * @return LastTimeUpdate
     */
    public LastTimeUpdate getLastUpdateTime() {
        // A null result means either that no timestamps are stored yet or that reading failed;
        // callers cannot tell the two apart.
        LastTimeUpdate item = null;
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            LastTimeUpdateRealm realmObjectLastTimeUpdate = realm.where(LastTimeUpdateRealm.class).findFirst();
            if (realmObjectLastTimeUpdate != null) {
                // The values are copied into a plain LastTimeUpdate so they stay readable after
                // the instance is closed in the finally block.
                item = new LastTimeUpdate();
                item.setBrand_last_time(realmObjectLastTimeUpdate.getBrandLastTime());
                item.setPromo_last_time(realmObjectLastTimeUpdate.getPromoLastTime());
                item.setMenu_last_time(realmObjectLastTimeUpdate.getMenuLastTime());
            }
            realm.commitTransaction();
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
            return null;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return item;
    }

    /**
     * Selects which of the three timestamps saveLastUpdateTime copies from its LastTimeUpdate
     * argument into the stored record.
     */
    public enum LastTimeDB {
        BRAND,
        MENU,
        PROMO
    }

    /**
     * Сохранение заведений
     *
     * @return boolean
     */
    public boolean saveBrandsToDB(List<Brand> listBrand) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();

            // removeBrands opens its own instance and commits its own transaction before this one
            // begins. The old brands are therefore gone even if inserting the new list fails, and
            // because removeBrands only prints its own errors, the save goes on even when the
            // removal did not happen.
            removeBrands();

            realm.beginTransaction();
            // A null listBrand throws here; the catch then cancels the empty transaction and the
            // method returns false, with the old brands already removed.
            for (Brand item : listBrand) {
                // BrandRealm.getRealmObject builds the Realm form of one brand from the server
                // model. copyToRealmOrUpdate then stores it and overwrites any row with the same
                // primary key, so when listBrand contains duplicate ids, the last one wins.
                BrandRealm realmBrand = BrandRealm.getRealmObject(realm, item);
                realm.copyToRealmOrUpdate(realmBrand);
            }
            realm.commitTransaction();
            return true;

        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return false;
    }
    /**
     * Deletes promo counts, brand menu links, restaurant images, restaurants and brands in one
     * transaction, so an exception rolls back all five deletions together. CityRealm and
     * TypeSearchRealm rows are not part of this list and are left in place.
     */
    private void removeBrands(){

        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();
            realm.where(PromoCountRealm.class).findAll().deleteAllFromRealm();
            realm.where(BrandItemModelRealm.class).findAll().deleteAllFromRealm();
            realm.where(RestaurantImageRealm.class).findAll().deleteAllFromRealm();
            realm.where(RestaurantRealm.class).findAll().deleteAllFromRealm();
            realm.where(BrandRealm.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();

        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Получение заведений
     *
     * @return ArrayList<Brand>
     */
    public ArrayList<Brand> getBrandFromDB() {
        // Stays null on failure; when no brands are stored, the method returns an empty list
        // instead.
        Realm realm = null;
        ArrayList<Brand> brandArray = null;
        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();
            RealmResults<BrandRealm> results = realm.where(BrandRealm.class).findAll();

            // A RealmList created with new is unmanaged: it holds references to the managed
            // BrandRealm objects without being stored itself. subList(0, size) takes every result.
            RealmList<BrandRealm> brandRealmList = new RealmList<>();
            brandRealmList.addAll(results.subList(0, results.size()));
            realm.commitTransaction();

            // Cloning runs after the commit but before finally closes the instance. The managed
            // objects in brandRealmList can no longer be read once the instance is closed, so this
            // call must stay ahead of the close.
            brandArray = cloneBrands(brandRealmList);

        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return brandArray;
    }

    /**
     * Сохранение промоакций
     *
     * @return boolean
     */
    public boolean savePromotionToDB(List<Promotion> listPromotion) {
        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();

            // Same order as saveBrandsToDB: removePromotions commits its deletion separately
            // first, so a failed insert leaves no promotions stored.
            removePromotions();

            realm.beginTransaction();
            for (Promotion item : listPromotion) {
                // PromotionRealm.getRealmObject builds the Realm form of each promotion; rows with
                // a primary key that is already stored are overwritten.
                PromotionRealm realmPromotion = PromotionRealm.getRealmObject(realm, item);
                realm.copyToRealmOrUpdate(realmPromotion);
            }
            realm.commitTransaction();
            return true;

        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return false;
    }
    /**
     * Clears promotions together with their pictures, prices, user groups and conditions in one
     * transaction. Restaurants referenced by promotions are not deleted here.
     */
    private void removePromotions(){

        Realm realm = null;
        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();
            realm.where(PromotionRealm.class).findAll().deleteAllFromRealm();
            realm.where(PromotionPictureRealm.class).findAll().deleteAllFromRealm();
            realm.where(PromotionPriceRealm.class).findAll().deleteAllFromRealm();
            realm.where(PromotionGroupUserRealm.class).findAll().deleteAllFromRealm();
            realm.where(PromotionConditionsRealm.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();

        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }


    /**
     * Получение промоакций
     *
     * @return ArrayList<Promotion>
     */
    public ArrayList<Promotion> getPromotionFromDB() {
        // Returns every stored promotion as plain objects, an empty list when there are none, and
        // null when an exception was caught.
        Realm realm = null;
        ArrayList<Promotion> promotionArray = null;
        try {
            realm = Realm.getDefaultInstance();

            realm.beginTransaction();
            RealmResults<PromotionRealm> results = realm.where(PromotionRealm.class).findAll();

            // The commit is repeated in both branches so that the transaction is always closed
            // before the clone and the finally block run.
            if (results != null) {
                RealmList<PromotionRealm> promotionRealmList = new RealmList<>();
                promotionRealmList.addAll(results.subList(0, results.size()));
                realm.commitTransaction();

                promotionArray = clonePromotions(promotionRealmList);
            } else {
                realm.commitTransaction();
            }
        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return promotionArray;
    }


    /**
     * promotionId must parse as an integer. For example, "42" queries id 42, while "abc" throws
     * NumberFormatException, which the catch turns into a null result. An id that is not stored
     * gives an empty list.
     */
    public ArrayList<Promotion> getPromotionFromDB(String promotionId) {
        Realm realm = null;
        ArrayList<Promotion> promotionArray = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            RealmResults<PromotionRealm> results = realm.where(PromotionRealm.class).equalTo("id", Integer.parseInt(promotionId)).findAll();

            if (results != null) {
                RealmList<PromotionRealm> promotionRealmList = new RealmList<>();
                promotionRealmList.addAll(results.subList(0, results.size()));

                realm.commitTransaction();

                promotionArray = clonePromotions(promotionRealmList);
            } else {
                realm.commitTransaction();
            }

        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return promotionArray;
    }


    /**
     * Deletes menu categories, their items, options, ingredients, cooking options and labels for
     * every brand at once; there is no brand_id filter.
     */
    private void removeMenu(){

        Realm realm = null;
        try {

            realm = Realm.getDefaultInstance();

            realm.beginTransaction();
            realm.where(MenuCategoryItemRealm.class).findAll().deleteAllFromRealm();
            realm.where(MenuItemCookingOptionRealm.class).findAll().deleteAllFromRealm();
            realm.where(MenuItemIngredientRealm.class).findAll().deleteAllFromRealm();
            realm.where(MenuItemOptionsRealm.class).findAll().deleteAllFromRealm();
            realm.where(MenuCategoryRealm.class).findAll().deleteAllFromRealm();
            realm.where(MenuLabelRealm.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();

        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
    }

    /**
     * Builds Cuisine objects from every category flagged isCuisine, whether or not it is active,
     * copying six fields so the list stays usable after the instance is closed at the end.
     */
    public List<Cuisine> getCuisines() {
        Realm realm = Realm.getDefaultInstance();

        final RealmResults<MenuCategoryRealm> all = realm
                .where(MenuCategoryRealm.class)
                .equalTo("isCuisine", true)
                .findAll();
        List<Cuisine> cuisines = new ArrayList<>();
        for (MenuCategoryRealm category : all) {
            cuisines.add(new Cuisine(
                    category.getId(),
                    category.getName(),
                    category.getCuisineLogoSrc(),
                    category.getBackgroundSrc(),
                    category.getLabel(),
                    category.getDescription()
            ));
        }
        realm.close();
        return cuisines;
    }

    /**
     * Unlike getMenuFromDB, there is no isActive filter, so inactive categories are returned as
     * well; an unknown categoryId yields null.
     */
    public @Nullable
    MenuCategory getMenuCategory(int categoryId) {
        Realm realm = Realm.getDefaultInstance();
        MenuCategoryRealm category = realm
                .where(MenuCategoryRealm.class)
                .equalTo("id", categoryId)
                .findFirst();
        // The category is cloned before the close on the next line, because the managed object
        // becomes unreadable once its instance is closed.
        MenuCategory result = category != null ? cloneMenuCategory(category) : null;
        realm.close();
        return result;
    }

    /**
     * Получение меню заведения
     *
     * @return ArrayList<MenuCategory>
     */
    public ArrayList<MenuCategory> getMenuFromDB() {
        Realm realm = null;
        ArrayList<MenuCategory> menuArray = null;
        try {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            // Only active categories are loaded, across every brand stored.
            RealmResults<MenuCategoryRealm> menuItemRealms = realm.where(MenuCategoryRealm.class).equalTo("isActive", true).findAll();

            if (menuItemRealms != null) {
                RealmList<MenuCategoryRealm> results = new RealmList<>();
                results.addAll(menuItemRealms.subList(0, menuItemRealms.size()));
                realm.commitTransaction();

                menuArray = cloneMenuCategories(results);
            } else {
                realm.commitTransaction();
            }

        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return menuArray;
    }

    /**
     * Получение меню заведения
     *
     * @param brand_id - id заведения
     * @return ArrayList<MenuCategory>
     */
    public ArrayList<MenuCategory> getMenuFromDB(String brand_id) {
        Realm realm = null;
        ArrayList<MenuCategory> menuArray = null;
        try {

            realm = Realm.getDefaultInstance();
            realm.beginTransaction();

            // Both filters must match. brand_id is compared for exact string equality with the
            // value stored by saveMenuToDB, so "7" and " 7" are different brands.
            RealmResults<MenuCategoryRealm> menuItemRealms = realm.where(MenuCategoryRealm.class).equalTo("isActive", true).equalTo("brand_id", brand_id).findAll();

            if (menuItemRealms != null) {
                RealmList<MenuCategoryRealm> results = new RealmList<>();
                results.addAll(menuItemRealms.subList(0, menuItemRealms.size()));
                realm.commitTransaction();

                menuArray= new ArrayList<>(cloneMenuCategories(results));
            } else {
                realm.commitTransaction();
            }

        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return menuArray;
    }

    /**
     * Сохранение меню заведения
     *
     * @param menuItemArray - Массив разделов меню
     * @param brand_id - id заведения
     * @return boolean
     */
    public boolean saveMenuToDB(List<MenuCategory> menuItemArray, String brand_id) {
        Realm realm = null;
        try {

            realm = Realm.getDefaultInstance();
            // removeMenu deletes every brand's menu in its own committed transaction before this
            // one starts. Saving brand A and then brand B therefore leaves only B's categories,
            // and a failed insert leaves no menu at all.
            removeMenu();
            realm.beginTransaction();

            for (MenuCategory item : menuItemArray) {
                // brand_id is handed to each category as it is built, which is the value
                // getMenuFromDB(String) later filters on.
                MenuCategoryRealm menuCategoryRealm = MenuCategoryRealm.getRealmObject(realm, item, brand_id);
                realm.copyToRealmOrUpdate(menuCategoryRealm);
            }

            realm.commitTransaction();
            return true;

        } catch (Exception e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return false;
    }

    /**
     * Copies the scalar fields into a plain MenuCategory and then clones the item list in depth; a
     * null category maps to null.
     */
    private MenuCategory cloneMenuCategory(MenuCategoryRealm category) {
        if (category == null) {
            return null;
        }
        MenuCategory item = new MenuCategory();
        item.setId(category.getId());
        item.setParent(category.getParent());
        item.setOrder_by(category.getOrder_by());
        item.setName(category.getName());
        item.setDescription(category.getDescription());
        item.setDefault_icon(category.getDefault_icon());
        item.setOnlyPickup(category.getOnlyPickup());
        item.setIs_all(category.is_all());
        item.setIs_favorites(category.is_favorites());
        item.setBrand_id(category.getBrand_id());
        item.setCuisine(category.getCuisine());
        item.setActive(category.getActive());
        item.setCuisineLogoSrc(category.getCuisineLogoSrc());
        item.setBackgroundSrc(category.getBackgroundSrc());
        item.setIconSrc(category.getIconSrc());
        item.setLabel(category.getLabel());
        item.setActive(category.getActive());

        // Each item brings its labels, options, ingredients and cooking options with it, so the
        // returned category no longer refers to any managed object.
        item.setItems(cloneMenuCategoryItems(category.getItems()));
        return item;
    }


    /**
     * Every list helper in this class follows the same pattern: a null list maps to null, and the
     * elements are cloned one by one in their original order.
     */
    private ArrayList<MenuCategory> cloneMenuCategories(RealmList<MenuCategoryRealm> categories) {
        if (categories == null) {
            return null;
        }
        ArrayList<MenuCategory> clonedList = new ArrayList<>();

        for (MenuCategoryRealm element : categories) {
            clonedList.add(cloneMenuCategory(element));
        }

        return clonedList;
    }

    private ArrayList<MenuCategoryItem> cloneMenuCategoryItems(RealmList<MenuCategoryItemRealm> items) {
        if (items == null) {
            return null;
        }
        ArrayList<MenuCategoryItem> clonedList = new ArrayList<>();

        for (MenuCategoryItemRealm element : items) {
            clonedList.add(cloneCategoryItem(element));
        }

        return clonedList;
    }

    /**
     * Copies the item's plain fields and then clones its nested lists with the dedicated helpers
     * below.
     */
    private MenuCategoryItem cloneCategoryItem(MenuCategoryItemRealm item) {
        if (item == null) {
            return null;
        }
        MenuCategoryItem clonedItem = new MenuCategoryItem();
        clonedItem.id = item.getId();
        clonedItem.name = item.getName();
        clonedItem.description = item.getDescription();
        clonedItem.extra_description = item.getExtra_description();
        clonedItem.src = item.getSrc();
        clonedItem.is_addorder_list = item.is_addorder_list();
        clonedItem.setOnlyPickup(item.getOnlyPickup());
        clonedItem.is_active = item.is_active();
        clonedItem.parent_menu = item.getParent_menu();
        clonedItem.min_order = item.getMin_order();
        clonedItem.order_by = item.getOrder_by();
        clonedItem.calorie = item.getCalorie();
        clonedItem.size = item.getSize();
        clonedItem.label = cloneMenuLabels(item.getLabel());
        // RealmInteger.toIntegerList unwraps the stored integer wrappers into plain Integer values
        // for try_also.
        clonedItem.try_also = (ArrayList) RealmInteger.toIntegerList(item.getTry_also());

        // An item's options use the same ingredient and cooking-option helpers as the item itself,
        // so both levels come out with the same structure.
        clonedItem.options = cloneMenuItemOptions(item.getOptions());
        clonedItem.ingredients = cloneMenuItemIngredients(item.getIngredients());
        clonedItem.cooking_options = cloneMenuItemCookingOptions(item.getCooking_options());

        return clonedItem;
    }

    private ArrayList<MenuLabel> cloneMenuLabels(RealmList<MenuLabelRealm> labels) {
        if (labels == null) {
            return null;
        }
        ArrayList<MenuLabel> clonedList = new ArrayList<>();

        for (MenuLabelRealm element : labels) {
            clonedList.add(cloneMenuLabel(element));
        }

        return clonedList;
    }

    private ArrayList<MenuItemCookingOption> cloneMenuItemCookingOptions(RealmList<MenuItemCookingOptionRealm> cookingOptions) {
        if (cookingOptions == null) {
            return null;
        }
        ArrayList<MenuItemCookingOption> clonedList = new ArrayList<>();

        for (MenuItemCookingOptionRealm element : cookingOptions) {
            clonedList.add(cloneMenuItemCookingOption(element));
        }

        return clonedList;
    }


    /**
     * A null cookingOption maps to null; this also covers an option with no currentVariant.
     */
    private MenuItemCookingOption cloneMenuItemCookingOption(MenuItemCookingOptionRealm cookingOption) {
        if (cookingOption == null) {
            return null;
        }
        MenuItemCookingOption clonedCookingOption = new MenuItemCookingOption();
        clonedCookingOption.id = cookingOption.getId();
        clonedCookingOption.name = cookingOption.getName();
        clonedCookingOption.description = cookingOption.getDescription();
        clonedCookingOption.calorie = cookingOption.getCalorie();
        clonedCookingOption.is_check = cookingOption.is_check();
        clonedCookingOption.is_main = cookingOption.is_main();
        return clonedCookingOption;
    }


    private ArrayList<MenuItemIngredient> cloneMenuItemIngredients(RealmList<MenuItemIngredientRealm> ingredients) {
        if (ingredients == null) {
            return null;
        }
        ArrayList<MenuItemIngredient> clonedList = new ArrayList<>();

        for (MenuItemIngredientRealm element : ingredients) {
            clonedList.add(cloneMenuItemIngredient(element));
        }

        return clonedList;
    }

    private MenuItemIngredient cloneMenuItemIngredient(MenuItemIngredientRealm ingredient) {
        if (ingredient == null) {
            return null;
        }
        MenuItemIngredient clonedIngredient = new MenuItemIngredient();
        clonedIngredient.id = ingredient.getId();
        clonedIngredient.name = ingredient.getName();
        clonedIngredient.description = ingredient.getDescription();
        clonedIngredient.price_kop = ingredient.getPrice_kop();
        clonedIngredient.is_check = ingredient.is_check();
        return clonedIngredient;
    }

    private ArrayList<MenuItemOptions> cloneMenuItemOptions(RealmList<MenuItemOptionsRealm> options) {
        if (options == null) {
            return null;
        }
        ArrayList<MenuItemOptions> clonedList = new ArrayList<>();

        for (MenuItemOptionsRealm element : options) {
            clonedList.add(cloneMenuItemOption(element));
        }

        return clonedList;
    }

    /**
     * Unlike its sibling helpers, this one copies through MenuLabel's own constructor that takes
     * the Realm label, rather than field by field here.
     */
    private MenuLabel cloneMenuLabel(MenuLabelRealm label) {
        if (label == null) {
            return null;
        }
        return new MenuLabel(label);
    }

    /**
     * An option carries its own ingredient list, cooking-option list and a single currentVariant,
     * all cloned with the same helpers that menu items use.
     */
    private MenuItemOptions cloneMenuItemOption(MenuItemOptionsRealm option) {
        if (option == null) {
            return null;
        }
        MenuItemOptions clonedOption = new MenuItemOptions();
        clonedOption.id = option.getId();
        clonedOption.name = option.getName();
        clonedOption.parent_name = option.getParent_name();
        clonedOption.description = option.getDescription();
        clonedOption.price_kop = option.getPrice_kop();
        clonedOption.calorie = option.getCalorie();
        clonedOption.is_action = option.is_action();
        clonedOption.parent_item = option.getParent_item();
        clonedOption.count = option.getCount();
        clonedOption.ingredients = cloneMenuItemIngredients(option.getIngredients());
        clonedOption.cookingOptions = cloneMenuItemCookingOptions(option.getCookingOptions());
        clonedOption.currentVariant = cloneMenuItemCookingOption(option.getCurrentVariant());
        clonedOption.is_check = option.is_check();
        return clonedOption;
    }


    /**
     * Called only while the source instance is still open, because each brand is read through its
     * managed getters.
     */
    private ArrayList<Brand> cloneBrands(RealmList<BrandRealm> brands) {
        if (brands == null) {
            return null;
        }
        ArrayList<Brand> clonedBrands = new ArrayList<>();

        for (BrandRealm brand : brands) {
            Brand clonedBrand = cloneBrand(brand);
            clonedBrands.add(clonedBrand);
        }

        return clonedBrands;
    }

    /**
     * Besides its own fields, each brand brings along its menu links, its restaurants with their
     * city and images, its promo count and its search types, so nothing in the result stays
     * managed.
     */
    private Brand cloneBrand(BrandRealm brand) {
        if (brand == null) {
            return null;
        }
        Brand clonedBrand = new Brand();
        clonedBrand.id = brand.getId();
        clonedBrand.name = brand.getName();
        clonedBrand.short_description = brand.getShort_description();
        clonedBrand.description = brand.getDescription();
        clonedBrand.logo = brand.getLogo();
        clonedBrand.image = brand.getImage();
        clonedBrand.profile_vk = brand.getProfile_vk();
        clonedBrand.profile_instagram = brand.getProfile_instagram();
        clonedBrand.profile_facebook = brand.getProfile_facebook();
        clonedBrand.profile_ok = brand.getProfile_ok();
        clonedBrand.profile_twitter = brand.getProfile_twitter();
        clonedBrand.website = brand.getWebsite();
        clonedBrand.distance = brand.getDistance();
        clonedBrand.order_by = brand.getOrder_by();
        clonedBrand.with_delivery = brand.isWith_delivery();
        clonedBrand.label = brand.getLabel();

        clonedBrand.menu_items = cloneBrandItemModelList(brand.getMenu_items());
        clonedBrand.restaurants = cloneRestaurantList(brand.getRestaurants());
        // promo_count is a single object rather than a list, so it goes through
        // clonePromotionCount directly; a missing count stays null.
        clonedBrand.promo_count = clonePromoCount(brand.getPromo_count());
        clonedBrand.types = cloneTypes(brand.getTypes());
        clonedBrand.to_restaurant = brand.isTo_restaurant();

        clonedBrand.setAgeLimit(brand.getAgeLimit());
        clonedBrand.setAgeLimitText(brand.getAgeLimitText());
        clonedBrand.setLabelActive(brand.getLabelActive());
        clonedBrand.setPoints(brand.getPoints());

        return clonedBrand;
    }

    private ArrayList<Restaurant> cloneRestaurantList(RealmList<RestaurantRealm> restaurants) {
        if (restaurants == null) {
            return null;
        }
        ArrayList<Restaurant> clonedList = new ArrayList<>();

        for (RestaurantRealm restaurant : restaurants) {
            Restaurant item = cloneRestaurant(restaurant);
            clonedList.add(item);
        }

        return clonedList;
    }

    /**
     * The city is cloned as well, so that the restaurant does not keep a reference to a managed
     * CityRealm.
     */
    private Restaurant cloneRestaurant(RestaurantRealm restaurant) {
        if (restaurant == null) {
            return null;
        }
        Restaurant clonedRestaurant = new Restaurant();
        clonedRestaurant.id = restaurant.getId();
        clonedRestaurant.city = cloneCity(restaurant.getCity());
        clonedRestaurant.district = restaurant.getDistrict();
        clonedRestaurant.name = restaurant.getName();
        clonedRestaurant.address = restaurant.getAddress();
        clonedRestaurant.map_position = restaurant.getMap_position();
        clonedRestaurant.distance = restaurant.getDistance();
        clonedRestaurant.phones = restaurant.getPhones();
        clonedRestaurant.operating_time = restaurant.getOperating_time();
        clonedRestaurant.info = restaurant.getInfo();
        clonedRestaurant.brand = restaurant.getBrand();
        clonedRestaurant.is_booking = restaurant.is_booking();
        clonedRestaurant.is_pickup = restaurant.getIs_pickup();

        // Images are cloned through their own list helper; an absent image list stays null rather
        // than becoming empty.
        clonedRestaurant.images = cloneRestaurantImageList(restaurant.getImages());

        return clonedRestaurant;
    }

    private City cloneCity(CityRealm city) {
        if (city == null) {
            return null;
        }
        City clonedCity = new City();
        clonedCity.id = city.getId();
        clonedCity.name = city.getName();
        clonedCity.brand = city.getBrand();
        return clonedCity;
    }

    private ArrayList<Restaurant.RestaurantImage> cloneRestaurantImageList(RealmList<RestaurantImageRealm> images) {
        if (images == null) {
            return null;
        }
        ArrayList<Restaurant.RestaurantImage> clonedList = new ArrayList<>();

        for (RestaurantImageRealm image : images) {
            Restaurant.RestaurantImage item = cloneRestaurantImage(image);
            clonedList.add(item);
        }

        return clonedList;
    }

    private Restaurant.RestaurantImage cloneRestaurantImage(RestaurantImageRealm image) {
        if (image == null) {
            return null;
        }
        Restaurant.RestaurantImage clonedImage = new Restaurant.RestaurantImage();
        clonedImage.id = image.getId();
        clonedImage.src = image.getSrc();
        return clonedImage;
    }

    private ArrayList<BrandItemModel> cloneBrandItemModelList(RealmList<BrandItemModelRealm> items) {
        if (items == null) {
            return null;
        }
        ArrayList<BrandItemModel> clonedList = new ArrayList<>();

        for (BrandItemModelRealm item : items) {
            BrandItemModel clonedItem = cloneBrandItemModel(item);
            clonedList.add(clonedItem);
        }

        return clonedList;
    }

    private BrandItemModel cloneBrandItemModel(BrandItemModelRealm item) {
        if (item == null) {
            return null;
        }
        BrandItemModel clonedItem = new BrandItemModel();
        clonedItem.id = item.getId();
        clonedItem.name = item.getName();
        clonedItem.type = item.getType();
        clonedItem.link = item.getLink();
        clonedItem.menu_file = item.getMenu_file();
        clonedItem.order_by = item.getOrder_by();
        return clonedItem;
    }

    /**
     * Copies the counts and their titles; a null promoCount maps to null.
     */
    private Brand.PromoCount clonePromoCount(PromoCountRealm promoCount) {
        if (promoCount == null) {
            return null;
        }
        Brand.PromoCount clonedPromoCount = new Brand.PromoCount();
        clonedPromoCount.actions = promoCount.getActions();
        clonedPromoCount.events = promoCount.getEvents();
        clonedPromoCount.action_title = promoCount.getAction_title();
        clonedPromoCount.events_title = promoCount.getEvents_title();
        return clonedPromoCount;

    }

    private ArrayList<TypeSearch> cloneTypes(RealmList<TypeSearchRealm> types) {
        if (types == null) {
            return null;
        }
        ArrayList<TypeSearch> clonedList = new ArrayList<>();

        for (TypeSearchRealm type : types) {
            TypeSearch clonedItem = cloneType(type);
            clonedList.add(clonedItem);
        }

        return clonedList;
    }

    /**
     * Only the name is copied; TypeSearch gets no other field from the stored row.
     */
    private TypeSearch cloneType(TypeSearchRealm type) {
        if (type == null) {
            return null;
        }
        TypeSearch clonedType = new TypeSearch();
        clonedType.name = type.getName();
        return clonedType;
    }


    /**
     * Called only while the source instance is still open, because each promotion is read through
     * its managed getters.
     */
    private ArrayList<Promotion> clonePromotions(RealmList<PromotionRealm> promotions) {
        if (promotions == null) {
            return null;
        }
        ArrayList<Promotion> clonedList = new ArrayList<>();

        for (PromotionRealm promotion : promotions) {
            Promotion clonedItem = clonePromotion(promotion);
            clonedList.add(clonedItem);
        }

        return clonedList;
    }

    /**
     * Copies the scalar fields first and then the nested parts. Restaurant lists reuse
     * cloneRestaurantList, the same helper that brand cloning uses.
     */
    private Promotion clonePromotion(PromotionRealm promotion) {
        if (promotion == null) {
            return null;
        }
        Promotion clonedPromotion = new Promotion();

        clonedPromotion.id = promotion.getId();
        clonedPromotion.type = promotion.getType();
        clonedPromotion.name = promotion.getName();
        clonedPromotion.short_description = promotion.getShort_description();
        clonedPromotion.description = promotion.getDescription();
        clonedPromotion.thumbnail = promotion.getThumbnail();
        clonedPromotion.picture = promotion.getPicture();
        clonedPromotion.date_start = promotion.getDate_start();
        clonedPromotion.date_stop = promotion.getDate_stop();
        clonedPromotion.date_start_reg = promotion.getDate_start_reg();
        clonedPromotion.date_stop_reg = promotion.getDate_stop_reg();
        clonedPromotion.date_event = promotion.getDate_event();
        clonedPromotion.phone = promotion.getPhone();
        clonedPromotion.date = promotion.getDate();
        clonedPromotion.status = promotion.getStatus();
        clonedPromotion.is_geo = promotion.is_geo();
        clonedPromotion.order_by = promotion.getOrder_by();
        clonedPromotion.reason = promotion.getReason();
        clonedPromotion.success = promotion.isSuccess();
        clonedPromotion.is_register_bonus = promotion.is_register_bonus();
        clonedPromotion.is_one_time = promotion.is_one_time();
        clonedPromotion.is_show_basket = promotion.is_show_basket();
        clonedPromotion.is_promo_code = promotion.is_promo_code();
        clonedPromotion.position = promotion.getPosition();

        // dish is a single PromotionPrice and promo_dishes is a list of them; both go through
        // clonePromotionPrice.
        clonedPromotion.dish = clonePromotionPrice(promotion.getDish());
        clonedPromotion.target_group = clonePromotionGroupUserList(promotion.getTarget_group());
        clonedPromotion.promo_dishes = clonePromotionPrices(promotion.getPromo_dishes());
        // conditions and show_conditions are stored as separate lists but are cloned with the same
        // helper.
        clonedPromotion.conditions = clonePromotionConditions(promotion.getConditions());
        clonedPromotion.show_conditions = clonePromotionConditions(promotion.getShow_conditions());
        clonedPromotion.restaurant = cloneRestaurantList(promotion.getRestaurant());

        clonedPromotion.pictures = clonePromotionPictureList(promotion.getPictures());
        // Both target_group and brands are stored as RealmInteger lists. target_group is unwrapped
        // element by element through clonePromotionGroupUserList, and brands in one call to
        // RealmInteger.toIntegerList.
        clonedPromotion.brands = RealmInteger.toIntegerList(promotion.getBrands());

        return clonedPromotion;
    }

    private List<Promotion.PromotionPicture> clonePromotionPictureList(RealmList<PromotionPictureRealm> pictures) {
        if (pictures == null) {
            return null;
        }
        List<Promotion.PromotionPicture> clonedList = new ArrayList<>();
        for (PromotionPictureRealm picture : pictures) {
            Promotion.PromotionPicture item = clonePromotionPicture(picture);
            clonedList.add(item);
        }
        return clonedList;
    }

    private Promotion.PromotionPicture clonePromotionPicture(PromotionPictureRealm picture) {
        if (picture == null) {
            return null;
        }

        Promotion.PromotionPicture clonedPricture = new Promotion.PromotionPicture();
        clonedPricture.src = picture.getSrc();
        return clonedPricture;
    }

    private List<PromotionConditions> clonePromotionConditions(RealmList<PromotionConditionsRealm> conditions) {
        if (conditions == null) {
            return null;
        }
        ArrayList<PromotionConditions> clonedList = new ArrayList<>();
        for (PromotionConditionsRealm condition : conditions) {
            PromotionConditions item = clonePromotionCondition(condition);
            clonedList.add(item);
        }
        return clonedList;
    }

    private PromotionConditions clonePromotionCondition(PromotionConditionsRealm condition) {
        if (condition == null) {
            return null;
        }

        PromotionConditions clonnedCondition = new PromotionConditions();
        clonnedCondition.id = condition.getId();
        clonnedCondition.type = condition.getType();
        clonnedCondition.min_sum = condition.getMin_sum();
        clonnedCondition.time_start = condition.getTime_start();
        clonnedCondition.time_end = condition.getTime_end();
        clonnedCondition.promo_quantity = condition.getPromo_quantity();
        clonnedCondition.item = condition.getItem();
        clonnedCondition.item_option = condition.getItem_option();
        // days is unwrapped from RealmInteger wrappers into plain integers, in the same way as
        // brands.
        clonnedCondition.days = RealmInteger.toIntegerList(condition.getDays());

        return clonnedCondition;

    }

    /**
     * Unwraps each group wrapper to its integer value; a null wrapper becomes a null entry instead
     * of being skipped, so the positions of the entries are kept.
     */
    private List<Integer> clonePromotionGroupUserList(RealmList<RealmInteger> groups) {
        if (groups == null) {
            return null;
        }
        List<Integer> clonedList = new ArrayList<>();

        for (RealmInteger group : groups) {
            Integer clonedGroup = clonePromotionGroupUser(group);
            clonedList.add(clonedGroup);
        }

        return clonedList;
    }

    private Integer clonePromotionGroupUser(RealmInteger group) {
        if (group == null) {
            return null;
        }

        return group.getValue();
    }

    private ArrayList<PromotionPrice> clonePromotionPrices(RealmList<PromotionPriceRealm> promoPrices) {
        if (promoPrices == null) {
            return null;
        }
        ArrayList<PromotionPrice> clonedList = new ArrayList<>();

        for (PromotionPriceRealm price : promoPrices) {
            PromotionPrice clonedItem = clonePromotionPrice(price);
            clonedList.add(clonedItem);
        }

        return clonedList;
    }

    /**
     * Copies the identifiers and the promo price of one priced entry; a null price maps to null,
     * which is also how a promotion without a dish comes out.
     */
    private PromotionPrice clonePromotionPrice(PromotionPriceRealm price) {
        if (price == null) {
            return null;
        }
        PromotionPrice clonedPrice = new PromotionPrice();

        clonedPrice.id = price.getId();
        clonedPrice.promo_price = price.getPromo_price();
        clonedPrice.item = price.getItem();
        clonedPrice.brand = price.getBrand();
        clonedPrice.item_option = price.getItem_option();
        clonedPrice.cooking_option = price.getCooking_option();

        return clonedPrice;
    }

}
