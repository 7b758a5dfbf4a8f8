/*
 * Shows the basket's product lines, reading both the items and their count straight from the
 * BasketModel singleton rather than from the ArrayAdapter's own storage. Each row displays the
 * dish image, name, variant, price and checked extra ingredients. Tapping the quantity-price block
 * swaps it for a plus/minus counter panel, which hides itself three seconds after the last tap.
 * The expanded row index and a hide token are shared between getView, the click listeners and the
 * delayed hide. Every notifyDataSetChanged also tells the basket activity whether to show its
 * continue button. The context must be the basket activity, because the listeners cast it to
 * ActivityBasket and ActivityBasket_.
 */
package ru.quarorel.dpsorder.adapters;

import android.animation.Animator;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import java.util.UUID;

import ru.quarorel.dpsorder.ActivityBasket;
import ru.quarorel.dpsorder.ActivityBasket_;
import ru.quarorel.dpsorder.BaseDPSOrderActivity;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.model.BasketModel;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.server.model.MenuItemOptions;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsProductWhere;

public class AddIngAdapter extends ArrayAdapter<MenuItemOptions> {

    /**
     * Hold views of the ListView to improve its scrolling performance
     */
    static class ViewHolder {
        View rowView;
        LinearLayout countLayoutIngridients;
        LinearLayout quantityPrice;
        LinearLayout additionalInfoHolder;


        LinearLayout addIngridients;
        TextView plus;
        TextView minus;
        TextView count;
        TextView variants_text;
        TextView pizzaName;
        TextView pizzaPrice;
        TextView pizzaSize;
        ImageView image;
        View action_holder;
    }

    /**
     * Index of the single row whose counter panel is open, or -1 when none is. It is set when a
     * quantity block's slide-out ends and reset to -1 when the hide animation ends.
     */
    private int addPrisePosition = -1;
    /**
     * Identifies the most recently scheduled hide. Each plus, minus or quantity tap replaces it,
     * so hides queued earlier find a different token and do nothing.
     */
    private String mHideToken = "";

    /**
     * Field initialisers run after the super constructor has stored the context, so getContext()
     * is already set here.
     */
    final LayoutInflater mInflater = LayoutInflater.from(getContext());

