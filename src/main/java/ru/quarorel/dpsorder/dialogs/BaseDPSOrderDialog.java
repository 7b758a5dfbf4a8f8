package ru.quarorel.dpsorder.dialogs;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsProductWhere;

/**
 * Base dialog with Google Analytics helpers. The tracker, transaction id and random user id are
 * static, so every dialog in the process shares them.
 */
public class BaseDPSOrderDialog extends DialogFragment {

    public static final String ANDROID = "android";
    public static final String GLOBAL_TAG = "DPSO";
    /** Интервал отправки данных */
    private static final int DISPATCH_PERIOD = 1;
    /**
     * volatile is required for the double-checked locking in getTracker.
     */
    private static volatile Tracker mTracker;
    private static volatile String transactionID;

    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    private static volatile String uniqueID = null;

    /**
     * Получить Tracker GA, с учетом всех настроек
     *
     * @return <code>Tracker</code>
     */
    private Tracker getTracker() {
        // Double-checked locking creates the tracker once. Hits are sent every DISPATCH_PERIOD
        // seconds and advertising id collection is on. The first call needs the dialog attached,
        // because it reads getActivity().
        if (mTracker == null) {
            // Получить экземпляр
            synchronized(BaseDPSOrderDialog.class) {
                if (mTracker == null) {
                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(getActivity().getApplicationContext());
                    analytics.setLocalDispatchPeriod(DISPATCH_PERIOD);
                    analytics.enableAdvertisingIdCollection(true);
                    mTracker = analytics.newTracker("GA_TRACKER_ID");
                    mTracker.enableAdvertisingIdCollection(true);
                }
            }
        }
        // Получить идентификатор транзакции
        if (transactionID == null) {
            // Any hit creates a transaction id if none exists, so the first hit after
            // resetTransactionId starts a new transaction. trackPurchase calls getTracker before
            // it reads transactionID, so a purchase right after a reset carries a new id.
            synchronized(BaseDPSOrderDialog.class) {
                if (transactionID == null) {
                    transactionID = getTransactionID();
                }
            }
        }
        return mTracker;
    }

    /** Получить уникальный идентификатор транзакции */
    private String getTransactionID() {
        // The id is hex millis, then the decimal hash of a random UUID, then the package-name
        // hash. For example, millis 1700000000000 gives a prefix of 18bcfe56800. Hashes can be
        // negative, so a '-' may appear inside the id.
        StringBuilder sb = new StringBuilder();
        sb.append(Long.toHexString(Calendar.getInstance().getTimeInMillis()));
        sb.append(UUID.randomUUID().toString().hashCode());
        try {
            // If the dialog is detached, the resulting exception is caught and the hash of its
            // text stands in, so an id is still returned.
            sb.append(getActivity().getApplicationContext().getPackageName().hashCode());
        } catch (Exception e) {
            sb.append(e.toString().hashCode());
            Logger.w("GA", "ERROR", e);
        }
        return sb.toString();
    }

    /** Сбросить идентификатор транзакции */
    synchronized private static void resetTransactionId() {
        transactionID = null;
    }

    /**
     * Замеры длительности процесса
     *
     * @param category - категория времени
     * @param value - время
     */
    public void trackTime(AnalyticsEventCategory category, long value) {
        getTracker().send(new HitBuilders.TimingBuilder()
                .setCategory(category.toString())
                .setValue(value)
                .build());
        // Sends queued hits right away instead of waiting for the dispatch period. The dialog must
        // be attached.
        GoogleAnalytics.getInstance(getActivity().getApplicationContext()).dispatchLocalHits();
    }

    /**
     * По всем действиям пользователя
     *
     * @param category - категория события
     * @param action - действие
     */
    public void trackEvent(AnalyticsEventCategory category, AnalyticsEvents action) {
        trackEvent(category, action, ANDROID);
    }

