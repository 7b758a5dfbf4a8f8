/*
 * Sends Google Analytics hits (events, timings, ecommerce impressions, clicks, detail views, cart
 * changes, purchases, exceptions and screen views) from any activity that extends this class.
 * Every hit goes through getTracker, which lazily builds one static Tracker that all instances
 * share and, when none is pending, also creates a transaction id. trackPurchase attaches that id
 * and every basket product to its hit and then clears the id, so the next getTracker call makes a
 * fresh one; trackPurchaseCancel also clears it. getUniqueID keeps a random per-install id in
 * SharedPreferences and serves as the user id for anonymous sessions and logout. prepareBasketItem
 * hands the toolbar basket views to BasketModel.
 */
package ru.quarorel.dpsorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsProductWhere;

public class BaseDPSOrderActivity extends AppCompatActivity {
    public static final String GLOBAL_TAG = "DPSO";
    private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";

    public static final String ANDROID = "android";

    /**
     * Passed to setLocalDispatchPeriod, which takes seconds, so queued hits are sent about once a
     * second.
     */
    private static final int DISPATCH_PERIOD = 1;

    /**
     * The three fields are static, so every activity shares them, and volatile, so the
     * double-checked locking in getTracker sees fully published values.
     */
    private static volatile Tracker mTracker = null;
    private static volatile String uniqueID = null;
    /**
     * Null means the next getTracker call creates a new id. It is cleared by resetTransactionId
     * after a purchase or a cancel.
     */
    private static volatile String transactionID = null;

    /**
     * The two checks are separate on purpose: the id check runs even when the tracker already
     * exists, which is how a new transaction id appears after a reset.
     */
    private Tracker getTracker() {

        if (mTracker == null) {
            synchronized (BaseDPSOrderActivity.class) {
                if (mTracker == null) {
                    GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
                    analytics.setLocalDispatchPeriod(DISPATCH_PERIOD);
                    analytics.enableAdvertisingIdCollection(true);
                    mTracker = analytics.newTracker(BuildConfig.ANALYTICS_ID);
                    mTracker.enableAdvertisingIdCollection(true);
                }
            }
        }
        if (transactionID == null) {
            synchronized (BaseDPSOrderActivity.class) {
                if (transactionID == null) {
                    transactionID = getTransactionID();
                }
            }
        }
        return mTracker;
    }

    /**
     * The id joins three parts with no separator: the current time in hex, the decimal hash of a
     * random UUID string, and the hash of the package name. For example, 255 ms and a hash of -7
     * start the id as "ff-7". Hashes can be negative, so a '-' can appear inside the id.
     */
    private String getTransactionID() {
        StringBuilder transactionId = new StringBuilder();

        long now = Calendar.getInstance().getTimeInMillis();
        transactionId.append(Long.toHexString(now));
        transactionId.append(UUID.randomUUID().toString().hashCode());

        try {
            // If reading the package name throws, the hash of the exception text fills this slot,
            // so the id still has three parts.
            transactionId.append(getApplicationContext().getPackageName().hashCode());
        } catch (Exception exception) {
            transactionId.append(exception.toString().hashCode());
            Logger.w("GA", "ERROR", exception);
        }

        return transactionId.toString();
    }

    /**
     * Uses the same class monitor as the blocks in getTracker, so a reset cannot interleave with
     * the creation of an id.
     */
    private static synchronized void resetTransactionId() { transactionID = null; }

    public void trackTime(AnalyticsEventCategory category, long time) {

        Tracker tracker = getTracker();
        HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder();
        builder.setCategory(category.toString());
        builder.setValue(time);
        tracker.send(builder.build());

        // Forces queued hits out at once instead of waiting for the dispatch period. Only timing
        // hits do this.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
        analytics.dispatchLocalHits();
    }

    public void trackEvent(AnalyticsEventCategory category, AnalyticsEvents event) {
        trackEvent(category, event, ANDROID);
    }

