/*
 * Keeps one shared shopping basket for the app: a list of product entries, an optional promotion,
 * and the customer's comment, phone, name and cutlery fields. Every change goes through add,
 * remove or a setter, then refreshTexts. refreshTexts writes the new total into every registered
 * TextView and shows or hides every registered MenuItem. It also drops the promotion when the
 * non-promo total falls under the promotion's first condition. A promotion's dish is stored as an
 * ordinary entry whose id is the option id times 1000, with is_action set and the promo price. The
 * basket can be turned into a JSON order array, into a HistoryModel snapshot, or refilled from a
 * past HistoryModel.
 */
package ru.quarorel.dpsorder.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;

import ru.quarorel.dpsorder.BaseDPSOrderActivity;
import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.MainApplication_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.HistoryItem;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.server.model.OrderBasket;
import ru.quarorel.dpsorder.server.model.Promotion;
import ru.quarorel.dpsorder.utils.Logger;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsProductWhere;

/**
 * Shared basket reached through getInstance; views register with addBasketText and addBasketMenu
 * so later changes update them.
 */
public class BasketModel {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static BasketModel mInstance = null;
    /**
     * Views filled with the formatted basket total, or an empty string when the total is "0", on
     * each refresh.
     */
    private ArrayList<TextView> texts = new ArrayList<>();
    /**
     * Menu items shown only while getSum is not "0".
     */
    private ArrayList<MenuItem> menus = new ArrayList<>();
    /**
     * Active promotion. While it is set, its dish sits in products with id times 1000 and
     * is_action true.
     */
    private Promotion promotion = null;
    /**
     * Basket entries. Entries with equal getCurrentID are merged by add on insert and by
     * findDuplicates on read.
     */
    private List<MenuItemOptions> products = new ArrayList<>();

    /**
     * Customer fields sent with the order; clearBasket resets all of them together with currentId.
     */
    public String userComment = "";
    public String userPhone  = "";
    public String userName  = "";
    public String userCutlery = "";

    public String currentId = "";

    public Promotion getPromotion() {
        return promotion;
    }

    /**
     * Only drops the reference; the promo entry stays in products.
     */
    public void deletePromotion() {
        promotion = null;
    }

    /**
     * Position -1 makes the three-argument form pick the first promo dish and show its
     * confirmation dialogs.
     */
    public void setPromotion(Promotion promotion, final Context context) {
        setPromotion(promotion, context, -1);
    }

