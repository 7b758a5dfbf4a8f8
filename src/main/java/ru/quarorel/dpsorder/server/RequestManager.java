/*
 * Fetches app data from two remote service interfaces and keeps the latest results in memory: the
 * menu, restaurants, cities, promotions, account, loyalty card, addresses, orders and settings.
 * The single instance holds public lists that the fetch methods replace and the "saved" getters
 * read back, with Settings and RealmManager as stored fallbacks. Menu and promotion fetches
 * compare a server timestamp, cached for up to a minute, with one stored through RealmManager, and
 * reuse stored data when the two match. Request methods catch their exceptions, print the stack
 * trace and return null, an empty list or a previous value, so callers must handle those results.
 * Brand-specific requests are used when BuildConfig.MULTIBRAND is set and Settings holds a brand.
 */
package ru.quarorel.dpsorder.server;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.joda.time.DateTime;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.model.BrandItemModel;
import ru.quarorel.dpsorder.model.GeoLocationModel;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.model.AcceptBindResponse;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.AccountRequest;
import ru.quarorel.dpsorder.server.model.AccountResponse;
import ru.quarorel.dpsorder.server.model.Action;
import ru.quarorel.dpsorder.server.model.AppSettings;
import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.server.model.BindCreditCardResponse;
import ru.quarorel.dpsorder.server.model.BindResponse;
import ru.quarorel.dpsorder.server.model.BookingResponse;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.CanOrderResponse;
import ru.quarorel.dpsorder.server.model.CardAccount;
import ru.quarorel.dpsorder.server.model.CardRegistration;
import ru.quarorel.dpsorder.server.model.CheckDelivery;
import ru.quarorel.dpsorder.server.model.CheckPromocode;
import ru.quarorel.dpsorder.server.model.City;
import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.server.model.CreditCardResponse;
import ru.quarorel.dpsorder.server.model.DefaultResponse;
import ru.quarorel.dpsorder.server.model.FeedbackResult;
import ru.quarorel.dpsorder.server.model.HistoryItem;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.InfoMessage;
import ru.quarorel.dpsorder.server.model.LastTimeUpdate;
import ru.quarorel.dpsorder.server.model.LoyaltyCardTransaction;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.server.model.OneSignalPlayerIdResponse;
import ru.quarorel.dpsorder.server.model.Order;
import ru.quarorel.dpsorder.server.model.OrderIdModel;
import ru.quarorel.dpsorder.server.model.OrderResponse;
import ru.quarorel.dpsorder.server.model.PasswordResponse;
import ru.quarorel.dpsorder.server.model.PaymentStatus;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.PromotionConditions;
import ru.quarorel.dpsorder.server.model.Rating;
import ru.quarorel.dpsorder.server.model.RatingResponse;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.server.model.RegistrationRequest;
import ru.quarorel.dpsorder.server.model.RegistrationRequestResponse;
import ru.quarorel.dpsorder.server.model.Restaurant;
import ru.quarorel.dpsorder.server.model.RestoreResponse;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.server.model.ServerJobIdRequest;
import ru.quarorel.dpsorder.server.model.SocialItemModel;
import ru.quarorel.dpsorder.server.model.TransactionsResponse;
import ru.quarorel.dpsorder.server.model.VerifyPhoneResponse;
import ru.quarorel.dpsorder.server.model.VerifySmsResponse;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.comparators.MenuCategoryItemComparator;

/**
 * Getters such as getSavedMenu and getSavedRestaurants return the field lists themselves, not
 * copies, so a caller that changes a returned list changes the shared cache for every other
 * reader.
 */
public class RequestManager {


    /**
     * Created once by getInstance under the class lock and never reset.
     */
    private static RequestManager mInstance;
    /**
     * Both service instances come from TransportHolder in the constructor and stay fixed for the
     * life of the singleton.
     */
    private final Transport.TransportServiceV1 mServiceV1;
    private final Transport.TransportServiceV2 mServiceV2;
    /**
     * The current menu's categories. getMenu reassigns it, and every lookup helper below scans it,
     * so those helpers find nothing until a menu has been loaded.
     */
    public List<MenuCategory> menu = new ArrayList<>();
    /**
     * Filled by getRestaurants, sorted by city name and also written to Settings, which
     * getSavedRestaurantsCurrentCity reads when this list is empty.
     */
    public List<Restaurant> restaurants = new ArrayList<>();
    /**
     * Filled only by getAllRestaurants, with no brand filter; getRestaurantForTransaction searches
     * this list and not restaurants.
     */
    public List<Restaurant> allRestaurants = new ArrayList<>();
    /**
     * Promotions of type NEWS or EVENT, rebuilt by getPromotionsForUserFromServer and saved to
     * Settings as a fallback for getSavedEvents.
     */
    public List<Promotion> events = new ArrayList<>();
    /**
     * Promotions of type SALE or SALE_DISH, rebuilt by getPromotionsForUserFromServer and saved to
     * Settings; removeOneTimeAction removes entries from both copies.
     */
    public List<Promotion> actions = new ArrayList<>();
    /**
     * Rebuilt on each getCities call that gets past the request.
     */
    public List<CityModel> city = new ArrayList<>();
    public List<HistoryModel> history = new ArrayList<>();
    /**
     * Last list returned by getActions; it stays unchanged when that request throws.
     */
    private List<Action> actions_old = new ArrayList<>();
    /**
     * Time at which lastTimeUpdate was fetched; together they let getLastTimeUpdate reuse one
     * server answer for up to 60 seconds.
     */
    private Date lastRequest;
    private LastTimeUpdate lastTimeUpdate;
    /**
     * Last value returned by getAppSettings, including a null body; it stays unchanged when the
     * request throws.
     */
    private AppSettings cachedAppSettings = null;
    //реализация кеша меню для мультибренда
    private Map<String, List<MenuCategory>> menuList = new HashMap<>();
    //реализация кеша меню для pdf
    private List<BrandItemModel> menuPdfList = new ArrayList<>();

    /**
     * Set only by updateCardStatus, and only when the response reports success, so a failed status
     * check keeps the previous account.
     */
    private CardAccount cardAccount = null;

    // email для обратной связи, загружается с сервера
    public String feedback_email = "";

    /**
     * Null until getSocialItemModelList has run once.
     */
    private List<SocialItemModel> socialItemModelList;

    /**
     * Private so instances come only from getInstance.
     */
    private RequestManager() {
        mServiceV1 = TransportHolder.getServiceInstanceV1();
        mServiceV2 = TransportHolder.getServiceInstanceV2();
    }

    /**
     * The null check and the creation both sit inside the class lock, so two threads calling at
     * once cannot create two instances.
     */
    public static RequestManager getInstance() {
        synchronized (RequestManager.class) {
            if (null == mInstance) {
                mInstance = new RequestManager();
            }
        }
        return mInstance;
    }