    public void trackEvent(AnalyticsEventCategory category, AnalyticsEvents event, String label) {

        Tracker tracker = getTracker();
        HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder().setCategory(category.toString()).setAction(event.toString()).setLabel(label);

        tracker.send(eventBuilder.build());
    }

    public void trackProductView(Product product, AnalyticsProductWhere where) {
        trackProductView(product, where.toString());
    }

    public void trackProductView(Product product, AnalyticsProductWhere where, int position) {
        trackProductView(product, where.toString(), position);
    }

    public void trackProductView(Product product, String where) {
        trackProductView(product, where, -1);
    }

    /**
     * A position of -1 leaves the product's own position alone. Any value from 0 up is written
     * into the caller's Product object before the impression is sent.
     */
    public void trackProductView(Product product, String where, int position) {

        if (position > -1) product.setPosition(position);

        Tracker tracker = getTracker();
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addImpression(product, where);

        tracker.send(builder.build());
    }

    public void trackProductClick(Product product) {
        trackProductClick(product, AnalyticsProductWhere.GLOBAL_MENU);
    }

    public void trackProductClick(Product product, AnalyticsProductWhere where) {
        trackProductClick(product, where, -1);
    }

    /**
     * Follows the same position rule as trackProductView. The list name in where is carried on the
     * click action.
     */
    public void trackProductClick(Product product, AnalyticsProductWhere where, int position) {

        ProductAction action = new ProductAction(ProductAction.ACTION_CLICK);
        action.setProductActionList(where.toString());

        if (position > -1) product.setPosition(position);

        Tracker tracker = getTracker();
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(product).setProductAction(action);

        tracker.send(builder.build());
    }

    public void trackProductDetails(Product product) {
        trackProductDetails(product, AnalyticsProductWhere.GLOBAL_MENU);
    }

    public void trackProductDetails(Product product, AnalyticsProductWhere where) {

        ProductAction action = new ProductAction(ProductAction.ACTION_DETAIL);
        action.setProductActionList(where.toString());

        Tracker tracker= getTracker();
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder().addProduct(product).setProductAction(action);

        tracker.send(builder.build());

    }

    public void trackAddToCart(Product product) {
        trackAddToCart(product, AnalyticsProductWhere.GLOBAL_MENU);
    }

    /**
     * Sent as an ORDER_FLOW / ADD_TO_CART event hit that also carries the ecommerce add action, so
     * it counts both as an event and as a cart change.
     */
    public void trackAddToCart(Product product, AnalyticsProductWhere where) {
        ProductAction action = new ProductAction(ProductAction.ACTION_ADD);
        action.setProductActionList(where.toString());

        Tracker tracker= getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .addProduct(product)
                .setProductAction(action)
                .setCategory(AnalyticsEventCategory.ORDER_FLOW.toString())
                .setAction(AnalyticsEvents.ADD_TO_CART.toString())
                .setLabel(ANDROID);

        tracker.send(builder.build());
    }

    public void trackRemoveFromCart(Product product) {
        trackRemoveFromCart(product, AnalyticsProductWhere.GLOBAL_MENU);
    }

    public void trackRemoveFromCart(Product product, AnalyticsProductWhere where) {

        ProductAction action = new ProductAction(ProductAction.ACTION_REMOVE);
        action.setProductActionList(where.toString());

        Tracker tracker= getTracker();
        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .addProduct(product)
                .setProductAction(action)
                .setCategory(AnalyticsEventCategory.ORDER_FLOW.toString())
                .setAction(AnalyticsEvents.REMOVE_FROM_CART.toString())
                .setLabel(ANDROID);

        tracker.send(builder.build());
    }

    public void trackPurchase(double revenue) {
        trackPurchase(revenue, -1);
    }

    public void trackPurchase(double revenue, String coupon) {
        trackPurchase(revenue, -1, coupon);
    }

    public void trackPurchase(double revenue, double shipping) {
        trackPurchase(revenue, shipping, null);
    }