    /**
     * Three cases. Picking the active promotion again swaps its dish, or turns the promotion off
     * if the same dish is picked. Picking another promotion while one is active waits for the user
     * to confirm. Otherwise the new promotion and its dish are added. basketItemAdd runs in every
     * case.
     */
    public void setPromotion(Promotion newPromotion, final Context context, final int position) {
        Promotion promotion = newPromotion;

        if (promotion != null && promotion.promo_dishes != null) {
            // The dish is set on the clone, not on newPromotion.
            promotion = promotion.clone();
            if (position == -1) {
                promotion.dish = promotion.promo_dishes.get(0);
            } else {
                promotion.dish = promotion.promo_dishes.get(position);
            }
        }

        // The active promotion was picked again: its current dish entry goes out, then a different
        // dish replaces it. The same dish leaves the promotion cleared, so tapping one dish twice
        // toggles it off.
        if (this.promotion != null && promotion != null && this.promotion.id == promotion.id) {
            MenuCategoryItem category = RequestManager.getInstance().getMenuCategory(this.promotion.dish.item);
            if (category != null) {
                MenuItemOptions item = category.getOption(this.promotion.dish.item_option);
                // Promo entries are keyed by the option id times 1000, so option 7 is looked up as
                // 7000. Every lookup of the promo entry repeats this multiplication.
                item.id *= 1000;
                remove(item);
                // The removal notice appears only when no explicit dish position was given.
                if (context != null && position == -1) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(null);
                    builder.setMessage(R.string.action_remove);
                    builder.setCancelable(false);
                    builder.setPositiveButton(android.R.string.ok, null);
                    AlertDialog alert = builder.create();
                    alert.show();
                }
                if (this.promotion.dish.id != promotion.dish.id) {
                    this.promotion = promotion;
                    this.promotion.position = position;
                    category = RequestManager.getInstance().getMenuCategory(promotion.dish.item);
                    if (category != null) {
                        item = category.getOption(promotion.dish.item_option);
                        item.id *= 1000;
                        // The entry carries the promotion's price instead of the menu price, and
                        // is_action keeps it out of getSumDoubleWithoutAction.
                        item.price_kop = this.promotion.dish.promo_price;
                        item.is_action = true;
                        add(item);
                    }
                } else {
                    this.promotion = null;
                }
            }
        } else if (promotion != null && this.promotion != null) {
            if (context != null) {
                // The listener reads finalPromo when clicked, because the local promotion variable
                // is not final.
                final Promotion finalPromo = promotion;
                Utils.showPromoAdd(context, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(null);
                        builder.setMessage(R.string.action_change);
                        builder.setCancelable(false);
                        builder.setPositiveButton(android.R.string.ok, null);
                        AlertDialog alert = builder.create();
                        alert.show();
                        // BasketModel.this.promotion is read at click time, so the dish removed is
                        // whatever promotion is active then.
                        MenuCategoryItem category = RequestManager.getInstance().getMenuCategory(BasketModel.this.promotion.dish.item);
                        if (category != null) {
                            MenuItemOptions item = category.getOption(BasketModel.this.promotion.dish.item_option);
                            item.id *= 1000;
                            BasketModel.this.remove(item);
                            BasketModel.this.promotion = finalPromo;
                            BasketModel.this.promotion.position = position;
                            category = RequestManager.getInstance().getMenuCategory(finalPromo.dish.item);
                            if (category != null) {
                                item = category.getOption(finalPromo.dish.item_option);
                                item.id *= 1000;
                                item.price_kop = BasketModel.this.promotion.dish.promo_price;
                                item.is_action = true;
                                BasketModel.this.add(item);
                            }
                        }
                    }
                });
            }
        } else {
            // Reached when there is no active promotion, or when newPromotion is null; a null
            // simply clears the reference.
            if (position == -1) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(null);
                builder.setMessage(R.string.action_add);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, null);
                AlertDialog alert = builder.create();
                alert.show();
            }

            this.promotion = promotion;

            if (this.promotion != null) {
                this.promotion.position = position;
            }

            // With a null promotion no category is looked up and nothing is added.
            MenuCategoryItem category = this.promotion != null ? RequestManager.getInstance().getMenuCategory(this.promotion.dish.item) : null;
            if (category != null) {
                MenuItemOptions item = category.getOption(this.promotion.dish.item_option);
                item.id *= 1000;
                item.price_kop = this.promotion.dish.promo_price;
                item.is_action = true;
                add(item);
            }
        }

        // Runs even when the change is still waiting on the confirmation dialog.
        Utils.basketItemAdd();
    }

    /**
     * Lazy singleton: the first caller creates the basket that all later callers share.
     */
    public static BasketModel getInstance() {
        if (mInstance == null) {
            mInstance = new BasketModel();
        }
        return mInstance;
    }

    /**
     * Duplicates are merged first, so callers see one entry per getCurrentID. The returned list is
     * the live field, not a copy.
     */
    public List<MenuItemOptions> getProducts() {
        findDuplicates();
        return products;
    }

    /**
     * Adds count units and reports the addition through the activity's trackAddToCart as a
     * global-menu addition.
     */
    public void add(MenuItemOptions product, BaseDPSOrderActivity activity, int count) {
        add(product, false, activity, count);
    }

    /**
     * Adds one unit with no analytics tracking.
     */
    public void add(MenuItemOptions product) {
        add(product, false, null, 1);
    }

    /**
     * Works on a copy of product, so later edits to the caller's object don't reach the basket. An
     * entry with the same getCurrentID gets count more units only if the result stays below 99.
     * For example, existing 95 plus 3 becomes 98, but existing 96 plus 3 is refused.
     */
    private void add(MenuItemOptions product, boolean fromHistory, BaseDPSOrderActivity activity, int count) {
        MenuItemOptions newOption = new MenuItemOptions(product);
        for (int x = 0; x < products.size(); x++) {
            if (newOption.getCurrentID().equals(products.get(x).getCurrentID())) {
                if (products.get(x).count < 99 - count) {
                    products.get(x).count = products.get(x).count + count;
                    if (activity != null) {
                        // The merge path always reports quantity 1, whatever count was added.
                        activity.trackAddToCart(newOption.getProduct().setQuantity(1),
                                fromHistory ? AnalyticsProductWhere.HISTORY_MENU : AnalyticsProductWhere.GLOBAL_MENU);
                    }
                }
                // The refresh happens even when the 99 limit refused the addition.
                refreshTexts(Techniques.SlideInUp);

                return;
            }
        }
        // A new entry takes count as given; the 99 limit applies only when merging.
        newOption.count = count;
        products.add(newOption);
        if (activity != null) {
            activity.trackAddToCart(newOption.getProduct(),
                    fromHistory ? AnalyticsProductWhere.HISTORY_MENU : AnalyticsProductWhere.GLOBAL_MENU);
        }
        refreshTexts(Techniques.SlideInUp);
    }

    /**
     * Rebuilds products keeping the first entry of each getCurrentID and adding later counts into
     * it. For example, [A×2, B×1, A×3] becomes [A×5, B×1]. The first entry's count is changed in
     * place, and merged totals are not held to the 99 limit.
     */
    private void findDuplicates() {
        List<MenuItemOptions> tmp = new ArrayList<>();
        for (MenuItemOptions product : products) {
            if (tmp.isEmpty()) {
                tmp.add(product);
                continue;
            }
            boolean addToList = true;
            for(MenuItemOptions options : tmp) {
                if(options.getCurrentID().equals(product.getCurrentID())) {
                    options.count += product.count;
                    addToList = false;
                    break;
                }
            }
            if(addToList) {
                tmp.add(product);
            }
        }
        products = tmp;
    }

    /**
     * Removes one unit of the product. categoryCount is the total of every entry in the parent
     * category, whatever its variant. When categoryCount is at or below min_order, all entries of
     * that category go. For example, with min_order 2 and 2 units in the basket, one removal
     * empties the category.
     */
    public void remove(MenuItemOptions product) {
        // tmp copies the list, not the entries, so the count decrement below changes the shared
        // entry objects.
        MenuItemOptions newOption = new MenuItemOptions(product);
        boolean removeSub = false;
        List<MenuItemOptions> tmp = new ArrayList<>(products);
        MenuCategoryItem parent = RequestManager.getInstance().getMenuCategory(product.parent_item);
        // Counts every entry of the parent category across all variants; this is the total
        // compared with min_order.
        int categoryCount = BasketModel.getInstance().getProductCountWithoutVariants(parent);
        MenuCategoryItem item = RequestManager.getInstance().getMenuCategory(newOption.parent_item);
        int min = item.min_order;

        for (Iterator<MenuItemOptions> iterator = tmp.iterator(); iterator.hasNext(); ) {
            MenuItemOptions mProduct = iterator.next();
            if (newOption.getCurrentID().equals(mProduct.getCurrentID())) {
                // At or below the category minimum the whole category is dropped
                if (categoryCount <= min) {
                    removeSub = true;
                    break;
                } else if (mProduct.count != 1) {
                    mProduct.count--;
                } else {
                    iterator.remove();
                }
            }
        }
        // Removes every entry of the same parent_item, including other variants of that product.
        if (removeSub) {
            for (Iterator<MenuItemOptions> iterator = tmp.iterator(); iterator.hasNext(); ) {
                MenuItemOptions mProduct = iterator.next();
                if (mProduct.parent_item == product.parent_item) {
                    iterator.remove();
                }
            }
        }
        // products is refilled in place rather than replaced, so a list already returned by
        // getProducts sees the removal.
        products.clear();
        products.addAll(tmp);
        // The refresh may itself drop the promotion, and through it the promo entry, if the
        // non-promo total fell under its minimum sum.
        refreshTexts(Techniques.SlideInDown);
        // If the promotion is no longer available after this removal, its entry is removed as
        // well. promotion is nulled before the recursive remove so that call skips this check.
        if (promotion != null && !Utils.isAvailable(promotion, Utils.CheckAvailabilityLocation.ALL)) {
            MenuItemOptions option = RequestManager.getInstance().getMenuCategory(this.promotion.dish.item).getOption(this.promotion.dish.item_option);
            option.id *= 1000;
            this.promotion = null;
            remove(option);
        }
    }

    /**
     * Only the first entry with the same id gets the ingredients. Variant ids are compared only
     * when both sides have a variant, so a variant-less item matches any variant of that id.
     */
    public void setIngredients(MenuItemOptions item, List<MenuItemIngredient> ingredients) {

        for (MenuItemOptions options : products) {
            if (item.id == options.id) {
                if (item.currentVariant != null && options.currentVariant != null) {
                    if (item.currentVariant.id != options.currentVariant.id) {
                        continue;
                    }
                }
                options.ingredients = ingredients;
                refreshTexts(Techniques.SlideInUp);
                break;
            }
        }
    }

    /**
     * Drops every ingredient whose id equals ingredient.id. item.ingredients is replaced with a new
     * list, not edited.
     */
    public void changeIngredientsState(MenuItemOptions item, MenuItemIngredient ingredient) {
        ArrayList<MenuItemIngredient> li = new ArrayList<MenuItemIngredient>(item.ingredients);
        ArrayList<MenuItemIngredient> ing = new ArrayList<MenuItemIngredient>();
        for (MenuItemIngredient i : li) {
            if (i.id != ingredient.id) {
                ing.add(i);
            }
        }
        item.ingredients = ing;
        refreshTexts(Techniques.SlideInUp);
    }

    /**
     * Same matching as setIngredients: first id match, variant compared only when both are set.
     */
    public void setCookingOptions(MenuItemOptions item, ArrayList<MenuItemCookingOption> cookingOptions) {

        for (MenuItemOptions options : products) {
            if (item.id == options.id) {
                if (item.currentVariant != null && options.currentVariant != null) {
                    if (item.currentVariant.id != options.currentVariant.id) {
                        continue;
                    }
                }
                options.cookingOptions = cookingOptions;
                refreshTexts(Techniques.SlideInUp);
                break;
            }
        }
    }

    /**
     * Drops the matching entry at any count, with no min_order or promotion handling, and points
     * products at the new list.
     */
    public void removeAll(MenuItemOptions product) {
        List<MenuItemOptions> tmp = new ArrayList<>(products);
        for (int i = 0; i < products.size(); i++) {
            if (product.getCurrentID().equals(products.get(i).getCurrentID())) {
                tmp.remove(i);
            }
        }
        products = tmp;
        refreshTexts(Techniques.SlideInDown);
    }

    /**
     * Resets the customer fields and empties the basket. A one-time promotion is handed to
     * RequestManager.removeOneTimeAction before being dropped. Registered views stay registered
     * and are refreshed with the empty total.
     */
    public void clearBasket() {
        userComment = "";
        userPhone  = "";
        userName  = "";
        userCutlery = "";
        currentId = "";
        if (promotion != null && promotion.is_one_time) {
            RequestManager.getInstance().removeOneTimeAction(promotion);
        }
        promotion = null;
        products = new ArrayList<>();
        refreshTexts();
    }

    /**
     * True for a null list as well as an empty one.
     */
    public boolean isEmpty() {
        return !(products != null && !products.isEmpty());
    }

    /**
     * Writes the basket count into the passed product as well as returning it: the first matching
     * entry's count, or 0 when no entry matches.
     */
    public int getProductCount(MenuItemOptions product) {
        for (int i = 0; i < products.size(); i++) {
            MenuItemOptions mProduct = products.get(i);
            if (product.getCurrentID().equals(mProduct.getCurrentID())) {
                product.count = mProduct.count;
                return product.count;
            }
        }
        product.count = 0;
        return product.count;
    }

    /**
     * Sums counts of entries whose parent_item equals the category id, across variants; a null
     * category gives 0.
     */
    public int getProductCountWithoutVariants(@Nullable MenuCategoryItem category) {
        int count = 0;
        for (MenuItemOptions mProduct : products) {
            if (category != null && category.id == mProduct.parent_item) {
                count += mProduct.count;
            }
        }
        return count;
    }

    /**
     * Counts units per size by exact name match; each size total must be even. The result joins
     * one message per odd size with newlines. For example, S 3, M 2, L 1 yields the S and L
     * messages. null means every total is even or BuildConfig.PIZZA_CHECK is off.
     */
    public String isValidOrderHalf() {
        boolean isOk = false;
        int s = 0;
        int m = 0;
        int l = 0;
        for (MenuItemOptions mProduct : products) {
            if (mProduct.name.equals(MenuCategoryItem.SIZE_S_2)) {
                s += mProduct.count;
            }
            if (mProduct.name.equals(MenuCategoryItem.SIZE_M_2)) {
                m += mProduct.count;
            }
            if (mProduct.name.equals(MenuCategoryItem.SIZE_L_2)) {
                l += mProduct.count;
            }
        }
        boolean isValidS = s % 2 == 0;
        boolean isValidM = m % 2 == 0;
        boolean isValidL = l % 2 == 0;

        String error = "";

        // isOk becomes true only through an even S count, and an odd M or L count resets it, so
        // the first case alone decides the outcome.
        if (isValidS) {
            isOk = true;
        } else {
            error += MainApplication_.getInstance().getApplicationContext().getString(R.string.error_half_s, s);
        }

        if (!isValidM) {
            if (TextUtils.isEmpty(error)) {
                error += MainApplication_.getInstance().getApplicationContext().getString(R.string.error_half_m, m);
            } else {
                error += "\n" + MainApplication_.getInstance().getApplicationContext().getString(R.string.error_half_m, m);
            }
            isOk = false;
        }

        if (!isValidL) {
            if (TextUtils.isEmpty(error)) {
                error += MainApplication_.getInstance().getApplicationContext().getString(R.string.error_half_l, l);
            } else {
                error += "\n" + MainApplication_.getInstance().getApplicationContext().getString(R.string.error_half_l, l);
            }
            isOk = false;
        }

        if (!isOk && BuildConfig.PIZZA_CHECK) {
            return error;
        } else {
            return null;
        }
    }

    /**
     * Total without delivery, formatted by Utils.doubleToFormattedString.
     */
    public String getSum() {
        return getSum("");
    }

    /**
     * Total of non-promo entries only, the figure compared with a promotion's minimum sum in
     * refreshTexts.
     */
    public double getSumDoubleWithoutAction() {
        double sum = 0;
        for (MenuItemOptions product : products) {
            if (product.is_action) {
                continue;
            }
            sum += product.getPriceWithIngridients() * product.count;
        }
        return sum;
    }

    /**
     * Sums the price with ingredients times count for every entry, promo entries included. A
     * non-empty delivery is parsed as an integer and added, so "100" on a 450 total gives 550.
     * Non-numeric text throws NumberFormatException.
     */
    public String getSum(String delivery) {
        double sum = 0;
        for (MenuItemOptions product : products) {
            sum += product.getPriceWithIngridients() * product.count;
        }

        if (!TextUtils.isEmpty(delivery)) {
            sum += Integer.parseInt(delivery);
        }
        return Utils.doubleToFormattedString(sum);
    }

    /**
     * True if any entry with this exact id holds at least count units; promo entries answer only
     * to the id times 1000.
     */
    public boolean hasItem(int id, int count) {
        boolean result = false;
        for (MenuItemOptions product : products) {
            if (product.id == id && product.count >= count) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Registered items are kept until the process ends; nothing here removes them.
     */
    public void addBasketMenu(MenuItem menu) {
        menus.add(menu);
    }

    public void addBasketText(TextView text) {
        texts.add(text);
    }

    public void refreshTexts() {
        refreshTexts(Techniques.SlideInUp);
    }

    /**
     * Each view is updated inside its own try, so one view that throws is logged and the rest
     * still refresh. getSum is recomputed for every view.
     */
    private void refreshTexts(Techniques animation) {
        for (TextView text : texts) {
            try {
                if (getSum().equals("0")) {
                    text.setText("");
                } else {
                    text.setText(getSum());
                }
                YoYo.with(animation).duration(100).playOn(text);
            } catch (Exception e) {
                Logger.w(BaseDPSOrderActivity.GLOBAL_TAG, e);
            }
        }
        for (MenuItem menu : menus) {
            showMenuBarItems(menu);
        }
        Utils.basketItemAdd();

        if (promotion != null && promotion.conditions != null && !promotion.conditions.isEmpty()) {
            double sum = getSumDoubleWithoutAction();

            // Compares the non-promo total with the first condition's min_sum divided by 100. For
            // example, min_sum 150000 gives a threshold of 1500.
            if (sum < promotion.conditions.get(0).min_sum / 100) {
                MenuItemOptions item = RequestManager.getInstance().getMenuCategory(promotion.dish.item).getOption(promotion.dish.item_option);
                // promotion is cleared before remove runs, so the refresh inside that remove
                // doesn't repeat this check.
                promotion = null;
                item.id *= 1000;
                remove(item);
            }
        }
    }

    /**
     * Visibility follows the same "0" test as the text views; failures are logged, not thrown.
     */
    private void showMenuBarItems(MenuItem container) {
        try {
            if (getSum().equals("0")) {
                container.setVisible(false);
            } else {
                container.setVisible(true);
            }
        } catch (Exception e) {
            Logger.w(BaseDPSOrderActivity.GLOBAL_TAG, e);
        }
    }

    /**
     * With PIZZA_CHECK on, any non-empty basket passes. Otherwise the order passes only when the
     * total reaches min. The comma is swapped for a dot so parseDouble accepts the formatted
     * total, e.g. "1250,50" becomes 1250.50.
     */
    public boolean isValidOrder(double min) {
        boolean isOk = false;
        if (BuildConfig.PIZZA_CHECK) {
            for (MenuItemOptions product : products) {
                RequestManager.getInstance().getCategoryNamebyId(
                        RequestManager.getInstance().getMenuCategory(product.parent_item).parent_menu);
                isOk = true;
            }
        }
        if (Double.parseDouble(getSum().replace(",", ".")) >= min) {
            isOk = true;
        }
        return isOk;
    }

    /**
     * Takes one unit of the promo entry out of the basket first, so the promo dish is not in the
     * JSON; the promotion field itself stays set. Each remaining entry becomes an OrderBasket with
     * count, id, cooking option and checked ingredients, written as a pretty-printed Gson array.
     */
    public String getJsonOrder() {
        ArrayList<OrderBasket> baskets = new ArrayList<>();

        if (promotion != null) {
            MenuItemOptions item = RequestManager.getInstance().getMenuCategory(promotion.dish.item).getOption(promotion.dish.item_option);
            item.id *= 1000;
            remove(item);
        }

        for (MenuItemOptions product : products) {
            OrderBasket basket = new OrderBasket();
            basket.count = product.count;
            basket.id = product.id;
            // A chosen variant wins; without one, the product's main cooking option is used if it
            // has cooking options.
            if (product.currentVariant != null) {
                basket.cooking_option_id = product.currentVariant.id;
            } else {
                if (product.cookingOptions != null) {
                    addCookingOptionsToOrder(product, basket);
                }
            }

            ArrayList<OrderBasket.OrderIngrs> ingrs = new ArrayList<>();
            if (product.ingredients != null && !product.ingredients.isEmpty()) {
                ingrs = getIngredientsForOrder(product);
            }
            basket.ingrs = ingrs;

            baskets.add(basket);
        }
        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        return gson.toJson(baskets);
    }

    /**
     * Only ingredients with is_check set are sent, each with count 1.
     */
    private ArrayList<OrderBasket.OrderIngrs> getIngredientsForOrder(MenuItemOptions product) {
        ArrayList<OrderBasket.OrderIngrs> ingrs = new ArrayList<>();
        for (MenuItemIngredient ingr : product.ingredients) {
            if (ingr.is_check) {
                OrderBasket.OrderIngrs order = new OrderBasket.OrderIngrs();
                order.count = 1;
                order.id = ingr.id;
                ingrs.add(order);
            }
        }
        return ingrs;
    }

    /**
     * If several options have is_main set, the last one in the list is used.
     */
    private void addCookingOptionsToOrder(MenuItemOptions product, OrderBasket basket) {
        for (MenuItemCookingOption option : product.cookingOptions) {
            if (option.is_main) {
                basket.cooking_option_id = option.id;
            }
        }
    }

    /**
     * Rebuilds one past item from the current menu and skips it when its option no longer exists.
     * Ingredients come from the order's own ingredient list when that list is non-empty, otherwise
     * from the stored item. The variant is the category cooking option whose id matches. Adding
     * goes through the merge path and its 99 limit, tracked as a history-menu addition.
     */
    public void addHistoryOrder(HistoryModel order, final HistoryItem historyItem, final BaseDPSOrderActivity context) {
        MenuItemOptions newOption = RequestManager.getInstance().getMenuItemOptions(historyItem.item_option.id);
        if (newOption == null) {
            return;
        }

        if (order.order_ingridients != null && !order.order_ingridients.isEmpty()) {
            order.copyIngredients(historyItem, newOption);
        } else if (historyItem.item_option != null && historyItem.item_option.ingredients != null && !historyItem.item_option.ingredients.isEmpty()) {
            newOption.ingredients = historyItem.item_option.ingredients;
        }

        MenuCategoryItem cItem = RequestManager.getInstance().getMenuCategory(newOption.parent_item);
        if (cItem != null && cItem.cooking_options != null) {
            for (MenuItemCookingOption option : cItem.cooking_options) {
                if (option.id == historyItem.cooking_option) {
                    newOption.currentVariant = option;
                }
            }
        }
        add(newOption, true, context, historyItem.count);
    }

    /**
     * Applies the single-item steps to every item of the order, skipping items missing from the
     * current menu.
     */
    public void addHistoryOrder(HistoryModel order, final BaseDPSOrderActivity context) {
        for (HistoryItem historyItem : order.order_item_options) {
            MenuItemOptions newOption = RequestManager.getInstance().getMenuItemOptions(historyItem.item_option.id);
            if (newOption == null) {
                continue;
            }

            if (order.order_ingridients != null && !order.order_ingridients.isEmpty()) {
                order.copyIngredients(historyItem, newOption);
            } else if (historyItem.item_option != null && historyItem.item_option.ingredients != null && !historyItem.item_option.ingredients.isEmpty()) {
                newOption.ingredients = historyItem.item_option.ingredients;
            }

            MenuCategoryItem cItem = RequestManager.getInstance().getMenuCategory(newOption.parent_item);
            if (cItem != null && cItem.cooking_options != null) {
                for (MenuItemCookingOption option : cItem.cooking_options) {
                    if (option.id == historyItem.cooking_option) {
                        newOption.currentVariant = option;
                    }
                }
            }
            add(newOption, true, context, historyItem.count);
        }
    }

    /**
     * Snapshot of the basket as a HistoryModel stamped with the current time. Each HistoryItem
     * points at the live entry object rather than a copy, and promo entries are included, unlike
     * in getJsonOrder.
     */
    public HistoryModel getOrder(int id) {
        HistoryModel order = new HistoryModel();
        order.id = id;
        order.date = DateTime.now().toString();

        ArrayList<HistoryItem> historyItems = new ArrayList<>();
        for (MenuItemOptions product : products) {
            OrderBasket basket = new OrderBasket();
            basket.count = product.count;
            basket.id = product.id;
            ArrayList<OrderBasket.OrderIngrs> ingrs = new ArrayList<>();
            if (product.ingredients != null && !product.ingredients.isEmpty()) {
                for (MenuItemIngredient ingredient : product.ingredients) {
                    OrderBasket.OrderIngrs orderIngr = new OrderBasket.OrderIngrs();
                    orderIngr.count = 1;
                    orderIngr.id = ingredient.id;
                    ingrs.add(orderIngr);
                }
            }
            basket.ingrs = ingrs;

            HistoryItem historyItem = new HistoryItem();
            historyItem.count = basket.count;
            historyItem.item_option = product;
            // cooking_option is set only for entries with a chosen variant.
            if (product.currentVariant != null) {
                historyItem.cooking_option = product.currentVariant.id;
            }

            historyItems.add(historyItem);
        }
        order.order_item_options = historyItems;
        return order;
    }
}