    /**
     * запрос времени последнего обновления (ответ кешируется на минуту)
     */
    private LastTimeUpdate getLastTimeUpdate() {
        try {
            // The time is taken before the request, so the 60-second window counts from when the
            // request was sent, not from when the answer arrived.
            Date currentDate = new Date();
            if (lastTimeUpdate != null && lastRequest != null && currentDate.getTime() -
                    lastRequest.getTime() <= 60000L) {
                return lastTimeUpdate;
            }
            lastTimeUpdate = mServiceV2.getLastTimeUpdateMenu().execute().body();
            lastRequest = currentDate;
            // Refreshes feedback_email as a side effect, so the feedback address is reloaded only
            // when the timestamp is actually fetched.
            loadFeedback();
            return lastTimeUpdate;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The conditions reduce to: active, and either top-level (parent 0) or flagged is_all or
     * is_favorites. The "all" and "favorites" categories are therefore listed even when they have
     * a parent. A null active flag counts as inactive. The result follows menu order.
     */
    public List<MenuCategory> getMenuItemsForPanel() {
        List<MenuCategory> panelItem = new ArrayList<>();
        for (MenuCategory category : menu) {
            if (category.getActive() != null && category.getActive()) {
                if (category.parent == 0 && !category.is_all &&
                        !category.is_favorites) {
                    panelItem.add(category);
                } else if (category.is_all) {
                    panelItem.add(category);
                } else if (category.is_favorites) {
                    panelItem.add(category);
                }
            }
        }
        return panelItem;
    }

    /**
     * Returns the first category with the id, as the live menu object, or null when there is none.
     */
    public MenuCategory getMenuItem(int id) {
        for (MenuCategory category : menu) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    /**
     * Lists the active categories whose parent field equals parent.id. parent must not be null,
     * and its own active flag is not checked.
     */
    public List<MenuCategory> getMenuItemsForPanel(MenuCategory parent) {
        List<MenuCategory> menuItems = new ArrayList<>();
        for (MenuCategory category : menu) {
            if (category.getActive() != null && category.getActive() && parent.id == category.parent) {
                menuItems.add(category);
            }
        }
        return menuItems;
    }

    public List<MenuCategory> getSavedMenu() {
        return menu;
    }

    public List<CityModel> getSavedCities() {
        return city;
    }

    /**
     * Returns the live field without fetching. It may be empty before getRestaurants has run.
     */
    @NonNull
    public List<Restaurant> getSavedRestaurants() {
        return restaurants;
    }

    /**
     * Scans only the in-memory restaurants and never fetches; it returns null when no restaurant
     * has the id.
     */
    public City getCityByRestaurantId(int restaurantId){
        List<Restaurant> restaurants = getSavedRestaurants();

        for (Restaurant r: restaurants){
            if(r.id == restaurantId){
                return r.city;
            }
        }

        return null;
    }

    /**
     * Filters a copy, so the restaurants field is never changed here. Options are applied one
     * after another, so passing BOOKING and SELF_CARRY keeps only restaurants that allow both.
     * Passing no options returns the whole copy, and repeating an option changes nothing.
     */
    public List<Restaurant> getSavedRestaurantsWithOptions(@NonNull RESTAURANT_OPTIONS... advancedOptions) {
        List<Restaurant> clone = new ArrayList<>(restaurants);

        // An empty list triggers getRestaurants, which may go to the network; a failed fetch
        // leaves the list empty.
        if (clone.isEmpty() || clone.size() <= 0) {
            // Если ресторанов нет в списке, получим их заново
            List<Restaurant> fetched = getRestaurants();
            clone = fetched != null ? new ArrayList<>(fetched) : new ArrayList<Restaurant>();
        }

        for (RESTAURANT_OPTIONS option : advancedOptions) {
            switch (option) {
                case BOOKING:
                    // Iterator.remove is used because removing through the list while a for-each
                    // loop runs over it would throw ConcurrentModificationException.
                    for (Iterator<Restaurant> iterator = clone.iterator(); iterator.hasNext(); ) {
                        Restaurant r = iterator.next();
                        if (!r.is_booking) {
                            iterator.remove();
                        }
                    }
                    break;
                case SELF_CARRY:
                    // Any non-zero is_pickup value counts as offering pickup; only 0 is removed.
                    for (Iterator<Restaurant> iterator = clone.iterator(); iterator.hasNext(); ) {
                        Restaurant r = iterator.next();
                        if (r.is_pickup == 0) {
                            iterator.remove();
                        }
                    }
                    break;
            }
        }
        return clone;
    }

    /**
     * Matches by city name against Settings.getCity(), not by id. When the in-memory list is empty
     * it uses the restaurants saved in Settings. Each restaurant needs a non-null city and city
     * name, and a null stored city name matches nothing.
     */
    public List<Restaurant> getSavedRestaurantsCurrentCity(){

        List<Restaurant> restaurantsCurrentCity = new ArrayList<Restaurant>();
        List<Restaurant> clone = new ArrayList<>(restaurants);

        if (clone.isEmpty() && Settings.getRestaurants() != null){
            clone = new ArrayList<>(Settings.getRestaurants());
        }

        for(Restaurant r : clone){
            if (r.city.name.equals(Settings.getCity())){
                restaurantsCurrentCity.add(r);
            }
        }

        return restaurantsCurrentCity;
    }

    /**
     * When the in-memory events list is used, the expiry removal and the sort change that field
     * itself, because workingList is the same object. A non-numeric brand id makes parseInt throw,
     * and the outer catch then returns an empty list.
     */
    public List<Promotion> getSavedEvents() {
        try {
            List<Promotion> workingList;
            if (events != null && !events.isEmpty()) {
                workingList = events;
            } else {
                workingList = Settings.getEvents();
            }

            if (workingList != null) {
                workingList = removeExpiredPromotions(workingList);

                Collections.sort(workingList, new Comparator<Promotion>() {
                    @Override
                    public int compare(Promotion o1, Promotion o2) {
                        // Ascending by order_by: for values 3 and 7 the difference is -4, so the
                        // promotion with 3 comes first.
                        return o1.order_by - o2.order_by;
                    }
                });

                List<Promotion> filteredList = new ArrayList<>();

                if (BuildConfig.MULTIBRAND) {
                    for (Promotion promo : workingList) {
                        boolean needToAdd = false;
                        // A promotion is kept when any of its brand ids equals the selected
                        // brand's id parsed as an int. With no selected brand nothing is kept, nor
                        // a promotion whose brands list is null.
                        for (Integer brandId : promo.brands != null ? promo.brands : Collections.<Integer>emptyList()) {
                            Brand brand = Settings.getBrand();
                            if (brand != null) {
                                // The Integer element is unboxed for the == comparison, so the ids
                                // compare by value; a null element would throw and end in the
                                // outer catch.
                                if (brandId == Integer.parseInt(brand.id)) {
                                    needToAdd = true;
                                }
                            }
                        }
                        if (needToAdd) {
                            filteredList.add(promo);
                        }
                    }

                }

                // Outside multi-brand builds the sorted working list is returned as is, which can
                // be the live events field.
                workingList = BuildConfig.MULTIBRAND ? filteredList : workingList;

                return workingList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return new ArrayList<>();
    }

    /**
     * Удаляет из списка акции, которые ещё не начались или уже закончились.
     */
    private List<Promotion> removeExpiredPromotions(List<Promotion> input) {
        for (Iterator<Promotion> iterator = input.iterator(); iterator.hasNext(); ) {
            Promotion promotion = iterator.next();
            if (promotion.date_start != null &&
                    new DateTime(promotion.date_start).isAfterNow()) {
                iterator.remove();
            } else if (promotion.date_stop != null &&
                    new DateTime(promotion.date_stop).isBeforeNow()) {
                iterator.remove();
            }
        }

        return input;
    }

    /**
     * Удаление не повторяющихся акций
     */
    public void removeOneTimeAction(Promotion promotion){
        if(actions != null && !actions.isEmpty()){
            int index = -1;
            for(int i = 0; i < actions.size(); i++){
                if(actions.get(i).id == promotion.id){
                    index = i;
                }
            }
            if(index != -1)
                actions.remove(index);
        }
        if(Settings.getActions() != null && !Settings.getActions().isEmpty()){
            List<Promotion> promo = new ArrayList<>();
            for(Promotion p : Settings.getActions()){
                if(promotion.id != p.id){
                    promo.add(p);
                }
            }
            Settings.saveActions(promo);
        }
    }

    /**
     * Unlike getSavedEvents, this copies the source into a new list first, so the expiry removal
     * and the sort never change the actions field. When actions is empty, a null from
     * Settings.getActions makes addAll throw, and the outer catch returns an empty list.
     */
    public List<Promotion> getSavedActions() {
        try {
            List<Promotion> workingList = new ArrayList<>();
            if (actions != null && !actions.isEmpty()) {
                workingList.addAll(actions);
            } else {
                workingList.addAll(Settings.getActions());
            }

            workingList = removeExpiredPromotions(workingList);

            Collections.sort(workingList, new Comparator<Promotion>() {
                @Override
                public int compare(Promotion o1, Promotion o2) {
                    return o1.order_by - o2.order_by;
                }
            });

            List<Promotion> filteredList = new ArrayList<>();

            if (BuildConfig.MULTIBRAND) {
                // If a ConcurrentModificationException is raised during the loop, it is swallowed
                // and only the promotions added before it are returned.
                try {
                    for (Promotion promo : workingList) {
                        boolean needToAdd = false;
                        if (promo.brands != null) {
                            for (Integer brandId : promo.brands) {
                                Brand brand = Settings.getBrand();
                                if (brand != null) {
                                    if (brandId == Integer.parseInt(brand.id)) {
                                        needToAdd = true;
                                    }
                                }
                            }
                        }
                        if (needToAdd) {
                            filteredList.add(promo);
                        }
                    }
                } catch (ConcurrentModificationException e) {
                }
            }

            workingList = BuildConfig.MULTIBRAND ? filteredList : workingList;
            return workingList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Keeps the saved actions flagged is_show_basket, already past the expiry and brand filters of
     * getSavedActions, and orders them with sortActionsForBasket.
     */
    public List<Promotion> getSavedActionsForBasket() {
        List<Promotion> savedActionsList = getSavedActions();
        List<Promotion> actionList = new ArrayList<>();

        for (Promotion p : savedActionsList) {
            if (p.is_show_basket) {
                actionList.add(p);
            }
        }

        sortActionsForBasket(actionList);

        return actionList;
    }

    /**
     * Orders by the type of the first condition: type 0 first (by min_sum ascending), then type 2,
     * then type 1, then any other type, then promotions with no conditions. Example: [1, 2,
     * 0/min 500, 0/min 300] becomes [0/300, 0/500, 2, 1].
     */
    private void sortActionsForBasket(List<Promotion> list) {
        // firstType and secondType are fields of the comparator instance and are overwritten on
        // each compare, so this comparator must not be shared between concurrent sorts.
        Collections.sort(list, new Comparator<Promotion>() {

            int firstType;
            int secondType;

            @Override
            public int compare(Promotion first, Promotion second) {
                // Boolean.compare(false, true) is -1, so promotions with conditions come before
                // those without. Two promotions without conditions compare as 0 and keep their
                // order, because Collections.sort is stable.
                boolean firstNone = first.conditions == null || first.conditions.isEmpty();
                boolean secondNone = second.conditions == null || second.conditions.isEmpty();
                if (firstNone || secondNone) {
                    return Boolean.compare(firstNone, secondNone);
                }

                firstType = first.conditions.get(0).type;
                secondType = second.conditions.get(0).type;

                // Two amount conditions are ordered by min_sum: 300 against 500 gives -200, so the
                // 300 threshold comes first.
                if (firstType == PromotionConditions.TYPE_AMOUNT && secondType == PromotionConditions.TYPE_AMOUNT) {
                    return first.conditions.get(0).min_sum - second.conditions.get(0).min_sum;
                } else {
                    // Otherwise the types are mapped to ranks and the ranks are subtracted: an
                    // amount condition (rank 0) against a time condition (rank 2) gives -2, so the
                    // amount condition comes first.
                    firstType = conditionTypesForSorting(first.conditions.get(0).type);
                    secondType = conditionTypesForSorting(second.conditions.get(0).type);
                    return firstType - secondType;
                }
            }
        });
    }

    /**
     * Maps a condition type to its sort rank: amount 0, dish 1, time 2, and 100 for any other
     * type, which places unknown types after the known ones.
     */
    private int conditionTypesForSorting(int val) {
        switch (val) {
            case PromotionConditions.TYPE_AMOUNT:
                return 0;
            case PromotionConditions.TYPE_TIME:
                return 2;
            case PromotionConditions.TYPE_DISH:
                return 1;
            default:
                return 100;
        }
    }

    /**
     * Collects active items that have at least one option. When Settings.category is the favorites
     * category, only items marked favorite in Settings are kept; otherwise favorite and
     * non-favorite items are handled alike. Each kept item's options are sorted by price_kop
     * first, and the result is ordered by MenuCategoryItemComparator.
     */
    public List<MenuCategoryItem> getAllMenuItems() {
        List<MenuCategoryItem> allItems = new ArrayList<>();
        for (MenuCategory category : menu) {
            if (Settings.category != null && Settings.category.is_favorites) {
                for (MenuCategoryItem item : category.items) {
                    if (item.options != null && !item.options.isEmpty() && Settings.getIsFavorite(item.id)) {
                        // Options are sorted by price_kop ascending in place on the shared menu
                        // objects, so later readers of menu see this order too. The double
                        // difference is cast to int.
                        Collections.sort(item.options, new Comparator<MenuItemOptions>() {
                            @Override
                            public int compare(MenuItemOptions o1, MenuItemOptions o2) {
                                return (int) (o1.price_kop - o2.price_kop);
                            }
                        });
                        if (item.is_active) {
                            allItems.add(item);
                        }
                    }
                }
            } else {
                for (MenuCategoryItem item : category.items) {
                    if (item.options != null && !item.options.isEmpty()) {
                        if (Settings.getIsFavorite(item.id)) {
                            Collections.sort(item.options, new Comparator<MenuItemOptions>() {
                                @Override
                                public int compare(MenuItemOptions o1, MenuItemOptions o2) {
                                    return (int) (o1.price_kop - o2.price_kop);
                                }
                            });
                            if (item.is_active) {
                                allItems.add(item);
                            }
                        } else {
                            Collections.sort(item.options, new Comparator<MenuItemOptions>() {
                                @Override
                                public int compare(MenuItemOptions o1, MenuItemOptions o2) {
                                    return (int) (o1.price_kop - o2.price_kop);
                                }
                            });
                            if (item.is_active) {
                                allItems.add(item);
                            }
                        }
                    }
                }
            }
        }

        Collections.sort(allItems, new MenuCategoryItemComparator());
        return allItems;
    }

    /**
     * The last category with a matching id wins; an empty string means no match.
     */
    public String getCategoryNamebyId(int id) {
        String result = "";
        for (MenuCategory category : menu) {
            if (id == category.id) {
                result = category.name;
            }
        }
        return result;
    }

    /**
     * Searches items across all categories; the last match wins, and an empty string means no
     * match. Each category's items list must not be null.
     */
    public String getItemNamebyId(int id) {
        String result = "";
        for (MenuCategory category : menu) {
            for (MenuCategoryItem item : category.items) {
                if (item.id == id) {
                    result = item.name;
                }
            }
        }
        return result;
    }

    /**
     * Searches items, not categories, by item id, and wraps the last match in new
     * MenuCategoryItem(result), so the caller gets a separate object rather than the menu entry
     * itself; null means no match.
     */
    @Nullable
    public MenuCategoryItem getMenuCategory(int id) {
        MenuCategoryItem result = null;
        for (MenuCategory category : menu) {
            for (MenuCategoryItem item : category.items) {
                if (id == item.id) {
                    result = item;
                }
            }
        }

        return result != null ? new MenuCategoryItem(result) : null;
    }

    /**
     * Returns the src of the last item with the id, or an empty string.
     */
    public String getMenuCategoryImage(int id) {
        String result = "";
        for (MenuCategory category : menu) {
            for (MenuCategoryItem item : category.items) {
                if (id == item.id) {
                    result = item.src;
                }
            }
        }
        return result;
    }

    /**
     * Looks up a category by id and returns its default_icon, or an empty string when no category
     * matches.
     */
    public String getMenuCategoryDefaultDishImage(int id) {
        String result = "";
        for (MenuCategory category : menu) {
            if (id == category.id) {
                result = category.default_icon;
            }
        }
        return result;
    }

    /**
     * Options of inactive items are skipped, so an option whose item is inactive returns null as
     * if missing. getHistory relies on this to drop order lines that can no longer be ordered.
     */
    public MenuItemOptions getMenuItemOptions(int id) {
        MenuItemOptions result = null;
        for (MenuCategory category : menu) {
            for (MenuCategoryItem item : category.items) {
                for (MenuItemOptions opt : item.options) {
                    if (opt.id == id && item.is_active) {
                        result = opt;
                    }
                }
            }
        }
        return result != null ? new MenuItemOptions(result) : null;
    }

    /**
     * Stops at the first option with the id and returns true when its category or its item is
     * marked pickup-only. Null flags count as false, and an unknown option id gives false.
     */
    public boolean isDishOnlyPick(int id){
        for (MenuCategory category : menu) {
            for (MenuCategoryItem item : category.items) {
                for (MenuItemOptions opt : item.options) {
                    if (opt.id == id) {
                        boolean isCategoryOnlyPick = category.getOnlyPickup() != null && category.getOnlyPickup();
                        boolean isItemOnlyPick = item.getOnlyPickup() != null && item.getOnlyPickup();
                        return isCategoryOnlyPick || isItemOnlyPick;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the live items flagged is_addorder_list in menu order, with no is_active check.
     */
    public List<MenuCategoryItem> getRecentItems() {
        List<MenuCategoryItem> result = new ArrayList<>();
        for (MenuCategory category : menu) {
            for (MenuCategoryItem item : category.items) {
                if (item.is_addorder_list) {
                    result.add(item);
                }
            }
        }
        return result;
    }

    /**
     * Returns a cached or stored menu when the server's menu timestamp matches the stored one, and
     * otherwise fetches the menu anew and stores it. It returns null when an exception occurs, and
     * also when offline in a non-DELIVERY build with no cached menu for the brand.
     */
    public List<MenuCategory> getMenu() {
        try {
            boolean menuSaved = false;

            // Offline, a copy of the selected brand's cached menu replaces menu. clear() first
            // empties the previous list object, which any caller still holding it from
            // getSavedMenu also sees. Without a cache entry, DELIVERY builds clear menu and return
            // the empty list.
            if (!Utils.isNetworkOnline()) {
                // без сети берём меню бренда из кеша
                Brand brand = Settings.getBrand();
                if (brand != null && menuList.containsKey(brand.id)) {
                    List<MenuCategory> list = new ArrayList<>(menuList.get(brand.id));
                    menu.clear();
                    menu = list;
                } else {
                    if (!BuildConfig.DELIVERY) {
                        return null;
                    }
                    menu.clear();
                }
                return menu;
            }

            // currentLastTimeUpdate may be up to 60 seconds old, because getLastTimeUpdate reuses
            // its last answer.
            LastTimeUpdate currentLastTimeUpdate = getLastTimeUpdate();
            LastTimeUpdate dbLastTimeUpdate = RealmManager.getInstance().getLastUpdateTime();

            // All four values must be present and the menu times equal; a missing value on either
            // side counts as a change and leads to a fresh fetch.
            if (dbLastTimeUpdate != null && currentLastTimeUpdate != null &&
                    currentLastTimeUpdate.getMenu_last_time() != null &&
                    dbLastTimeUpdate.getMenu_last_time() != null &&
                    currentLastTimeUpdate.getMenu_last_time().equals(dbLastTimeUpdate.getMenu_last_time())) {
                Brand brand = Settings.getBrand();
                if (BuildConfig.MULTIBRAND && brand != null) {
                    // The cache entry is used only when it is non-empty; menu becomes a second
                    // copy, so clearing menu later leaves the cache entry intact.
                    if (menuList.containsKey(brand.id) && menuList.get(brand.id).size() > 0) {
                        List<MenuCategory> list = new ArrayList<>(menuList.get(brand.id));
                        menu.clear();
                        menu = new ArrayList<MenuCategory>(list);
                        return menu;
                    } else {
                        // Falls back from the database to the network, and saves a network result
                        // to the database. The timestamp is not rewritten, because menuSaved stays
                        // false on this path. The loaded menu is then appended to the brand's
                        // cache entry or stored as a new copy.
                        menu = RealmManager.getInstance().getMenuFromDB(brand.id);
                        if (menu == null || menu.size() == 0) {
                            menu = mServiceV2.getMenu(brand.id).execute().body();
                            RealmManager.getInstance().saveMenuToDB(menu, brand.id);
                        }
                        if (menuList.containsKey(brand.id)) {
                            List<MenuCategory> list = new ArrayList<>(menu);
                            menuList.get(brand.id).addAll(list);
                        } else {
                            List<MenuCategory> list = new ArrayList<>(menu);
                            menuList.put(brand.id, list);
                        }
                    }
                } else {
                    // A non-empty in-memory menu is returned early, skipping the ingredient copy
                    // below, which ran when that menu was first loaded along a fetching path.
                    if (menu != null && menu.size() > 0) {
                        return menu;
                    }
                    menu = RealmManager.getInstance().getMenuFromDB();
                    if (menu == null || menu.size() == 0) {
                        menu = mServiceV2.getMenu(null).execute().body();
                        RealmManager.getInstance().saveMenuToDB(menu, null);
                    }
                }
            } else {
                // Reached when the timestamps differ or any of them is missing, so the menu is
                // always fetched from the network here.
                Brand brand = Settings.getBrand();
                if (BuildConfig.MULTIBRAND && brand != null) {
                    menu = mServiceV2.getMenu(brand.id).execute().body();
                    // menuSaved is true only when the save succeeds; the new timestamp is stored
                    // below only then, so a failed save makes the next call fetch again.
                    menuSaved = RealmManager.getInstance().saveMenuToDB(menu, brand.id);
                    if (menuList.containsKey(brand.id)) {
                        menuList.get(brand.id).clear();
                        // Refilling the existing list object keeps any reference to the cache
                        // entry valid while replacing its contents.
                        menuList.get(brand.id).addAll(menu);
                    } else {
                        // The cache entry is a copy, so a later menu.clear() leaves it whole.
                        menuList.put(brand.id, new ArrayList<>(menu));
                    }
                } else if (BuildConfig.DELIVERY) {
                    menu = mServiceV2.getMenu(null).execute().body();
                    menuSaved = RealmManager.getInstance().saveMenuToDB(menu, null);
                } else {
                    // Builds that are neither multi-brand nor DELIVERY load only the PDF menu list
                    // that getMenuPdf returns; menu itself is not replaced on this path.
                    menuPdfList = mServiceV1.getMenuPdf().execute().body();
                }
            }
            // In the unchanged-timestamp branch menuSaved stays false, so the stored timestamp
            // isn't rewritten.
            if (menuSaved) {
                RealmManager.getInstance().saveLastUpdateTime(currentLastTimeUpdate, RealmManager.LastTimeDB.MENU);
            }


            // Gives every option the same ingredients reference as its item, so option-level code
            // can read ingredients without looking up the item. Each category's items and each
            // item's options must be non-null here.
            for (int i = 0; i < menu.size(); i++) {
                for (int j = 0; j < menu.get(i).items.size(); j++) {
                    for (int k = 0; k < menu.get(i).items.get(j).options.size(); k++) {
                        menu.get(i).items.get(j).options.get(k).ingredients = menu.get(i).items.get(j).ingredients;
                    }
                }
            }

            return menu;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The field is assigned only after the request returns, so an exception leaves the previous
     * list in place while this call returns null.
     */
    public List<SocialItemModel> getSocialItemModelList() {
        try {
            socialItemModelList = mServiceV1.getSocialList().execute().body();
            return socialItemModelList;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<SocialItemModel> getSavedSocialItemModelList() {
        return socialItemModelList;
    }

    /**
     * Always requests the cities without a brand filter and does not update the city field.
     */
    @Nullable
    public List<CityModel> getAllCities() {
        try {
            return mServiceV1.getCities(null).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Requests the selected brand's cities in multi-brand builds, or all cities otherwise, and
     * rebuilds the city field. For the city whose id matches the stored city id, its name, free
     * delivery threshold, order hours and default delivery start are written back to Settings. A
     * null body leaves an empty list.
     */
    public List<CityModel> getCities() {
        try {
            List<CityModel> loadedCities = null;
            Brand brand = Settings.getBrand();
            if (BuildConfig.MULTIBRAND && brand != null) {
                loadedCities = mServiceV1.getCities(brand.id).execute().body();
            } else {
                loadedCities = mServiceV1.getCities(null).execute().body();
            }
            city = new ArrayList<>();

            if (loadedCities != null) {
                for (CityModel c : loadedCities) {
                    city.add(c);
                    // Example: with stored city id 5 and a server entry for city 5 whose
                    // free_delivery_price is 1000, Settings.setLimit receives 1000.
                    if (Settings.getCityId() == c.id) {
                        Settings.setCity(c.name);
                        Settings.setCityId(c.id);
                        Settings.setLimit(c.free_delivery_price);
                        Settings.setOrderStart(c.order_start);
                        Settings.setOrderEnd(c.order_end);
                        Settings.setDeliveryTimeStart(c.getDefaultDeliveryTimeStart());
                    }
                }
            }


            return city;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Order lines whose option getMenuItemOptions cannot find, because it is missing or its item
     * is inactive, are dropped, and cancelled orders and orders left with no lines are skipped.
     * Because this relies on the menu field, calling it before the menu is loaded drops every line
     * and yields an empty list. A null body ends in the catch and returns null.
     */
    public List<HistoryModel> getHistory() {
        try {
            List<HistoryModel> results = new ArrayList<>();
            List<HistoryModel> inputHistoryList = mServiceV1.getHistory(Settings.getApiKey()).execute().body();

            for (HistoryModel historyModel : inputHistoryList) {
                List<HistoryItem> itemsToKeep = new ArrayList<>();

                for (HistoryItem historyItem : historyModel.order_item_options) {
                    if (this.getMenuItemOptions(historyItem.item_option.id) != null) {
                        itemsToKeep.add(historyItem);
                    }
                }

                // Replaces the line list on the server model object itself, so the returned orders
                // carry only the kept lines.
                historyModel.order_item_options = itemsToKeep;

                if (historyModel.status != HistoryModel.STATUS_CANCELLED && !historyModel.order_item_options.isEmpty()) {
                    results.add(historyModel);
                }
            }
            return results;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fetches one order by id with no filtering of its lines, unlike getHistory.
     */
    public HistoryModel getOrder(int id) {
        try {
            return mServiceV1.getOrder(id).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Called from getLastTimeUpdate; feedback_email changes only when a body arrives, so a failed
     * request keeps the previous address.
     */
    private FeedbackResult loadFeedback() {
        try {
            FeedbackResult feedback = mServiceV1.getFeedback().execute().body();
            if (feedback != null) {
                this.feedback_email = feedback.result;
            }
            return feedback;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the phone number together with the stored API key to the V2 service.
     */
    public VerifyPhoneResponse sendVerificationPhone(@NonNull String phone) {
        try {
            return mServiceV2.verifyPhone(phone, Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the phone number, the received SMS code and the stored API key to the V2 service.
     */
    public VerifySmsResponse sendVerificationSms(@NonNull String phone, @NonNull String sms) {
        try {
            return mServiceV2.verifySms(phone, sms, Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The int phone is sent as its decimal string, so 123 becomes "123". The arguments go in the
     * order API key, promo code, phone.
     */
    public CheckPromocode checkPromocode(String promocode, int phone) {
        try {
            return mServiceV1.checkPromocode(Settings.getApiKey(), promocode, String.valueOf(phone)).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the phone number first and the API key second, the reverse of the order restoreAccount
     * uses.
     */
    public BindResponse bindAccount(String phone) {
        try {
            return mServiceV1.bindAccount(phone, Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the API key first and the phone number second.
     */
    public RestoreResponse restoreAccount(String phone) {
        try {
            return mServiceV1.restoreAccount(Settings.getApiKey(), phone).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the API key with the SMS code.
     */
    public AcceptBindResponse acceptBindAccount(String sms) {
        try {
            return mServiceV1.acceptBindAccount(Settings.getApiKey(), sms).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a form map with FieldMap, so profile fields that are null are left out of the request
     * rather than sent empty.
     */
    public ServerJobIdRequest registerCardRequest(RegisterCardRequestModel requestModel) {
        try {
            FieldMap<String, Object> options = new FieldMap<>();
            options.putNonNull("holder_name", requestModel.getFullName());
            options.putNonNull("phone_number", requestModel.getPhone());
            options.putNonNull("email", requestModel.getEmail());
            options.putNonNull("sex", requestModel.getSex());
            options.putNonNull("birthday", requestModel.getBirthday());
            options.putNonNull("remarks", requestModel.getRemarks());
            options.putNonNull("promo_code", requestModel.getPromocode());
            options.putNonNull("api_key", Settings.getApiKey());
            return mServiceV1.registerCardRequest(options).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the API key with the given job id.
     */
    public CardRegistration sendJobId(String jobId) {
        try {
            return mServiceV1.sendJobId(Settings.getApiKey(), jobId).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends only the stored API key.
     */
    public ServerJobIdRequest updateCardRequest() {
        try {
            return mServiceV1.updateCardRequest(Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the server answer in every case, but caches it for getCachedCardAccount only when it
     * is non-null and reports success.
     */
    public CardAccount updateCardStatus(String jobId) {
        try {
            CardAccount result = mServiceV1.updateCardStatus(Settings.getApiKey(), jobId).execute().body();
            if (result != null && result.success) {
                cardAccount = result;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passes gender and birthday to the V2 service as given, including null values.
     */
    public ServerJobIdRequest updateGenderBirthdayRequest(Integer gender, String birthday) {
        try {
            return mServiceV2.updateGenderBirthday(gender, birthday, Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the API key with the given job id to the V2 service.
     */
    public CardRegistration sendJobIdUpdateGenderBirthday(String jobId) {
        try {
            return mServiceV2.sendJobIdGenderBirthday(Settings.getApiKey(), jobId).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Holds only what the last successful updateCardStatus stored; it is null before that.
     */
    @Nullable
    public CardAccount getCachedCardAccount() {
        return cardAccount;
    }

    /**
     * Returns the balance only when the card request succeeds, and null otherwise. On success it
     * writes the stored Settings account back to Settings when that account reports success;
     * nothing from the card response goes into it.
     */
    public Integer getBalance() {
        try {
            CardAccount card = mServiceV1.getCardInfo(Settings.getApiKey(), 0).execute().body();
            if (card != null && card.success) {
                Account acc = Settings.getAccount();
                if (acc != null && acc.success) {
                    Settings.setAccount(acc);
                }
                return card.balance;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes the same request as getBalance with the same 0 argument, but returns the whole
     * response and caches nothing.
     */
    public CardAccount getCardInfo() {
        try {
            return mServiceV1.getCardInfo(Settings.getApiKey(), 0).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty list when the body is null or the request throws, and otherwise whatever
     * the response's getTransactions returns.
     */
    public List<LoyaltyCardTransaction> getTransactions() {
        try {
            TransactionsResponse response = mServiceV1.getTransactions(Settings.getApiKey()).execute().body();
            if (response == null) {
                return new ArrayList<>();
            }
            return response.getTransactions();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Sends the password first and the e-mail second.
     */
    public AccountResponse sendAccountRequest(AccountRequest accountRequest) {
        try {
            return mServiceV1.sendAccountRequest(accountRequest.password, accountRequest.e_mail).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the ids of the locally stored orders, read through Utils.fetchLocalHistory only when
     * Settings holds local history, together with the stored city id. With no local history the id
     * list is empty.
     */
    public AccountResponse signInAsAnonym() {
        try {
            List<OrderIdModel> ordersId = new ArrayList<>();
            List<? extends HistoryModel> history = new ArrayList<>();

            if (Settings.getLocalHistory() != null && !Settings.getLocalHistory().isEmpty()) {
                history = Utils.fetchLocalHistory();
            }

            for (HistoryModel order : history) {
                ordersId.add(new OrderIdModel(order.id));
            }

            return mServiceV1.signInAsAnonym(1, Settings.getCityId(), ordersId).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The player id comes first here and the API key second, the reverse of
     * removeFirebasePlayerId.
     */
    public OneSignalPlayerIdResponse setFirebasePlayerId() {
        try {
            return mServiceV1.setFirebasePlayerId(Settings.getFirebasePlayerId(), Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the API key first and the player id second.
     */
    public OneSignalPlayerIdResponse removeFirebasePlayerId() {
        try {
            return mServiceV1.removeFirebasePlayerId(Settings.getApiKey(), Settings.getFirebasePlayerId()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * An empty pickup_time becomes null and so is left out of the form, as is a null
     * tokenizationId. The brand is added only in multi-brand builds with a selected brand. When
     * BasketModel holds a promotion, its id and, if present, its dish item are sent.
     */
    public OrderResponse sendOrder(Order order, @Nullable String tokenizationId) {
        try {
            FieldMap<String, Object> options = new FieldMap<>();
            options.putNonNull("basket", order.basket);
            options.putNonNull("city_id", order.city);
            options.putNonNull("comment", order.comment);
            options.putNonNull("phone", order.phone);
            options.putNonNull("username", order.name);
            options.putNonNull("is_delivery", order.is_delivery);
            options.putNonNull("cutlery", order.cutlery);
            options.putNonNull("payment_type", Order.getPaymentServerType(order.payment_type));
            options.putNonNull("pickup_time", TextUtils.isEmpty(order.pickup_time)? null : order.pickup_time);
            options.putNonNull("change_from", order.change_from);
            options.putNonNull("codeword", order.codeword);
            options.putNonNull("fb_player_id", Settings.getFirebasePlayerId());
            options.putNonNull("is_mobile", order.is_mobile);
            options.putNonNull("is_call_back", order.is_call_back);
            options.putNonNull("api_key", Settings.getApiKey());
            options.putNonNull("points", order.points);
            options.putNonNull("payment_binding_id", order.payment_binding_id);
            options.putNonNull("platform", order.platform);
            options.putNonNull("app_version", order.appVersion);
            // is_delivery 0 sends only the restaurant name; any other value sends the street
            // address fields instead.
            if (order.is_delivery == 0) {
                options.putNonNull("rest_name", order.rest_name);
            } else {
                options.putNonNull("street", order.street);
                options.putNonNull("house_number", order.house_number);
                options.putNonNull("apartment", order.apartment);
                options.putNonNull("corpus", order.corpus);
            }
            Brand brand = Settings.getBrand();
            if (BuildConfig.MULTIBRAND && brand != null) {
                options.putNonNull("brand", brand.id);
            }
            if (BasketModel.getInstance().getPromotion() != null) {
                options.putNonNull("action_id", BasketModel.getInstance().getPromotion().id);
                if (BasketModel.getInstance().getPromotion().dish != null) {
                    options.putNonNull("action_item_id", BasketModel.getInstance().getPromotion().dish.item);
                }
            }

            options.putNonNull("payment_token_android_pay", tokenizationId);

            return mServiceV1.sendOrder(options).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A city id of 0 is treated as no city, and city_id is then left out of the form.
     */
    public RegistrationRequestResponse sendRegistration(RegistrationRequest registrationRequest) {
        try {
            FieldMap<String, Object> userdata = new FieldMap<>();
            userdata.putNonNull("phone", registrationRequest.phone);
            userdata.putNonNull("name", registrationRequest.name);
            userdata.putNonNull("email", registrationRequest.email);
            userdata.putNonNull("password", registrationRequest.password);
            userdata.putNonNull("waiter_code", registrationRequest.waiterCode);

            if (Settings.getCityId() != 0)
                userdata.putNonNull("city_id", Settings.getCityId());
            return mServiceV1.sendRegistration(userdata).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Both branches make the same call, except that a city id of 0 is sent as null.
     */
    public RegistrationRequestResponse sendRegistrationSMS(@NonNull RegistrationRequest registrationRequest, @Nullable String verifyCode) {
        try {
            if (Settings.getCityId() != 0) {
                return mServiceV2.sendRegistration(registrationRequest.phone,
                        registrationRequest.name,
                        registrationRequest.email,
                        registrationRequest.password,
                        verifyCode,
                        Settings.getApiKey(),
                        registrationRequest.waiterCode,
                        Settings.getCityId()).execute().body();
            } else {
                return mServiceV2.sendRegistration(registrationRequest.phone,
                        registrationRequest.name,
                        registrationRequest.email,
                        registrationRequest.password,
                        verifyCode,
                        Settings.getApiKey(),
                        registrationRequest.waiterCode,
                        null).execute().body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * In multi-brand builds with a selected brand, the list is always fetched for that brand.
     * Otherwise a non-empty in-memory list is reused, and the network is used only when that list
     * is empty. A non-null result is sorted, saved to Settings when non-empty, and copied into the
     * restaurants field, and that field is what is returned.
     */
    public List<Restaurant> getRestaurants() {
        try {
            List<Restaurant> results = null;
            Brand brand = Settings.getBrand();

            if (BuildConfig.MULTIBRAND && brand != null) {
                results = mServiceV2.getRestaurants(brand.id).execute().body();
            } else if (restaurants != null && !restaurants.isEmpty()) {
                results = new ArrayList<>(restaurants);
            } else {
                results = mServiceV2.getRestaurants(null).execute().body();
            }

            if (results != null) {
                Collections.sort(results, new Comparator<Restaurant>() {
                    @Override
                    public int compare(Restaurant o1, Restaurant o2) {
                        // Sorts by city name, so restaurants in city "A" come before city "B";
                        // every restaurant needs a non-null city and city name.
                        return o1.city.name.compareTo(o2.city.name);
                    }
                });

                if (!results.isEmpty()) {
                    Settings.saveRestaurants(results);
                }

                restaurants = new ArrayList<>(results);

                return restaurants;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On a null body or an IOException the previous allRestaurants is returned. The list is not
     * sorted.
     */
    public List<Restaurant> getAllRestaurants() {
        try {
            List<Restaurant> results = null;
            results = mServiceV2.getRestaurants(null).execute().body();

            if (results != null) {
                allRestaurants = results;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return allRestaurants;
    }

    public List<Restaurant> getAllSavedRestaurants() {
        return allRestaurants;
    }

    /**
     * Fetches and sorts the restaurants of the given brand by city name without storing them in
     * any field.
     */
    public List<Restaurant> getRestaurants(String brand_id) {
        try {
            List<Restaurant> restaurants = mServiceV2.getRestaurants(brand_id).execute().body();

            if (restaurants != null) {
                Collections.sort(restaurants, new Comparator<Restaurant>() {
                    @Override
                    public int compare(Restaurant o1, Restaurant o2) {
                        return o1.city.name.compareTo(o2.city.name);
                    }
                });
            }
            return restaurants;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only searches allRestaurants, so it returns null for any id until getAllRestaurants has
     * filled that list.
     */
    public Restaurant getRestaurantForTransaction(int id){
        if (allRestaurants != null) {
            for (Restaurant r : allRestaurants) {
                if (r.id == id) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Uses the API key passed in rather than the one stored in Settings.
     */
    public Account getAccount(String api_key) {
        try {
            return mServiceV1.getAccount(api_key).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uses the brand-specific request only in multi-brand builds with a selected brand.
     */
    public List<Banner> getBanner() {
        try {
            Brand brand = Settings.getBrand();
            if (BuildConfig.MULTIBRAND && brand != null) {
                return mServiceV1.getBanner(brand.id).execute().body();
            } else {
                return mServiceV1.getBanner().execute().body();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends only the stored API key.
     */
    public CreditCardResponse getCreditCards(){
        try {
            return mServiceV1.getCreditCardBindings(Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends only the stored API key.
     */
    public BindCreditCardResponse bindCreditCard(){
        try {
            return mServiceV1.bindCreditCard(Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * TextUtils.isEmpty is true for both null and "", so in either case the status is requested
     * with a null API key.
     */
    public PaymentStatus getPaymentStatus(String uid) {
        try {
            if (TextUtils.isEmpty(Settings.getApiKey())) {
                return mServiceV1.getPaymentStatus(uid, null).execute().body();
            } else {
                return mServiceV1.getPaymentStatus(uid, Settings.getApiKey()).execute().body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Does nothing without a stored account. The city comes from that account and the last
     * argument is a fixed string. Only when the update succeeds does it request the account again
     * and return it; the new account is not written to Settings here.
     */
    public Account updateAccount(String name, String email) {
        try {
            DefaultResponse result = null;
            Account account = Settings.getAccount();
            if (account != null) {
                result = mServiceV1.updateAccount(
                        name,
                        account.city,
                        email,
                        Settings.getApiKey(),
                        "STUB").execute().body();
            }

            if (result != null && result.success) {
                return mServiceV1.getAccount(Settings.getApiKey()).execute().body();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends the date as a string and the time separately as epoch seconds, together with the
     * stored API key.
     */
    public BookingResponse addReservation(@NonNull String name, @NonNull String phone, @NonNull String date, long timeEpochSeconds, int guests, @Nullable String comment) {
        try {
            return mServiceV1.addReservation(name, phone, date, timeEpochSeconds, guests, comment, Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds nearly the same form as sendOrder, but takes the city from Settings rather than from
     * the order, always sends the street fields and never rest_name. It leaves out points, card
     * binding, platform, app version and payment token.
     */
    public CanOrderResponse canOrderCheck(Order order) {
        try {
            FieldMap<String, Object> userdata = new FieldMap<>();
            userdata.putNonNull("basket", order.basket);
            userdata.putNonNull("city_id", Settings.getCityId());
            userdata.putNonNull("comment", order.comment);
            userdata.putNonNull("phone", order.phone);
            userdata.putNonNull("street", order.street);
            userdata.putNonNull("house_number", order.house_number);
            userdata.putNonNull("apartment", order.apartment);
            userdata.putNonNull("corpus", order.corpus);
            userdata.putNonNull("username", order.name);
            userdata.putNonNull("is_delivery", order.is_delivery);
            userdata.putNonNull("cutlery", order.cutlery);
            userdata.putNonNull("payment_type", Order.getPaymentServerType(order.payment_type));
            userdata.putNonNull("pickup_time", TextUtils.isEmpty(order.pickup_time) ? null : order.pickup_time);
            userdata.putNonNull("change_from", order.change_from);
            userdata.putNonNull("codeword", order.codeword);
            userdata.putNonNull("fb_player_id", Settings.getFirebasePlayerId());
            userdata.putNonNull("api_key", Settings.getApiKey());
            userdata.putNonNull("is_mobile", order.is_mobile);
            userdata.putNonNull("is_call_back", order.is_call_back);

            Brand brand = Settings.getBrand();
            if (BuildConfig.MULTIBRAND && brand != null) {
                userdata.putNonNull("brand", brand.id);
            }

            if (BasketModel.getInstance().getPromotion() != null) {
                userdata.putNonNull("action_id", BasketModel.getInstance().getPromotion().id);
                if (BasketModel.getInstance().getPromotion().dish != null) {
                    userdata.putNonNull("action_item_id", BasketModel.getInstance().getPromotion().dish.item);
                }
            }

            return mServiceV1.checkOrder(userdata).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null body stores null in actions_old; an exception keeps the previous list and returns it.
     */
    public List<Action> getActions() {
        try {
            actions_old = mServiceV1.getActions().execute().body();
            return actions_old;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actions_old;
    }

    /**
     * Holds only what getMenu stored on its path for builds that are neither multi-brand nor
     * DELIVERY.
     */
    public List<BrandItemModel> getMenuPdf() {
        return menuPdfList;
    }


    /**
     * Makes one extra restaurant request per brand and attaches the results before saving the
     * brands through RealmManager. getPromotionsForUser then runs even when the brand list is
     * null; its result is discarded, but a server fetch refreshes events and actions.
     */
    public List<Brand> getBrands() {
        try {
            List<Brand> brands = mServiceV1.getBrands(Settings.getApiKey()).execute().body();

            if (brands != null) {
                for (Brand brand : brands) {
                    brand.restaurants = mServiceV2.getRestaurants(brand.id).execute().body();
                }
                RealmManager.getInstance().saveBrandsToDB(brands);
            }

            getPromotionsForUser();

            return brands;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Fills the stored brands through getBrands first when RealmManager has none, then searches by
     * address and attaches each result's restaurants. The search result itself is not saved.
     */
    public List<Brand> getBrandsSearch(String address) {
        try {
            if (RealmManager.getInstance().getBrandFromDB().isEmpty()) {
                getBrands();
            }

            List<Brand> brands = mServiceV1.getBrandsSearch(Settings.getApiKey(), address).execute().body();

            if (brands != null) {
                for (Brand brand : brands) {
                    brand.restaurants = mServiceV2.getRestaurants(brand.id).execute().body();
                }
            }
            return brands;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Without a location it falls back to the full brand list; either way each brand gets its
     * restaurants from one request per brand, and nothing is saved.
     */
    public List<Brand> getBrandsGeoLocation(@Nullable GeoLocationModel geoLocation) {
        try {
            List<Brand> brands;

            if (geoLocation != null) {
                brands = mServiceV1.getBrandsGeoLocation(Settings.getApiKey(), geoLocation.getLatitude(), geoLocation.getLongitude()).execute().body();
            } else {
                brands = mServiceV1.getBrands(Settings.getApiKey()).execute().body();
            }

            if (brands != null) {
                for (Brand brand : brands) {
                    brand.restaurants = mServiceV2.getRestaurants(brand.id).execute().body();
                }
            }

            return brands;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sends a null brand id when no brand is selected and a null city when the stored city id is
     * 0.
     */
    public CheckDelivery checkDeliveryPossibility() {
        try {

            Brand brand = Settings.getBrand();
            String brandId = null;
            Integer cityId = null;

            if (brand != null)
                brandId = brand.id;

            int cid = Settings.getCityId();
            if (cid != 0){
                cityId = cid;
            }

            return mServiceV1.checkDeliveryPossibility(brandId, cityId).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public List<Action> getSavedActionsOld() {
        return actions_old;
    }

    /**
     * Uses stored promotions when the promo timestamps are equal and both brand timestamps are
     * present; the brand times are checked only for presence, not compared. Otherwise it fetches
     * from the server. The stored path does not refresh the events and actions fields.
     */
    public List<Promotion> getPromotionsForUser() {
        List<Promotion> promotions = new ArrayList<>();
        try {
            LastTimeUpdate currentLastTimeUpdate = getLastTimeUpdate();
            LastTimeUpdate dbLastTimeUpdate = RealmManager.getInstance().getLastUpdateTime();

            if (dbLastTimeUpdate != null && currentLastTimeUpdate != null &&
                    currentLastTimeUpdate.getBrand_last_time() != null &&
                    dbLastTimeUpdate.getBrand_last_time() != null &&
                    currentLastTimeUpdate.getPromo_last_time() != null &&
                    dbLastTimeUpdate.getPromo_last_time() != null &&
                    currentLastTimeUpdate.getPromo_last_time().equals(dbLastTimeUpdate.getPromo_last_time())) {
                Brand brand = Settings.getBrand();
                if (BuildConfig.MULTIBRAND && brand != null) {
                    // A NullPointerException from the brand-specific lookup is swallowed, leaving
                    // the empty list this method started with.
                    try {
                        promotions = RealmManager.getInstance().getPromotionFromDB(brand.id);
                    } catch (NullPointerException e) {

                    }
                } else {
                    promotions = RealmManager.getInstance().getPromotionFromDB();
                }
            } else {
                promotions = getPromotionsForUserFromServer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return promotions;
    }

    /**
     * Returns the raw server list with no sorting or saving; an IOException gives null.
     */
    private List<Promotion> getPromo() {
        try {
            return mServiceV1.getPromotionsForUser(Settings.getApiKey()).execute().body();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null body makes the method return null and leaves events and actions unchanged. Otherwise
     * the list is saved through RealmManager, sorted by id, split into events and actions, and
     * both lists are persisted to Settings. Types other than NEWS, EVENT, SALE and SALE_DISH go
     * into neither list.
     */
    public List<Promotion> getPromotionsForUserFromServer() {
        List<Promotion> promotions = new ArrayList<>();
        try {
            promotions = getPromo();
            if (promotions != null) {
                boolean promotionsSaved = RealmManager.getInstance().savePromotionToDB(promotions);
                if (promotionsSaved) {
                    // The PROMO timestamp is stored only after a successful save, so a failed save
                    // makes the next getPromotionsForUser fetch again; this call usually returns
                    // the answer cached within the last 60 seconds.
                    LastTimeUpdate lastTimeUpdate = getLastTimeUpdate();
                    RealmManager.getInstance().saveLastUpdateTime(lastTimeUpdate, RealmManager.LastTimeDB.PROMO);
                }

                Collections.sort(promotions, new Comparator<Promotion>() {
                    @Override
                    public int compare(Promotion o1, Promotion o2) {
                        // Orders by id ascending: ids 4 and 9 give -5, so 4 comes first.
                        return o1.id - o2.id;
                    }
                });

                events = new ArrayList<>();
                actions = new ArrayList<>();

                for (Promotion p : promotions) {
                    switch (p.type) {
                        case Promotion.NEWS:
                        case Promotion.EVENT:
                            events.add(p);
                            break;
                        case Promotion.SALE:
                        case Promotion.SALE_DISH:
                            actions.add(p);
                            break;
                    }
                }
                Settings.saveEvents(events);
                Settings.saveActions(actions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return promotions;
    }

    /**
     * Replaces the stored addresses with the server list. Outside the old brand design it first
     * remaps the saved "last complete geolocation" id to the server address similar to the old
     * one, ignoring the city; the last similar address wins. The lookup must come before
     * clearAddresses, because the old address is read from the store that is about to be emptied.
     */
    public void getAddresses() {
        try {
            List<ServerAddress> result = mServiceV1.getAddresses(Settings.getApiKey()).execute().body();

            Integer oldCompleteGeolocationId = null;

            if (!BuildConfig.BRAND_OLD_DESIGN){
                oldCompleteGeolocationId = Settings.getLastCompleteGeolocationId();
            }

            if (result != null) {
                if (oldCompleteGeolocationId != null) {
                    ServerAddress oldCompleteGeolocation = RealmManager.getInstance().getAddress(oldCompleteGeolocationId);
                    if (oldCompleteGeolocation != null)
                        for (ServerAddress address : result) {
                            if (oldCompleteGeolocation.similarAddressWithoutCity(address)) {
                                Settings.setLastCompleteGeolocationId(address.getId());
                            }
                        }
                }

                // Clearing first means server deletions show up locally; this runs only when the
                // request returns a list.
                RealmManager.getInstance().clearAddresses();
                RealmManager.getInstance().saveAddresses(result);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts each locally stored address to the server under the current account, with addAddress
     * filling in the account and city where an address lacks them.
     */
    public void copyAddressesBetweenAccounts() {
        List<ServerAddress> oldAddresses = RealmManager.getInstance().getAddresses();
        if (oldAddresses != null) {
            for (ServerAddress address : oldAddresses) {
                RequestManager.getInstance().addAddress(address);
            }
        }
    }


    /**
     * Does nothing without a stored account. Missing account and city values fall back to the
     * current account id and the stored city id. The response is ignored and the local store is
     * not updated.
     */
    public void addAddress(ServerAddress address) {
        Account account = Settings.getAccount();
        if (account != null) {
            FieldMap<String, Object> options = new FieldMap<>();
            options.putNonNull("name", address.getName());
            options.putNonNull("street", address.getStreet());
            options.putNonNull("house", address.getHouse());
            options.putNonNull("building", address.getBuilding());
            options.putNonNull("corpus", address.getCorpus());
            options.putNonNull("apartment", address.getApartment());
            options.putNonNull("entrance", address.getEntrance());
            options.putNonNull("floor", address.getFloor());
            options.putNonNull("comment", address.getComment());
            options.putNonNull("account", address.getAccount() != null ? address.getAccount() : account.id);
            options.putNonNull("city", address.getCity() != null ? address.getCity() : Settings.getCityId());

            try {
                mServiceV1.addAddress(Settings.getApiKey(), options).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Uses the same fields and fallbacks as addAddress and targets the server entry by address id;
     * the response is ignored and the local store is not updated.
     */
    public void updateAddress(ServerAddress address) {
        Account account = Settings.getAccount();
        if (account != null) {
            FieldMap<String, Object> options = new FieldMap<>();
            options.putNonNull("name", address.getName());
            options.putNonNull("street", address.getStreet());
            options.putNonNull("house", address.getHouse());
            options.putNonNull("building", address.getBuilding());
            options.putNonNull("corpus", address.getCorpus());
            options.putNonNull("apartment", address.getApartment());
            options.putNonNull("entrance", address.getEntrance());
            options.putNonNull("floor", address.getFloor());
            options.putNonNull("comment", address.getComment());
            options.putNonNull("account", address.getAccount() != null ? address.getAccount() : account.id);
            options.putNonNull("city", address.getCity() != null ? address.getCity() : Settings.getCityId());

            try {
                mServiceV1.updateAddress(address.getId(), Settings.getApiKey(), options).execute();
                System.out.println();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The local copy is deleted only when the server reports success, so a failed request leaves
     * both sides unchanged.
     */
    public void deleteAddress(int address_id) {
        try {
            if (mServiceV1.deleteAddress(address_id, Settings.getApiKey()).execute().isSuccessful()) {
                RealmManager.getInstance().deleteAddress(address_id);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends only the login; no API key is attached.
     */
    public PasswordResponse sendPassword(String login) {
        try {
            return mServiceV1.sendPassword(login).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A null body also overwrites cachedAppSettings with null; an exception leaves it unchanged.
     */
    public AppSettings getAppSettings() {
        try {
            AppSettings appSettings = mServiceV2.getAppSettings().execute().body();
            cachedAppSettings = appSettings;
            return appSettings;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public AppSettings getCachedAppSettings() {
        return cachedAppSettings;
    }

    /**
     * Passes the rating fields positionally with the stored API key, so their order must match the
     * service method's parameter order.
     */
    public RatingResponse sendRating(Rating rating) {
        try {
            return mServiceV1.sendRating(
                    rating.app_version,
                    rating.stars_service,
                    rating.stars_kitchen,
                    rating.text,
                    rating.platform,
                    rating.order_id,
                    rating.rest_id,
                    rating.name,
                    rating.phone,
                    rating.brand,
                    rating.type,
                    rating.source,
                    Settings.getApiKey()
            ).execute().body();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Resolves a fixed host name in a NetTask started inside a task on a new cached thread pool,
     * and waits at most one second. It returns true only when the lookup gives a non-empty address
     * in time; a timeout or an error gives false.
     */
    public boolean testConnection() {
        // Создать задачу с типом возвращаемого значения
        Callable<Object> task = new Callable<Object>() {
            public Object call() {
                String answer = "";
                try {
                    answer = new NetTask().execute("www.google.com").get();
                } catch (InterruptedException | ExecutionException e) {
                    e.printStackTrace();
                }
                // NetTask returns "" when the name cannot be resolved, so any other answer counts
                // as connected.
                return (!"".equals(answer));
            }
        };
        ExecutorService executor = Executors.newCachedThreadPool();
        Future<Object> future = executor.submit(task);
        Boolean result = false;
        try {
            result = (Boolean) future.get(1, TimeUnit.SECONDS);
        } catch (TimeoutException ex) {

        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the V2 language map as received, or null on failure.
     */
    public HashMap<String, String> getAvailableLanguages() {
        try {
            return mServiceV2.getLanguages().execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the V2 info message, or null on failure.
     */
    public InfoMessage getInfoMessage() {
        try {
            return mServiceV2.getInfoMessage().execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The code may be null; the result uses the same response type as checkPromocode.
     */
    public CheckPromocode checkEmailPhone(String email, String phone, @Nullable String code) {
        try {
            return mServiceV2.checkEmailPhone(email, phone, code, Settings.getApiKey()).execute().body();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Filters accepted by getSavedRestaurantsWithOptions: SELF_CARRY keeps restaurants with a
     * non-zero is_pickup and BOOKING keeps those with is_booking set.
     */
    public enum RESTAURANT_OPTIONS {
        SELF_CARRY,
        BOOKING
    }

    /**
     * A HashMap used to build request forms. Null values are skipped so that absent fields are
     * left out of the request, and the given value is returned either way; putNonNull("x", null)
     * leaves the map unchanged and returns null.
     */
    private static class FieldMap<K, V> extends HashMap<K, V> {
        public V putNonNull(K key, V val) {
            if (val != null) {
                put(key, val);
            }
            return val;
        }
    }

    /**
     * Resolves the host name given as the first parameter and returns its textual IP address, or
     * "" when the name is unknown.
     */
    private class NetTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                InetAddress address = InetAddress.getByName(params[0]);
                return address.getHostAddress();
            } catch (UnknownHostException e) {
                // Error lookup
                e.printStackTrace();
            }
            return "";
        }
    }

}