    /**
     * Shipping is added only when it is above 0, so the -1 from the shorter overloads means no
     * shipping. The coupon is added only when it is not null.
     */
    public void trackPurchase(double revenue, double shipping, String coupon) {

        // Taken first: after a reset the tracker creates the transaction id that the hit carries.
        Tracker tracker = getTracker();
        ProductAction action = new ProductAction(ProductAction.ACTION_PURCHASE)
                .setTransactionId(transactionID)
                .setTransactionAffiliation(getString(R.string.app_name))
                .setTransactionRevenue(revenue);

        if (shipping > 0) {
            action.setTransactionShipping(shipping);
        }

        if (coupon != null) {
            action.setTransactionCouponCode(coupon);
        }

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                .setProductAction(action)
                .setCategory(AnalyticsEventCategory.ORDER_FLOW.toString())
                .setAction(AnalyticsEvents.ORDER_SEND.toString())
                .setLabel(ANDROID);


        // Every basket product is attached to the same hit. An empty basket still sends the
        // purchase, just without products.
        List<MenuItemOptions> products = BasketModel.getInstance().getProducts();

        for (MenuItemOptions productOption : products) {
            builder.addProduct(productOption.getProduct());
        }

        tracker.send(builder.build());
        // Runs after the send, so the hit keeps the old id and the next purchase gets a new one.
        resetTransactionId();
    }

    /**
     * Sends one remove hit per basket product, each under GLOBAL_MENU, and drops the pending
     * transaction id.
     */
    public void trackPurchaseCancel() {

        List<MenuItemOptions> products = BasketModel.getInstance().getProducts();
        for (MenuItemOptions productOption : products) {
            trackRemoveFromCart(productOption.getProduct());
        }
        resetTransactionId();
    }

    public void trackError(AnalyticsEvents error) {
        trackError(error.toString());
    }

    public void trackError(String error) {
        Tracker tracker = getTracker();

        HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder().setDescription(error);
        tracker.send(builder.build());
    }

    /**
     * The screen name is stored on the shared tracker, so later hits from any activity carry it
     * until another page is tracked.
     */
    public void trackPage(AnalyticsPages page) {
        getTracker().setScreenName(page.toString());
        getTracker().send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * "&uid" stays set on the shared tracker, so every later hit carries this id.
     */
    public void userLoggedIn(String id) {
        getTracker().set("&uid", id);
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.USER_LOGGED_IN);
    }

    public void randomUserLoggedIn() {
        getTracker().set("&uid", getUniqueID(this));
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.USER_LOGGED_IN);
    }

    /**
     * Logout does not clear the user id. It switches to the per-install id instead.
     */
    public void userLogOut() {
        getTracker().set("&uid", getUniqueID(this));
        trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.USER_LOGGED_OUT);
    }

    /**
     * Looks first in the memory cache, then in a preferences file whose name and key are both
     * PREF_UNIQUE_ID. If neither has a value, it makes a UUID and saves it with apply, which
     * writes in the background while the cached value is returned at once.
     */
    public synchronized static String getUniqueID(Context context) {
        if (uniqueID == null) {
            SharedPreferences prefs = context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
            uniqueID = prefs.getString(PREF_UNIQUE_ID, null);
            if (uniqueID == null) {
                uniqueID = UUID.randomUUID().toString();
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(PREF_UNIQUE_ID, uniqueID);
                editor.apply();
            }
        }
        return uniqueID;
    }

    /**
     * The basket item of R.menu.main shows BasketModel's sum; a tap on it opens the basket.
     */
    protected void prepareBasketItem(Menu menu) {
        // The menu must contain R.id.card, and its action view must hold R.id.card_menu; otherwise
        // card or the view lookup is null.
        MenuItem card = menu.findItem(R.id.card);
        TextView sum = card.getActionView().findViewById(R.id.card_menu);
        sum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityBasket_.intent(BaseDPSOrderActivity.this).start();
            }
        });
        // BasketModel keeps these views so it can update them itself. refreshTexts shows the
        // current sum right away.
        BasketModel.getInstance().addBasketText(sum);
        BasketModel.getInstance().addBasketMenu(card);
        BasketModel.getInstance().refreshTexts();
    }
}
