/*
 * Persists the app's user, city, brand, promotion, order-history and background-job state in one
 * private SharedPreferences file, exposing typed static getters and setters over it. Each public
 * accessor goes through one of the private primitive helpers at the end, which look up the
 * preferences from the application instance on every call and write synchronously with commit.
 * Model objects and lists are stored as pretty-printed Gson JSON strings and decoded on read, with
 * parse failures logged and turned into null or an empty list. Some keys are built at runtime from
 * ids, so favorite, banner and promotion-use flags sit beside the fixed keys in the same file. The
 * last known location is packed into a semicolon-separated string with its save time, so that
 * reads can discard stale values.
 */
package ru.quarorel.dpsorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.MainApplication_;
import ru.quarorel.dpsorder.model.GeoLocationModel;
import ru.quarorel.dpsorder.server.model.Account;
import ru.quarorel.dpsorder.server.model.Brand;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.server.model.RegisterCardRequestModel;
import ru.quarorel.dpsorder.server.model.Restaurant;

public class Settings {
    /**
     * Name of the one preferences file every helper opens; changing it makes all saved values
     * unreachable, because reads then fall back to their defaults.
     */
    private static final String KEY_STORE_NAME = "ru.quarorel.dpsorder.sushigo";
    public static final String PHONE_PREFIX_RU = "+7";
    private static final String API_KEY = "API_KEY";
    private static final String IS_AGREE = "IS_AGREE";
    private static final String CITY = "CITY_NAME";
    private static final String ACCOUNT = "ACCOUNT";
    private static final String PHONE = "PHONE";
    private static final String HISTORY_ORDERS = "HISTORY_ORDERS";
    private static final String ANONYMOUS = "ANONYMOUS";
    private static final String GEOLOCATION = "GEOLOCATION";
    private static final String NAME = "NAME";
    private static final String PROMOCODE_TITLE = "PROMOCODE_TITLE";
    private static final String PROMOCODE_TEXT = "PROMOCODE_TEXT";
    private static final String PROMOCODE_HELP = "PROMOCODE_HELP";
    private static final String PROMOCODE_REFER_BONUS = "PROMOCODE_REFER_BONUS";
    private static final String PROMOCODE_REFERAL_BONUS = "PROMOCODE_REFERAL_BONUS";
    private static final String LIMIT = "LIMIT";
    private static final String BRAND = "BRAND";
    private static final String RESTAURANTS = "RESTAURANTS";
    private static final String ACTIONS = "ACTIONS";
    private static final String EVENTS = "EVENTS";
    private static final String ORDER_START = "ORDER_START";
    private static final String ORDER_END = "ORDER_END";
    private static final String DELIVERY_TIME_START = "DELIVERY_TIME_START";
    private static final String RATE = "RATE";
    private static final String OPERATOR = "OPERATOR";
    private static final String CITY_ID = "CITY_ID";
    private static final String DO_NOT_ASK = "DO_NOT_ASK";
    private static final String FIREBASE_PLAYER_ID = "FIREBASE_PLAYER_ID";
    private static final String DEBUG_SLEEP_MODE = "DEBUG_SLEEP_MODE";
    private static final String LAST_COMPLETE_GEOLOCATION_ID = "LAST_COMPLETE_GEOLOCATION_ID";
    /**
     * Held only in memory: unlike the other values it is never written to preferences, so it is
     * lost when the process ends and is shared by every caller in the process.
     */
    public static MenuCategory category;
    private static final String LAST_LOCALE_LANGUAGE = "LAST_LOCALE_LANGUAGE";
    private static final String LAST_LOCATION = "LAST_LOCATION";
    private static final String JOB_ID_REGISTRATION = "JOB_ID_REGISTRATION";
    private static final String JOB_ID_CARD_UPDATE = "JOB_ID_CARD_UPDATE";
    private static final String JOB_ID_UPDATE_GENDER_BIRTHDAY = "JOB_ID_UPDATE_GENDER_BIRTHDAY";
    private static final String REGISTER_CARD_MODEL = "REGISTER_CARD_MODEL";