    public AddIngAdapter(Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(final int listPosition, View convertView, @NonNull ViewGroup parent) {


        final ViewHolder holder;

        // Reuse views
        if (convertView == null) {
            holder = new ViewHolder();
            //инфлейтим свой лэйаут
            convertView = mInflater.inflate(R.layout.basket_item, null, false);

            holder.countLayoutIngridients = convertView.findViewById(R.id.countLayoutIngridients);
            holder.quantityPrice = convertView.findViewById(R.id.quantityPrice);
            holder.addIngridients = convertView.findViewById(R.id.addIngridients);
            holder.additionalInfoHolder = convertView.findViewById(R.id.additional_info_holder);

            holder.plus = (Button) convertView.findViewById(R.id.plus);
            holder.minus = (Button) convertView.findViewById(R.id.minus);
            holder.count = convertView.findViewById(R.id.count);
            holder.variants_text = convertView.findViewById(R.id.variants_text);
            holder.pizzaName = convertView.findViewById(R.id.pizzaName);
            holder.pizzaPrice = convertView.findViewById(R.id.pizzaPrice);
            holder.pizzaSize = convertView.findViewById(R.id.pizzaSize);
            holder.image = convertView.findViewById(R.id.image);
            holder.action_holder = convertView.findViewById(R.id.action_holder);
            holder.rowView = convertView;

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every notifyDataSetChanged replays the slide-in on the expanded row. All other rows
        // collapse their panel, which also resets recycled views that were expanded for another
        // position.
        if (addPrisePosition == listPosition) {
            holder.countLayoutIngridients.setVisibility(View.VISIBLE);
            YoYo.with(Techniques.SlideInUp)
                    .duration(300)
                    .playOn(holder.countLayoutIngridients);
        } else {
            holder.countLayoutIngridients.setVisibility(View.GONE);
        }

        final MenuItemOptions item = getItem(listPosition);

        if (item != null) {

            // The name, image and category are looked up in RequestManager by the item's
            // parent_item id rather than stored on the basket entry.
            holder.pizzaName.setText(RequestManager.getInstance().getItemNamebyId(item.parent_item));

            MenuCategoryItem category_item = RequestManager.getInstance().getMenuCategory(item.parent_item);
            // Images are tried in order: the category's own src, then the default dish image of
            // its parent menu, then a transparent colour. In that last case only the no_image
            // placeholder or error drawable can show.
            if (TextUtils.isEmpty(category_item.src)) {

                String image = RequestManager.getInstance().getMenuCategoryDefaultDishImage(category_item.parent_menu);

                if (TextUtils.isEmpty(image)) {
                    Glide
                            .with(getContext())
                            .load(android.R.color.transparent)
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image);
                } else {
                    Glide
                            .with(getContext())
                            .load("https://shop.example" + image)
                            .placeholder(R.drawable.no_image)
                            .error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image);
                }
            } else {

                // Medium and high density screens request the image resized to 100x100, and every
                // other density loads it at its natural size. All three branches load the same
                // URL.
                int density = getContext().getResources().getDisplayMetrics().densityDpi;
                switch (density) {
                    case DisplayMetrics.DENSITY_MEDIUM:

                        Glide
                                .with(getContext())
                                .load("https://shop.example" + RequestManager.getInstance().getMenuCategory(item.parent_item).src)
                                .override(100, 100)
                                .placeholder(R.drawable.no_image)
                                .error(R.drawable.no_image)
                                .dontAnimate()
                                .into(holder.image);

                        break;
                    case DisplayMetrics.DENSITY_HIGH:
                        Glide
                                .with(getContext())
                                .load("https://shop.example" + RequestManager.getInstance().getMenuCategory(item.parent_item).src)
                                .override(100, 100)
                                .placeholder(R.drawable.no_image)
                                .error(R.drawable.no_image)
                                .dontAnimate()
                                .into(holder.image);
                        break;
                    default:
                        Glide
                                .with(getContext())
                                .load("https://shop.example" + RequestManager.getInstance().getMenuCategory(item.parent_item).src)
                                .placeholder(R.drawable.no_image)
                                .error(R.drawable.no_image)
                                .dontAnimate()
                                .into(holder.image);
                }

            }

            // A chosen variant is shown in brackets; for example, a variant named Large appears as
            // (Large).
            if (item.currentVariant != null) {
                holder.variants_text.setVisibility(View.VISIBLE);
                holder.variants_text.setText("(" + item.currentVariant.name + ")");
            } else {
                holder.variants_text.setVisibility(View.GONE);
            }


            // price_kop holds kopecks, so 12550 becomes 125.5 before formatting. The next line
            // prefixes the count, so a count of 2 shows as "2 x " followed by that formatted
            // price.
            holder.pizzaPrice.setText(Utils.doubleToFormattedString(item.price_kop / 100.0));
            holder.pizzaPrice.setText(item.count + " x " + holder.pizzaPrice.getText() );

            // The quantity-price block and the counter panel are exclusive: the expanded row shows
            // only the counter.
            holder.quantityPrice.setVisibility(addPrisePosition == listPosition ? View.GONE : View.VISIBLE);
            holder.count.setText(String.valueOf(item.count));

            // Listeners are reattached on every bind so that a recycled row's buttons act on its
            // current item, not on the one it showed before.
            final ViewHolder finalHolder = holder;
            holder.plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((ActivityBasket) getContext()).trackAddToCart(item.getProduct(), AnalyticsProductWhere.CART_MENU);

                    // Adds one unit through the basket, then shows item.count as read after the
                    // add and restarts the three-second hide timer.
                    BasketModel.getInstance().add(item, (BaseDPSOrderActivity) getContext(), 1);
                    finalHolder.count.setText(String.valueOf(item.count));
                    plus(finalHolder, finalHolder.count);
                }
            });//добавляем еще одну

            holder.minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ((ActivityBasket) getContext()).trackRemoveFromCart(item.getProduct(), AnalyticsProductWhere.CART_MENU);
                    // The count shown is re-read from BasketModel. At zero the panel is hidden at
                    // once and the list is refreshed. That refresh drops the row if the basket no
                    // longer holds it, because getCount reads the basket size.
                    BasketModel.getInstance().remove(item);

                    finalHolder.count.setText(String.valueOf(BasketModel.getInstance().getProductCount(item)));
                    if (BasketModel.getInstance().getProductCount(item) == 0) {
                        // Passing the current mHideToken always passes the token check, so the hide
                        // runs immediately instead of after the delay.
                        hideCounter(finalHolder, mHideToken);
                        notifyDataSetChanged();
                    } else {
                        minus(finalHolder, finalHolder.count);
                    }
                }
            });//убираем
            // removeAllViews is needed because a recycled row still holds the ingredient views of
            // whatever item it showed before.
            if (item.ingredients != null && !item.ingredients.isEmpty()) {
                holder.addIngridients.removeAllViews();
                for (final MenuItemIngredient ingredient : item.ingredients) {
                    // Only checked ingredients get a child view. Tapping its remove button passes
                    // the item and ingredient to BasketModel.changeIngredientsState and rebinds
                    // the list.
                    if (ingredient.is_check) {
                        //инфлейтим кнопку-чекбокс и все дела
                        View child = LayoutInflater.from(getContext()).inflate(R.layout.item_addingredients, null, false);
                        ImageButton local_checkbox = child.findViewById(R.id.ingr_remove);
                        TextView ingrPrise = child.findViewById(R.id.ingr_prise);
                        TextView IngrName = child.findViewById(R.id.ingredient_text);

                        ingrPrise.setText(Utils.doubleToFormattedString(ingredient.price_kop / 100.0));
                        IngrName.setText(ingredient.name);
                        local_checkbox.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                BasketModel.getInstance().changeIngredientsState(item, ingredient);
                                notifyDataSetChanged();
                            }
                        });
                        holder.addIngridients.addView(child);
                    }
                }
                holder.addIngridients.setVisibility(View.VISIBLE);

            } else {
                holder.addIngridients.setVisibility(View.GONE);
            }

            // show holder for actions
            holder.action_holder.setVisibility(item.is_action ? View.VISIBLE : View.GONE);

            holder.quantityPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Action items never open the counter. For other items the block slides out
                    // first, and only when that animation ends does this row become the expanded
                    // one. The 1 ms FlipInX then replays an entrance on the slid-out view so it is
                    // not left displaced, and onContainerClick starts the hide timer.
                    if (!item.is_action) {//если это не акция - крути кнопками

                        YoYo.with(Techniques.SlideOutDown)
                                .duration(200)
                                .withListener(new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animator) {
                                        addPrisePosition = listPosition;
                                        notifyDataSetChanged();
                                        YoYo.with(Techniques.FlipInX)
                                                .duration(1)
                                                .playOn(v);
                                        onContainerClick(finalHolder);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animator) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animator) {
                                    }
                                })
                                .playOn(v);
                    }
                }
            });

            holder.pizzaSize.setText(item.description);

            // The description/variant line shows when there is a description or a variant, but
            // never for action items.
            if ((!TextUtils.isEmpty(item.description) || item.currentVariant != null) && !item.is_action) {
                holder.additionalInfoHolder.setVisibility(View.VISIBLE);
            } else {
                holder.additionalInfoHolder.setVisibility(View.GONE);
            }

            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    ((ActivityBasket_)getContext()).onLong(listPosition);

                    // After handing the position to the activity's onLong, returning false reports
                    // the long press as not consumed.
                    return false;
                }
            });


        }

        return convertView;
    }

    /**
     * Плюс
     */
    private void plus(final ViewHolder finalHolder, final TextView countView) {
        // Restarting the hide timer before animating keeps the counter open for another three
        // seconds after each tap.
        onContainerClick(finalHolder);
        YoYo.with(Techniques.SlideInRight)
                .duration(200)
                .playOn(countView);
    }

    /**
     * Минус
     */
    private void minus(final ViewHolder finalHolder, final TextView countView) {
        onContainerClick(finalHolder);
        YoYo.with(Techniques.SlideInLeft)
                .duration(200)
                .playOn(countView);
    }

    /**
     * Через 3 секунды спрятать счётчик, если не было новых нажатий
     */
    private void onContainerClick(final ViewHolder finalHolder) {
        // A fresh random token per call makes any earlier posted hide stale, so only the callback
        // holding the latest token acts. Handler() binds to the calling thread's Looper, which
        // here is the UI thread where getView and the click handlers run.
        mHideToken = String.valueOf(UUID.randomUUID());
        final String hideToken = mHideToken;
        int delayMillis = 3000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                hideCounter(finalHolder, hideToken);
            }
        }, delayMillis);
    }

    /**
     * Спрятать
     */
    private void hideCounter(final ViewHolder finalHolder, final String hideToken) {
        // Stale tokens return early, so a hide runs only 3000 ms after the last tap. For example,
        // taps at 0 s and 2 s hide the counter at 5 s, not at 3 s.
        if (!hideToken.equals(mHideToken)) {
            return;
        }

        YoYo.with(Techniques.SlideOutDown)
                .duration(200)
                .withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The row collapses only after the slide-out finishes. The rebind then
                        // shows the quantity block again, the 1 ms FlipInX puts the slid-out panel
                        // back in place for its next use, and quantityPrice slides in.
                        addPrisePosition = -1;
                        notifyDataSetChanged();
                        YoYo.with(Techniques.FlipInX)
                                .duration(1)
                                .playOn(finalHolder.countLayoutIngridients);

                        YoYo.with(Techniques.SlideInUp)
                                .duration(300)
                                .playOn(finalHolder.quantityPrice);

                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                })
                .playOn(finalHolder.countLayoutIngridients);
    }


    @Override
    public MenuItemOptions getItem(int position) {

        // Positions index the basket singleton's product list, so items added through
        // ArrayAdapter.add are not what the list shows. Every basket product must be a
        // MenuItemOptions for this cast to succeed.
        return (MenuItemOptions) BasketModel.getInstance().getProducts().get(position);
    }

    @Override
    public int getCount() {
        return BasketModel.getInstance().getProducts().size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Runs the base refresh first. Then, if the context is the basket activity, it shows the
        // continue button only while the basket is not empty.
        super.notifyDataSetChanged();

        if (getContext() instanceof ActivityBasket) {
            ((ActivityBasket_) getContext()).showButtonContinue(getCount() != 0);
        }
    }

}