    /**
     * По всем действиям пользователя
     *
     * @param category - категория события
     * @param action - действие
     */
    public void trackEvent(AnalyticsEventCategory category, AnalyticsEvents action, String label) {
        getTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category.toString())
                .setAction(action.toString())
                .setLabel(label)
                .build());
    }

    /**
     * Просмотр товара, отображение в списке
     *
     * @param product - продукт
     * @param where - Откуда показан в списке
     */
    public void trackProductView(Product product, AnalyticsProductWhere where) {
        trackProductView(product, where.toString());
    }

    /**
     * Просмотр товара, отображение в списке
     *
     * @param product - продукт
     * @param where - откуда показан в списке
     * @param position - позиция в списке
     */
    public void trackProductView(Product product, AnalyticsProductWhere where, int position) {
        trackProductView(product, where.toString(), position);
    }

    /**
     * Просмотр товара, отображение в списке
     *
     * @param product - продукт
     * @param productActionListString - Откуда показан в списке
     */
    public void trackProductView(Product product, String productActionListString) {
        trackProductView(product, productActionListString, -1);
    }

    /**
     * Просмотр товара, отображение в списке
     *
     * @param product - продукт
     * @param productActionListString - Откуда показан в списке
     * @param position - позиция в списке
     */
    public void trackProductView(Product product, String productActionListString, int position) {
        // -1 means no position. Any value of 0 or more is written into the caller's Product and
        // stays on it for later hits.
        if (position > -1) {
            product.setPosition(position);
        }
        getTracker().send(new HitBuilders.ScreenViewBuilder()
                .addImpression(product, productActionListString)
                .build());
    }

    /**
     * Просмотр товара
     *
     * @param product - продукт
     */
    public void trackProductClick(Product product) {
        trackProductClick(product, AnalyticsProductWhere.GLOBAL_MENU);
    }

    /**
     * Просмотр товара, перейти на товар
     *
     * @param product - продукт
     * @param where - <code>AnalyticsProductWhere</code> откуда показан в списке
     */
    public void trackProductClick(Product product, AnalyticsProductWhere where) {
        trackProductClick(product, where, -1);
    }

    /**
     * Просмотр товара, перейти на товар
     *
     * @param product - продукт
     * @param where - <code>AnalyticsProductWhere</code> откуда показан в списке
     * @param position - позиция в списке
     */
    public void trackProductClick(Product product, AnalyticsProductWhere where, int position) {
        // Click and detail views go out as screen-view hits carrying a product action. Cart
        // changes go out as ORDER_FLOW events labelled "android".
        ProductAction productAction = new ProductAction(ProductAction.ACTION_CLICK);
        productAction.setProductActionList(where.toString());
        if (position > -1) {
            product.setPosition(position);
        }
        getTracker().send(new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction)
                .build());
    }

    /**
     * Просмотр детальной страницы товара
     *
     * @param product - продукт
     */
    public void trackProductDetails(Product product) {
        trackProductDetails(product, AnalyticsProductWhere.GLOBAL_MENU);
    }

    /**
     * Просмотр детальной страницы товара
     *
     * @param product - продукт
     * @param where - откуда показан в списке
     */
    public void trackProductDetails(Product product, AnalyticsProductWhere where) {
        ProductAction productAction = new ProductAction(ProductAction.ACTION_DETAIL);
        productAction.setProductActionList(where.toString());
        getTracker().send(new HitBuilders.ScreenViewBuilder()
                .addProduct(product)
                .setProductAction(productAction)
                .build());
    }

    /**
     * Добавление продукта в корзину
     *
     * @param product - продукт
     */
    public void trackAddToCart(Product product) {
        trackAddToCart(product, AnalyticsProductWhere.GLOBAL_MENU);
    }

    /**
     * Добавление продукта в корзину
     *
     * @param product - продукт
     * @param where - откуда показан в списке
     */
    public void trackAddToCart(Product product, AnalyticsProductWhere where) {
        ProductAction productAction = new ProductAction(ProductAction.ACTION_ADD);
        productAction.setProductActionList(where.toString());
        getTracker().send(new HitBuilders.EventBuilder()
                .addProduct(product)
                .setProductAction(productAction)
                .setCategory(AnalyticsEventCategory.ORDER_FLOW.toString())
                .setAction(AnalyticsEvents.ADD_TO_CART.toString())
                .setLabel(ANDROID)
                .build());
    }

    /**
     * Удаление из корзины
     *
     * @param product - продукт
     */
    public void trackRemoveFromCart(Product product) {
        trackRemoveFromCart(product, AnalyticsProductWhere.GLOBAL_MENU);
    }

    /**
     * Удаление из корзины
     *
     * @param product - продукт
     * @param where - откуда показан в списке
     */
    public void trackRemoveFromCart(Product product, AnalyticsProductWhere where) {
        ProductAction productAction = new ProductAction(ProductAction.ACTION_REMOVE);
        productAction.setProductActionList(where.toString());
        getTracker().send(new HitBuilders.EventBuilder()
                .addProduct(product)
                .setProductAction(productAction)
                .setCategory(AnalyticsEventCategory.ORDER_FLOW.toString())
                .setAction(AnalyticsEvents.REMOVE_FROM_CART.toString())
                .setLabel(ANDROID)
                .build());
    }

    /**
     * Оформление покупки
     *
     * @param revenue - сумма транзакции
     */
    public void trackPurchase(double revenue) {
        trackPurchase(revenue, -1, null);
    }

    /**
     * Оформление покупки
     *
     * @param revenue - сумма транзакции
     * @param coupon - промо-код
     */
    public void trackPurchase(double revenue, String coupon) {
        trackPurchase(revenue, -1, coupon);
    }

    /**
     * Оформление покупки
     *
     * @param revenue - сумма транзакции
     * @param shipping - сумма доставки
     */
    public void trackPurchase(double revenue, double shipping) {
        trackPurchase(revenue, shipping, null);
    }

    /**
     * Оформление покупки
     *
     * @param revenue - сумма транзакции
     * @param shipping - сумма доставки
     * @param coupon - промокод
     */
    public void trackPurchase(double revenue, double shipping, String coupon) {
        Tracker tracker = getTracker();
        ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(transactionID) // Транзакционный идентификатор
                .setTransactionAffiliation(getString(R.string.app_name)) // Где получена поставка
                .setTransactionRevenue(revenue);
        // Сумма доставки
        if (shipping > 0) {
            productAction.setTransactionShipping(shipping);
        }
        // Промо-код, если есть
        if (coupon != null) {
            productAction.setTransactionCouponCode(coupon);
        }
        // Добавить к действия
        HitBuilders.EventBuilder hb = new HitBuilders.EventBuilder()
                .setProductAction(productAction)
                .setCategory(AnalyticsEventCategory.ORDER_FLOW.toString())
                .setAction(AnalyticsEvents.ORDER_SEND.toString())
                .setLabel(ANDROID);
        // Добавить к событию продукты
        List<MenuItemOptions> items = BasketModel.getInstance().getProducts();
        for (MenuItemOptions moi : items) {
            hb.addProduct(moi.getProduct());
        }
        tracker.send(hb.build());
        // Cleared after sending so the next tracker access generates a new transaction id.
        resetTransactionId();
    }

    /**
     * Покупка отменена
     */
    public void trackPurchaseCancel() {
        // Удаление продуктов из корзины
        List<MenuItemOptions> items = BasketModel.getInstance().getProducts();
        // Sends one remove hit per basket item, with GLOBAL_MENU as the list. The basket itself is
        // left unchanged here.
        for (MenuItemOptions moi : items) {
            trackRemoveFromCart(moi.getProduct());
        }
        resetTransactionId();
    }

    /**
     * Ошибка получения/чтения данных
     *
     * @param error - ошибка
     */
    public void trackError(AnalyticsEvents error) {
        trackError(error.toString());
    }

    /**
     * Ошибка получения/чтения данных
     *
     * @param error - ошибка
     */
    public void trackError(String error) {
        getTracker().send(
                new HitBuilders.ExceptionBuilder()
                        .setDescription(error)
                        .build()
        );
    }

    /**
     * Посещение новой страницы
     *
     * @param page - <code>AnalyticsPages</code> страница
     */
    public void trackPage(AnalyticsPages page) {
        // The screen name stays on the tracker and applies to every later hit until it is set
        // again.
        getTracker().setScreenName(page.toString());
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Узнаем, что пользователь зашел под своей учтеной записью
     *
     * @param uid - уникальный идентификатор клиента
     */
    public void userLoggedIn(String uid) {
        // "&uid" stays on the tracker, so every later hit carries this user id.
        getTracker().set("&uid", uid);
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.USER_LOGGED_IN);
    }

    /**
     * Узнаем, что пользователь зашел под своей учтеной записью.
     * Используется СЛУЧАЙНЫЙ уникальный идентификатор
     */
    public void randomUserLoggedIn() {
        try {
            // If the id cannot be read, the failure is only logged and the login event is still
            // sent.
            getTracker().set("&uid", getUniqueID(getActivity()));
        } catch (Exception e) {
            Logger.w("GA", "ERROR", e);
        }
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.USER_LOGGED_IN);
    }

    /** Пользователь деавторизовался, идентификатор пользователя заменяется случайным */
    public void userLogOut() {
        try {
            // Logout reuses the same persisted random id as randomUserLoggedIn rather than
            // generating a new one.
            getTracker().set("&uid", getUniqueID(getActivity()));
        } catch (Exception e) {
            Logger.w("GA", "ERROR", e);
        }
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.USER_LOGGED_OUT);
    }

    /**
     * Получить уникальный ID,
     * который генерируется при первом обращении.
     *
     * @param context - контекст
     * @return случайный уникальный идентификатор
     */
    synchronized public static String getUniqueID(Context context) {
        // The id is read once into the static cache. Both the preferences file and the key are
        // named PREF_UNIQUE_ID. apply() writes in the background while the cached value is
        // returned, so the id stays the same for the process and across restarts.
        if (uniqueID == null) {
            SharedPreferences sharedPrefeerence = context.getSharedPreferences(
                    PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = sharedPrefeerence.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = sharedPrefeerence.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.apply();
            }
        }
        return uniqueID;
    }
}