    /**
     * Only static members are used, and this private constructor keeps the class from being
     * instantiated.
     */
    private Settings() {}

    public static String getApiKey() {
        return Settings.getString(API_KEY);
    }

    public static void setApiKey(String apikey) {
        Settings.setString(API_KEY, apikey);
    }

    public static String getFirebasePlayerId() {
        return Settings.getString(FIREBASE_PLAYER_ID);
    }

    public static void setFirebasePlayerId(String playerId) {
        Settings.setString(FIREBASE_PLAYER_ID, playerId);
    }

    /**
     * Returns null both when no account was saved, because Gson decodes the empty-string default
     * to null, and when the stored JSON cannot be parsed.
     */
    public static Account getAccount() {
        try {
            Gson gson = new Gson();
            return gson.fromJson(getString(ACCOUNT), Account.class);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null account is serialized by Gson as the text "null", which getAccount decodes back to
     * null.
     */
    public static void setAccount(Account acc) {
        String json = new GsonBuilder().setPrettyPrinting().create().toJson(acc);
        setString(ACCOUNT, json);
    }

    public static void setLastCompleteGeolocationId(Integer lastCompleteGeolocation) {
        // For null, the first write removes the key, since SharedPreferences treats a null string
        // as removal, and the write below then stores the text "null"; the getter cannot parse
        // that text and returns null, so null round-trips either way.
        if (lastCompleteGeolocation == null) {
            setString(LAST_COMPLETE_GEOLOCATION_ID, null);
        }
        setString(LAST_COMPLETE_GEOLOCATION_ID, String.valueOf(lastCompleteGeolocation));
    }

    public static Integer getLastCompleteGeolocationId() {
        String lastCompeteGeolocationIdString = Settings.getString(LAST_COMPLETE_GEOLOCATION_ID);
        try {
            // An absent key yields "" and, like the text "null", throws NumberFormatException
            // here, so every unparsable value reads back as null.
            return Integer.parseInt(lastCompeteGeolocationIdString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static GeoLocationModel getGeoLocation() {
        try {
            return new Gson().fromJson(getString(GEOLOCATION), GeoLocationModel.class);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static void setGeoLocation(GeoLocationModel geoLocation) {
        // Saving a new geolocation resets the last completed geolocation id first, so an id tied
        // to the previous location is not kept alongside the new one.
        setLastCompleteGeolocationId(null);
        String json = new GsonBuilder().setPrettyPrinting().create().toJson(geoLocation);
        setString(GEOLOCATION, json);
    }

    public static List<HistoryModel> getLocalHistory() {
        try {
            Type listType = new TypeToken<ArrayList<HistoryModel>>() {}.getType();
            // With nothing stored this returns null rather than an empty list, because Gson
            // decodes "" to null; only a parse failure reaches the empty-list branch below.
            return new Gson().fromJson(getString(HISTORY_ORDERS), listType);
        } catch (Exception e){
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static List<Restaurant> getRestaurants() {
        try {
            Type listType = new TypeToken<ArrayList<Restaurant>>() {
            }.getType();
            // Same contract as getLocalHistory: null when nothing is saved, and an empty list only
            // when parsing fails.
            return new Gson().fromJson(getString(RESTAURANTS), listType);
        } catch (Exception e){
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static void saveRestaurants(List<Restaurant> list) {
        setString(RESTAURANTS, new GsonBuilder().setPrettyPrinting().create().toJson(list));
    }

    public static List<Promotion> getActions() {
        try {
            Type listType = new TypeToken<List<Promotion>>() {
            }.getType();
            List<Promotion> listResult = new Gson().fromJson(getString(ACTIONS), listType);
            // Unlike getRestaurants and getEvents, a missing value is mapped to an empty list
            // here, so callers of this method never receive null.
            if (listResult != null) {
                return listResult;
            }
            return new ArrayList<>();
        } catch (Exception e){
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    public static List<Promotion> getEvents() {
        try {
            Type listType = new TypeToken<List<Promotion>>() {
            }.getType();
            // May return null when no events were saved, so callers must check before iterating.
            return new Gson().fromJson(getString(EVENTS), listType);
        } catch (Exception e){
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * Replaces the whole stored list; a null list is stored as "null", which decodes back to null.
     */
    public static void saveActions(List<Promotion> list) {
        setString(ACTIONS, new GsonBuilder().setPrettyPrinting().create().toJson(list));
    }

    public static void saveEvents(List<Promotion> list) {
        setString(EVENTS, new GsonBuilder().setPrettyPrinting().create().toJson(list));
    }

    // Returns stored history entries whose ids are not present in the given list
    static List<HistoryModel> getLocalHistory(final List<HistoryModel> knownHistory) {
        // Every stored entry is compared against every known entry by id. For example, with stored
        // ids 1, 2, 3 and known id 2, the result holds the entries with ids 1 and 3.
        final ArrayList<HistoryModel> outList = new ArrayList<HistoryModel>();
        try {
            final Type listType = new TypeToken<ArrayList<HistoryModel>>() {}.getType();
            final ArrayList<HistoryModel> localList = new Gson().fromJson(getString(HISTORY_ORDERS), listType);

            // Nothing stored decodes to null and gives an empty result; a null knownHistory throws
            // inside the loop before anything is added and is caught, which also gives an empty
            // result.
            if (localList != null) {
                for (HistoryModel model : localList) {
                    boolean isFound = false;
                    for (HistoryModel hModel : knownHistory) {
                        if (hModel.id == model.id) {
                            isFound = true;
                        }
                    }

                    if (!isFound) {
                        outList.add(model);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outList;
    }

    public static void clearLocalHistory() {
        // The empty string makes both history readers see nothing stored: getLocalHistory() then
        // returns null, and the filtering overload returns an empty list.
        setString(HISTORY_ORDERS, "");
    }

    @SuppressWarnings("ConstantConditions")
    public static void addHistory(HistoryModel model) {
        // This initial list stays in place if decoding throws, and is otherwise replaced by the
        // decoded value, which is null when nothing is stored; the null check below covers that
        // case.
        ArrayList<HistoryModel> localList = new ArrayList<>();
        try {
            Type listType = new TypeToken<ArrayList<HistoryModel>>() {}.getType();
            localList = new Gson().fromJson(getString(HISTORY_ORDERS), listType);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (localList == null) {
            localList = new ArrayList<HistoryModel>();
        }

        boolean isFoundModel = false;
        // An entry whose id is already stored makes the call a no-op, so this method does not
        // record the same order twice; a new entry goes to the end, and the whole list is
        // rewritten.
        for (int i = 0 ; i < localList.size(); i++) {
            HistoryModel hModel = localList.get(i);
            if (hModel.id == model.id) {
                isFoundModel = true;
            }
        }

        if (isFoundModel) {
            return;
        }

        localList.add(model);
        String json = new GsonBuilder().setPrettyPrinting().create().toJson(localList);
        setString(HISTORY_ORDERS, json);
    }

    public static void clearAccount() {
        // Clearing the account also blanks the API key, so getApiKey returns "" afterwards.
        setString(ACCOUNT, "");
        setApiKey("");
    }

    public static void clearCity() {
        // 0 is also what getCityId returns when nothing was ever saved, so a cleared city reads
        // the same as one never set.
        setCity("");
        setCityId(0);
    }

    public static void setIsFavorite(String city) {
        // Toggles rather than sets. The flag is stored with the raw argument as its key, in the
        // same file as the fixed keys. getIsFavorite reads it back under String.valueOf(id), so
        // setIsFavorite("12") pairs with getIsFavorite(12).
        setBoolean(city, !getBooleanFalse(city));
    }

    public static void setBannerShown(String id) {
        // Also a toggle starting from false: a second call for the same id marks the banner as not
        // shown again.
        setBoolean(id, !getBooleanFalse(id));
    }

    public static boolean getBannerShown(String id) {
        return getBooleanFalse(id);
    }

    public static void setActionUse(String id) {
        // In multibrand builds the stored brand's id is appended to the key, so id "5" under brand
        // id 3 toggles the flag at key "53". This needs a saved brand, because getBrand returns
        // null without one and its id is read directly.
        setBoolean(id + (BuildConfig.MULTIBRAND ? getBrand().id : ""), !getBooleanFalse(id + (BuildConfig.MULTIBRAND ? getBrand().id : "")));
    }

    public static boolean getActionUse(String id) {
        // The key must be built exactly as in setActionUse, or the flag written there is not
        // found.
        return getBooleanFalse(id + (BuildConfig.MULTIBRAND ? getBrand().id : ""));
    }

    public static boolean getIsFavorite(int id) {
        return getBooleanFalse(String.valueOf(id));
    }

    public static long getRate() {
        // Returns 0 when no rate was stored.
        return getLong(RATE);
    }

    public static void setRate(long rate) {
        setLong(RATE, rate);
    }


    public static String getLastLocaleLanguage() {
        return getString(LAST_LOCALE_LANGUAGE);
    }

    public static void setLastLocaleLanguage(String lastLocaleLanguage) {
        setString(LAST_LOCALE_LANGUAGE, lastLocaleLanguage);
    }

    public static void setAgreed(boolean status) {
        // Paired with getAgreed, which reads true when nothing was stored.
        setBoolean(IS_AGREE, status);
    }

    public static void setCity(String city) {
        setString(CITY, city);
    }

    public static void setAnonymous(boolean anonymous) {
        setBoolean(ANONYMOUS, anonymous);
    }

    public static void setName(String name) {
        setString(NAME, name);
    }

    public static void setPhone(String phone) {
        setString(PHONE, phone);
    }

    public static void setBrand(Brand brand) {
        setString(BRAND, new GsonBuilder().setPrettyPrinting().create().toJson(brand));
    }

    public static void clearBrand() {
        setString(BRAND, "");
    }

    public static void setCityId(int city_id) {
        setInt(CITY_ID, city_id);
    }

    public static void setJobIdReistration(String id) {
        setString(JOB_ID_REGISTRATION, id);
    }

    public static String getJobIdReistration() {
        return getString(JOB_ID_REGISTRATION);
    }

    public static void setJobIdCardUpdate(String id) { setString(JOB_ID_CARD_UPDATE, id); }

    public static String getJobIdCardUpdate() { return getString(JOB_ID_CARD_UPDATE);  }

    public static void setJobIdUpdateGenderBirthday(String id) {setString(JOB_ID_UPDATE_GENDER_BIRTHDAY, id); }

    public static String getJobIdUpdateGenderBirthday() { return getString(JOB_ID_UPDATE_GENDER_BIRTHDAY); }

    public static void updateRegisterCardRequestModel(@NonNull RegisterCardRequestModel requestModel) {
        // Merges into any stored draft: each non-null field of the argument overwrites the stored
        // field, and null fields keep the stored value. For example, a stored draft with name "A"
        // and surname "B" updated by a request carrying only surname "C" is saved with name "A"
        // and surname "C".
        RegisterCardRequestModel storedRequestModel = getRegisterCardRequestModel();

        if (storedRequestModel != null) {
            if (requestModel.getBirthday() != null) {
                storedRequestModel.setBirthday(requestModel.getBirthday());
            }

            if (requestModel.getEmail() != null) {
                storedRequestModel.setEmail(requestModel.getEmail());
            }

            if (requestModel.getName() != null) {
                storedRequestModel.setName(requestModel.getName());
            }

            if (requestModel.getSurname() != null) {
                storedRequestModel.setSurname(requestModel.getSurname());
            }

            if (requestModel.getPhone() != null) {
                storedRequestModel.setPhone(requestModel.getPhone());
            }

            if (requestModel.getPromocode() != null) {
                storedRequestModel.setPromocode(requestModel.getPromocode());
            }

            if (requestModel.getRemarks() != null) {
                storedRequestModel.setRemarks(requestModel.getRemarks());
            }

            if (requestModel.getSex() != null) {
                storedRequestModel.setSex(requestModel.getSex());
            }

            // The merged stored object replaces the argument, so the union is saved; without a
            // stored draft the argument is saved unchanged. A field cannot be reset to null
            // through this method, while clearRegisterCardRequestModel drops the whole draft.
            requestModel = storedRequestModel;
        }

        String jsonModel = new GsonBuilder().setPrettyPrinting().create().toJson(requestModel);
        setString(REGISTER_CARD_MODEL, jsonModel);
    }

    public static void clearRegisterCardRequestModel() {
        setString(REGISTER_CARD_MODEL, "");
    }

    @Nullable
    public static RegisterCardRequestModel getRegisterCardRequestModel() {
        try {
            Gson gson = new Gson();
            return gson.fromJson(getString(REGISTER_CARD_MODEL), RegisterCardRequestModel.class);
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static void setLimit(int limit) {
        setInt(LIMIT, limit);
    }

    public static boolean getAgreed() {
        // Uses the true default, so a value that was never stored reads as agreed.
        return getBoolean(IS_AGREE);
    }

    public static String getCity() {
        return getString(CITY);
    }

    public static boolean isAnonymous() {
        // Defaults to false, unlike getAgreed and getOperator.
        return getBooleanFalse(ANONYMOUS);
    }

    public static String getOrderStart() {
        return Settings.getString(ORDER_START);
    }

    public static String getOrderEnd() {
        return Settings.getString(ORDER_END);
    }

    public static int getDeliveryTimeStart() {
        // Reads 0 when never set.
        return Settings.getInt(DELIVERY_TIME_START);
    }

    public static String getName() {
        return getString(NAME);
    }

    public static String getPhone() {
        return getString(PHONE);
    }

    public static Brand getBrand() {
        try {
            // Null when no brand is saved or after clearBrand, because the empty string decodes to
            // null.
            return new Gson().fromJson(getString(BRAND), Brand.class);
        } catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    public static int getCityId() {
        // 0 means no city has been saved, or clearCity was called.
        return getInt(CITY_ID);
    }

    public static int getLimit() {
        return getInt(LIMIT);
    }

    public static boolean getDoNotAsk() {
        return getBooleanFalse(DO_NOT_ASK);
    }

    public static void setDoNotAsk(boolean doNotAsk) {
        setBoolean(DO_NOT_ASK, doNotAsk);
    }

    public static boolean getOperator() {
        // Defaults to true when never set, through getBoolean.
        return getBoolean(OPERATOR);
    }

    public static void setOperator(boolean isOperator) {
        setBoolean(OPERATOR, isOperator);
    }

    public static void setOrderStart(String start) {
        setString(ORDER_START, start);
    }

    public static void setOrderEnd(String end) {
        setString(ORDER_END, end);
    }

    public static void setDeliveryTimeStart(int time) {
        setInt(DELIVERY_TIME_START, time);
    }

    public static boolean getDebugSleepMode() {
        // Defaults to false when never set.
        return getBooleanFalse(DEBUG_SLEEP_MODE);
    }

    public static void setDebugSleepMode(boolean sleepMode) {
        setBoolean(DEBUG_SLEEP_MODE, sleepMode);
    }


    public static String getPromocodeTitle() {
        return getString(PROMOCODE_TITLE);
    }

    public static void setPromocodeTitle(String promocodeTitle) {
        setString(PROMOCODE_TITLE, promocodeTitle);
    }

    public static String getPromocodeText() {
        return getString(PROMOCODE_TEXT);
    }

    public static void setPromocodeText(String promocodeText) {
        setString(PROMOCODE_TEXT, promocodeText);
    }

    public static String getPromocodeHelp() {
        return getString(PROMOCODE_HELP);
    }

    public static void setPromocodeHelp(String promocodeHelp) {
        setString(PROMOCODE_HELP, promocodeHelp);
    }

    public static int getPromocodeReferBonus() {
        return getInt(PROMOCODE_REFER_BONUS);
    }

    public static void setPromocodeReferBonus(int promocodeReferBonus) {
        setInt(PROMOCODE_REFER_BONUS, promocodeReferBonus);
    }

    public static int getPromocodeReferalBonus() {
        return getInt(PROMOCODE_REFERAL_BONUS);
    }

    public static void setPromocodeReferalBonus(int promocodeReferalBonus) {
        setInt(PROMOCODE_REFERAL_BONUS, promocodeReferalBonus);
    }

    // Stored as "latitude;longitude;timestamp millis"
    static void setLastLocation(Location location) {
        if (location != null) {
            // The timestamp is the save time from DateTime.now(), not the location's own fix time,
            // so the age check in getLastLocation measures time since this call. String.valueOf on
            // a double always uses a dot as the decimal separator, so the semicolons stay
            // unambiguous.
            String value = String.valueOf(location.getLatitude())
                           + ";" +
                           String.valueOf(location.getLongitude())
                           + ";" +
                           String.valueOf(DateTime.now().getMillis());

            setString(LAST_LOCATION, value);
        }
    }

    // Returns null when nothing is stored or the stored location is older than one hour
    static Location getLastLocation() {
        Location retLoc = new Location("");
        String stringLoc = getString(LAST_LOCATION);
        // For example, a value saved 61 minutes ago is past the cutoff and returns null, while one
        // saved 59 minutes ago returns a Location with the stored coordinates. A malformed stored
        // value is not caught here, so the parse or index exception reaches the caller.
        if (!TextUtils.isEmpty(stringLoc)) {
            retLoc.setLatitude(Double.parseDouble(stringLoc.split(";")[0]));
            retLoc.setLongitude(Double.parseDouble(stringLoc.split(";")[1]));

            DateTime time = new DateTime(Long.parseLong(stringLoc.split(";")[2]));
            if (time.isBefore(DateTime.now().minusHours(1))) {
                retLoc = null;
            }
        } else {
            retLoc = null;
        }

        return retLoc;
    }

    private static void setString(String key, String value) {
        // Each helper resolves the application context anew, so all accessors depend on
        // MainApplication_.getInstance() being available when they are called.
        final Context context = MainApplication_.getInstance().getApplicationContext();
        final SharedPreferences sp = context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the value is persisted;
        // its boolean result is not checked.
        editor.commit();
    }

    private static void setInt(String key, int value) {
        final Context context = MainApplication_.getInstance().getApplicationContext();
        final SharedPreferences sp = context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    private static void setBoolean(String key, boolean value) {
        final Context context = MainApplication_.getInstance().getApplicationContext();
        final SharedPreferences sp = context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    private static String getString(String key) {
        final Context context = MainApplication_.getInstance().getApplicationContext();
        final SharedPreferences sp = context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        // "" is the absent-value default that every string and JSON getter builds on: plain
        // strings read "", and the JSON getters decode it to null.
        return sp.getString(key, "");
    }

    private static int getInt(String key) {
        final Context context = MainApplication_.getInstance().getApplicationContext();
        final SharedPreferences sp = context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        // Absent ints read 0.
        return sp.getInt(key, 0);
    }

    private static boolean getBoolean(String key) {
        final Context context = MainApplication_.getInstance().getApplicationContext();
        final SharedPreferences sp = context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        // Absent booleans read true here. getBooleanFalse is the same lookup with false, and each
        // key's getter uses one or the other, which fixes what a value that was never stored
        // means.
        return sp.getBoolean(key, true);
    }

    private static boolean getBooleanFalse(String key) {
        final Context context = MainApplication_.getInstance().getApplicationContext();
        final SharedPreferences sp = context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    private static void setLong(String key, long value) {
        final Context context = MainApplication_.getInstance().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    private static long getLong(String key) {
        final Context context = MainApplication_.getInstance().getApplicationContext();
        SharedPreferences sp = context.getSharedPreferences(KEY_STORE_NAME, Context.MODE_PRIVATE);
        // Absent longs read 0.
        return sp.getLong(key, 0);
    }
}
