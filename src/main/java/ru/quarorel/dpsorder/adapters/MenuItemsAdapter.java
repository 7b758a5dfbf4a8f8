/*
 * Binds a swipeable menu list whose sticky headers group the rows by parent menu, or put them all
 * under one title in the favorites category. Each bind shows the basket counts from BasketModel,
 * up to two sorted labels, an image, the favorite state and the price, and wires buttons that
 * change the basket or the favorites. Tapping a simple item's price adds it and opens a count
 * panel at addPrisePosition. Each tap schedules a hide after 3 seconds; mHideToken lets only the
 * newest schedule run. The hide marks returnAnimationPosition so the next bind plays the slide-out
 * once. The context must be an ActivityMain_, and through it a BaseDPSOrderActivity, because
 * listeners and tracking cast it to both.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import ru.quarorel.dpsorder.ActivityMain_;
import ru.quarorel.dpsorder.ActivityProductInfo_;
import ru.quarorel.dpsorder.BaseDPSOrderActivity;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.MenuCategory;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuLabel;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsProductWhere;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class MenuItemsAdapter extends BaseSwipeAdapter implements StickyListHeadersAdapter {
    /**
     * Backing list; it only grows through add and addAll, and getItem returns null for a position
     * past its end.
     */
    private List<MenuCategoryItem> values = new ArrayList<>();

    /**
     * Position whose count panel is open, or -1 for none; set by a simple item's price tap and
     * cleared by hideCounter.
     */
    private int addPrisePosition = -1;

    /**
     * Set by hideCounter and reset to -1 by the very bind that plays the slide-out, so the
     * animation runs once.
     */
    private int returnAnimationPosition = -1; // возвращаем табличку

    /**
     * Token of the newest scheduled hide; an older timer finds a different value and does nothing,
     * so each tap restarts the 3 second wait.
     */
    private String mHideToken = "";

    private Context mContext;

    public MenuItemsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Called by the swipe adapter only to create a row; fillValues binds data to it. Dragging from
     * the right edge pulls out bottom_wrapper.
     */
    @Override
    public View generateView(int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.pizza_menu_items, null);

        SwipeLayout swipeLayout = convertView
                .findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeLayout.findViewById(R.id.bottom_wrapper));
        return convertView;
    }

    /**
     * Returns the index of the first item whose parent_menu equals the menu's id, or 0 when none
     * matches.
     */
    public int getScrollPosition(MenuCategory menu) {
        for (int i = 0; i < values.size(); i++) {
            MenuCategoryItem item = values.get(i);
            if (item.parent_menu == menu.id)
                return i;
        }

        return 0;
    }

    @Override
    public void fillValues(final int position, final View convertView) {
        final TextView mName = convertView.findViewById(R.id.pizzaName);
        final TextView mDescription = convertView.findViewById(R.id.pizzaSize);
        final TextView mLabel = convertView.findViewById(R.id.label);
        final TextView mLabel2 = convertView.findViewById(R.id.label2);
        final TextView mCount = convertView.findViewById(R.id.in_count);
        final ImageView mImage = convertView.findViewById(R.id.image);
        TextView mPrice = convertView.findViewById(R.id.pizzaPrice);
        final TextView mInfo = convertView.findViewById(R.id.description);
        final LinearLayout mPriceContainer = convertView.findViewById(R.id.price_conteiner);
        final LinearLayout mCountLayout = convertView.findViewById(R.id.countLayout);
        final TextView mBusket = convertView.findViewById(R.id.into_busket);
        final LinearLayout mInfoLayout = convertView.findViewById(R.id.info_la);
        final ImageButton mLikeButton = convertView.findViewById(R.id.imageLike);
        final SwipeLayout swipeLayout = convertView.findViewById(getSwipeLayoutResourceId(position));
        final ImageView mFavIcon = convertView.findViewById(R.id.fav_icon);

        Button plus = convertView.findViewById(R.id.plus);
        Button minus = convertView.findViewById(R.id.minus);
        final TextView count = convertView.findViewById(R.id.count);
        final MenuCategoryItem item = (MenuCategoryItem) getItem(position);

        // count shows the current option only, while mCount sums the item across its variants.
        count.setText(String.valueOf(BasketModel.getInstance().getProductCount(item.getCurrentOption())));
        mCount.setText(String.valueOf(BasketModel.getInstance().getProductCountWithoutVariants(item)) + " " + mContext.getString(R.string.piece));



        final boolean isReturnAnimate = returnAnimationPosition == position;
        // Shows the count text once any variant is in the basket; otherwise the "into basket" text
        // shows instead.
        final boolean isInBasket = BasketModel.getInstance().getProductCountWithoutVariants(item) != 0;

        if(isInBasket){
            mBusket.setVisibility(View.GONE);
            mCount.setVisibility(View.VISIBLE);
        }
        else{
            mBusket.setVisibility(View.VISIBLE);
            mCount.setVisibility(View.GONE);
        }

        // анимация количества
        if (addPrisePosition == position) {
            mCountLayout.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp)
                    .duration(150)
                    .playOn(mCountLayout);
        } else if (isReturnAnimate) {
            mPriceContainer.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideOutDown)
                    .duration(150)
                    .playOn(mCountLayout);
            // Cleared here so the slide-out plays on this bind only; the next bind takes the last
            // branch and hides the panel.
            returnAnimationPosition = -1;
        } else {
            mCountLayout.setVisibility(View.GONE);
            mPriceContainer.setVisibility(View.VISIBLE);
        }


        if (item.label != null && !item.label.isEmpty()) {
            // Sorts item.label in place and writes Integer.MAX_VALUE into null orderBy fields, so
            // unordered labels go last; orderBy 2 against a null gives 2 - MAX_VALUE, which is
            // negative, so the first label wins.
            Collections.sort(item.label, new Comparator<MenuLabel>() {
                @Override
                public int compare(MenuLabel o1, MenuLabel o2) {
                    if (o1.orderBy == null)
                        o1.orderBy = Integer.MAX_VALUE;
                    if (o2.orderBy == null)
                        o2.orderBy = Integer.MAX_VALUE;
                    return o1.orderBy - o2.orderBy;
                }
            });

            MenuLabel label = item.label.get(0);
            int labelLen = label.text.length();

            // Labels over 11 characters get a drawable from Utils.getLabelDrawable. Shorter ones
            // reuse label_background, which must be a shape for the GradientDrawable cast, mutated
            // so that its color stays its own. Color strings must be parseable by
            // Color.parseColor, or the bind throws.
            if (labelLen > 11) {
                mLabel.setBackground(Utils.getLabelDrawable(mContext,label.backgroundColor));
            } else {
                mLabel.setBackground(mContext.getResources().getDrawable(R.drawable.label_background).mutate());
                GradientDrawable bkg = (GradientDrawable) mLabel.getBackground();
                bkg.setColor(Color.parseColor(label.backgroundColor));
            }

            mLabel.setTextColor(Color.parseColor(label.textColor));
            mLabel.setText(label.text);
            mLabel.setVisibility(View.VISIBLE);

            if (item.label.size() > 1) {
                label = item.label.get(1);
                // labelLen now holds the two lengths added together; "New" (3) and "Vegetarian"
                // (10) give 13 > 9, so the second label gets the drawable and the first is left as
                // set, because 3 is not over 8.
                labelLen += label.text.length();

                if (labelLen > 9) {
                    mLabel2.setBackground(Utils.getLabelDrawable(mContext,label.backgroundColor));

                    // Если длина первого лейбла больше 8, перерисовываем его фон
                    if (labelLen - label.text.length() > 8) {
                        mLabel.setBackground(Utils.getLabelDrawable(mContext,item.label.get(0).backgroundColor));
                    }
                } else {
                    mLabel2.setBackground(mContext.getResources().getDrawable(R.drawable.label_background).mutate());
                    GradientDrawable bkg = (GradientDrawable) mLabel2.getBackground();
                    bkg.setColor(Color.parseColor(label.backgroundColor));
                }

                mLabel2.setTextColor(Color.parseColor(label.textColor));
                mLabel2.setText(label.text);
                mLabel2.setVisibility(View.VISIBLE);

            } else {
                // INVISIBLE rather than GONE keeps the label's space in the row.
                mLabel2.setVisibility(View.INVISIBLE);
            }

        } else {
            mLabel.setVisibility(View.INVISIBLE);
            mLabel2.setVisibility(View.INVISIBLE);
        }



        // Below min_order, the shortfall is added at once; with min_order 3 and 0 in the basket, 3
        // are added, and after that each tap adds 1. The hide timer then restarts.
        plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int productCount = BasketModel.getInstance().getProductCount(item.getCurrentOption());
                if (productCount < item.min_order) {
                    BasketModel.getInstance().add(item.getCurrentOption(), (BaseDPSOrderActivity)mContext, item.min_order - productCount);
                } else {
                    BasketModel.getInstance().add(item.getCurrentOption(), (BaseDPSOrderActivity)mContext, 1);
                }
                count.setText(String.valueOf(BasketModel.getInstance().getProductCount(item.getCurrentOption())));

                plus(count, position);
            }
        });

        // How many units remove takes off is left to BasketModel; the counter is then refreshed
        // and the hide timer restarts.
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BasketModel.getInstance().remove(item.getCurrentOption());
                count.setText(String.valueOf(BasketModel.getInstance().getProductCount(item.getCurrentOption())));

                minus(count, position);
            }
        });

        mName.setText(item.name);


        // The item's own src is used first, then its menu's default dish image; with neither, a
        // transparent color is loaded so the no_image placeholder shows and replaces any earlier
        // request on the recycled view.
        if (TextUtils.isEmpty(item.src)) {
            String url = RequestManager.getInstance().getMenuCategoryDefaultDishImage(item.parent_menu);
            if (TextUtils.isEmpty(url)) {
                Glide.with(mContext)
                        .load(android.R.color.transparent)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .dontAnimate()
                        .into(mImage);
            } else {
                Glide.with(mContext)
                        .load("https://shop.example" + url)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .dontAnimate()
                        .into(mImage);
            }
        } else {
            Glide.with(mContext)
                    .load("https://shop.example" + item.src)
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .dontAnimate()
                    .into(mImage);
        }

        mInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the list position, not the item id, to the product screen.
                ActivityProductInfo_.intent(mContext).extra(ActivityProductInfo_.POSITION_EXTRA, position).start();
            }
        });

        mPriceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items with ingredients, cooking options or more than one option open the choice
                // dialog instead of adding directly; options must be non-null here.
                if ((item.ingredients != null && item.ingredients.size() != 0)
                        || (item.cooking_options != null && item.cooking_options.size() != 0)
                        || item.options.size() > 1) {



                    // Counts across all variants; with min_order 2 and nothing in the basket, the
                    // dialog opens with 2, and once min_order is reached it opens with 1.
                    int needOrderCount = item.min_order - BasketModel.getInstance().getProductCountWithoutVariants(item);

                    if(needOrderCount > 0){
                        ((ActivityMain_) mContext).onDialogOpen(item.id, needOrderCount);
                    }
                    else{
                        ((ActivityMain_) mContext).onDialogOpen(item.id, 1);
                    }

                } else {
                    // A simple item is added at min_order only when its option is not yet in the
                    // basket; otherwise the tap just reopens the panel.
                    if (BasketModel.getInstance().getProductCount(item.getCurrentOption()) == 0) {
                        BasketModel.getInstance().add(item.getCurrentOption(), (BaseDPSOrderActivity)mContext, item.min_order);
                        count.setText(String.valueOf(BasketModel.getInstance().getProductCount(item.getCurrentOption())));
                    }
                    addPrisePosition = position;
                    // Rebinds every row so this position slides the panel in and any other open
                    // panel closes.
                    notifyDataSetChanged();
                    swipeLayout.close(true);

                    onContainerClick(position);
                }

            }
        });


        mLikeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In the favorites category, un-liking removes the item and reloads the menu, so
                // the row drops out; elsewhere the state toggles and the icons update in place.
                if (Settings.category != null && Settings.category.is_favorites) {
                    item.removeFavorite();
                    ((ActivityMain_) mContext).reloadMenu();
                } else {
                    if (item.getIsFavorite()) {
                        item.removeFavorite();
                    } else item.saveFavorite();

                    // проигрываем анимацию сердечка
                    mFavIcon.setVisibility(item.getIsFavorite() ? View.VISIBLE : View.GONE);
                    if (item.getIsFavorite())
                        YoYo.with(Techniques.Tada)
                                .duration(300)
                                .playOn(mFavIcon);


                    mLikeButton.setImageResource(item.getIsFavorite() ? R.drawable.ic_fav_pressed : R.drawable.ic_fav_normal);

                    // Closes any swiped-open rows, this one included, after a toggle.
                    closeAllItems();
                }
            }
        });

        mLikeButton.setImageResource(item.getIsFavorite() ? R.drawable.ic_fav_pressed : R.drawable.ic_fav_normal);
        mFavIcon.setVisibility(item.getIsFavorite() ? View.VISIBLE : View.GONE);

        mDescription.setText(item.getSizeName());
        mInfo.setText(item.description);

        // When getPrise returns null, mPrice is left unset on this bind.
        Double price = item.getPrise();
        if (price != null) {
            mPrice.setText(Utils.doubleToFormattedString(price));
        }

        ((BaseDPSOrderActivity) mContext).trackProductView(item.getProduct(), AnalyticsProductWhere.GLOBAL_MENU, position);
    }

    /**
     * Both helpers restart the hide timer and bounce the count text, sliding in from opposite
     * directions.
     */
    private void plus(View view, int position) {
        onContainerClick(position);
        YoYo.with(Techniques.SlideInDown)
                .duration(200)
                .playOn(view);
    }

    private void minus(View view, int position) {
        onContainerClick(position);
        YoYo.with(Techniques.SlideInUp)
                .duration(200)
                .playOn(view);
    }

    /**
     * The Handler posts to the looper of the calling thread, which is the UI thread for these
     * click handlers; after 3000 ms the token decides whether the hide still applies.
     */
    private void onContainerClick(final int position) {
        final String id = String.valueOf(UUID.randomUUID());
        mHideToken = id;

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideCounter(id, position);
            }
        }, 3000);
    }

    /**
     * A stale token means a later tap restarted the timer, so this hide is skipped.
     */
    private void hideCounter(String id, int position) {
        if (!id.equals(mHideToken))
            return;
        addPrisePosition = -1;

        returnAnimationPosition = position; // возвращаем табличку
        notifyDataSetChanged();
    }

    public int getCount() {
        return values.size();
    }

    public Object getItem(int position) {
        // Returns null past the end instead of throwing; fillValues reads fields from the result
        // without a null check.
        if (position < values.size()) return values.get(position);
        else return null;
    }

    public void add(MenuCategoryItem object) {
        this.values.add(object);
        notifyDataSetChanged();
    }

    /**
     * Appends in the given order and rebinds once for the whole batch.
     */
    public void addAll(List<MenuCategoryItem> objects) {
        this.values.addAll(objects);
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.title, parent, false);
            holder.text = convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // In the favorites category, every header shows the app name; otherwise it shows the
        // category name looked up by the row's parent_menu.
        if (Settings.category != null && Settings.category.is_favorites)
            holder.text.setText(R.string.app_name);
        else holder.text.setText(RequestManager.getInstance().getCategoryNamebyId(values.get(position).parent_menu));
        convertView.setAlpha(0.75f);
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // Returning 0 for every row in favorites puts them all under one header; otherwise rows
        // with the same parent_menu share a header.
        if (Settings.category != null && Settings.category.is_favorites)
            return 0;
        else return values.get(position).parent_menu;
    }

    /**
     * True only when the last laid-out line has ellipsized characters; false before layout, when
     * getLayout is null.
     */
    private boolean isLayoutEllipsized(TextView textView) {
        Layout layout = textView.getLayout();
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) if (layout.getEllipsisCount(lines - 1) > 0) return true;
        }
        return false;
    }

    private class HeaderViewHolder {
        TextView text;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Every row uses the same swipe id, so the position argument is ignored.
     */
    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.swipe;
    }
}
