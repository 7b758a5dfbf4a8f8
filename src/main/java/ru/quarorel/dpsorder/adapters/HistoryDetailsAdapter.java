/*
 * Shows the lines of one past order in a list, each with its product name, count times unit price,
 * image, chosen cooking option and extra ingredients, followed by one extra row that carries the
 * order total. The rows come from the ArrayAdapter item list. The HistoryModel given to the
 * constructor supplies the total, the order-level ingredient list and the option list read while
 * binding. getView reuses recycled rows through ViewHolder, empties their ingredient container and
 * resets colors before rebinding. It builds every ingredient row freshly through one of the two
 * getIngredientView overloads.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;

import ru.quarorel.dpsorder.BaseDPSOrderActivity;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.HistoryIngredient;
import ru.quarorel.dpsorder.server.model.HistoryItem;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuItemCookingOption;
import ru.quarorel.dpsorder.server.model.MenuItemIngredient;
import ru.quarorel.dpsorder.utils.Utils;

public class HistoryDetailsAdapter extends ArrayAdapter<HistoryItem> {
    final LayoutInflater mInflater;
    /**
     * The order being shown; the constructor does not copy its items into the adapter, which
     * starts empty because super gets no resource id and getView inflates its own layouts.
     */
    private HistoryModel mOrder;

    public HistoryDetailsAdapter(Context context, HistoryModel order) {
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());
        mOrder = order;
    }

    @Override
    @NonNull
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        // A new row caches its child views in a ViewHolder stored as the tag, so a recycled row
        // skips the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_history_details, null, false);
            holder.pizzaName = convertView.findViewById(R.id.pizzaName);
            holder.pizzaPrice = convertView.findViewById(R.id.pizzaPrice);
            holder.quantityPrice = convertView.findViewById(R.id.quantityPrice);
            holder.image = convertView.findViewById(R.id.image);
            holder.addIngredients = convertView.findViewById(R.id.addIngridients);
            holder.variants_text = convertView.findViewById(R.id.variants_text);
            holder.pizzaSize = convertView.findViewById(R.id.pizzaSize);
            holder.additionalInfoHolder = convertView.findViewById(R.id.additional_info_holder);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Ingredient rows are added as children on every bind, so a recycled row must drop the
            // previous item's rows first, or they would pile up.
            if (holder.addIngredients.getChildCount() > 0) {
                holder.addIngredients.removeAllViews();
            }
        }
        // getCount reports one more than the item list, so the last position has no HistoryItem.
        // It shows only the order total: a recycled line's name, size, variant, image and click
        // are cleared.
        if (position == getCount() - 1) {
            // The total comes straight from the order and gets no "count x" prefix, unlike item
            // lines.
            holder.pizzaPrice.setText(Utils.doubleToFormattedString(mOrder.getPrise()));
            holder.pizzaPrice.setTextColor(getContext().getResources().getColor(android.R.color.white));
            ((TextView) convertView.findViewById(R.id.pizzaPriceRuble)).setTextColor(getContext().getResources().getColor(android.R.color.white));
            holder.quantityPrice.setBackgroundResource(R.drawable.quad_add_address);
            holder.pizzaName.setText("");
            holder.pizzaSize.setText("");
            holder.additionalInfoHolder.setVisibility(View.GONE);
            // Cancels any image load still pending for the recycled row, so a late result cannot
            // appear on the total row.
            Glide.clear(holder.image);
            holder.image.setImageDrawable(null);
            holder.quantityPrice.setOnClickListener(null);
        } else {
            // A row recycled from the total takes back the line's colors and background.
            holder.pizzaPrice.setTextColor(getContext().getResources().getColor(R.color.text_primary));
            ((TextView) convertView.findViewById(R.id.pizzaPriceRuble)).setTextColor(getContext().getResources().getColor(R.color.text_primary));
            holder.quantityPrice.setBackgroundResource(R.color.price_background);
            final HistoryItem item = getItem(position);
            if (item != null) {
                holder.pizzaName.setText(item.item_option.parent_name);
                // Divides the option price by 100; for example, 35000 becomes 350.0.
                double price = item.item_option.price_kop / 100d;
                holder.pizzaPrice.setText(Utils.doubleToFormattedString(price));
                // Prefixes the formatted unit price with the count, so count 2 and 35000 show "2 x
                // " followed by the formatted 350.0.
                holder.pizzaPrice.setText(item.count + " x " + holder.pizzaPrice.getText());
                holder.pizzaSize.setText(item.item_option.description);

                String imagePath = "";
                // Prefers the default dish image of the category's parent menu; the category image
                // is used only when no category is found or that default is empty.
                MenuCategoryItem menuItem = RequestManager.getInstance().getMenuCategory(item.item_option.parent_item);
                String categoryImagePath = RequestManager.getInstance().getMenuCategoryImage(item.item_option.parent_item);
                if (menuItem != null) {
                    imagePath = RequestManager.getInstance().getMenuCategoryDefaultDishImage(menuItem.parent_menu);
                }

                imagePath = "https://shop.example" + (TextUtils.isEmpty(imagePath) ? categoryImagePath : imagePath);

                Glide.with(getContext())
                        .load(imagePath)
                        .placeholder(R.drawable.no_image)
                        .error(R.drawable.no_image)
                        .dontAnimate()
                        .into(holder.image);

                // A new listener is set on every bind, so a recycled row's click always refers to
                // the item now shown; the context must be a BaseDPSOrderActivity for the cast.
                holder.quantityPrice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.showAddHistoryItemDialog((BaseDPSOrderActivity) getContext(), mOrder, item);
                    }
                });

                // Order-level ingredients win whenever the order has any, even if none match this
                // item; the option's own list is used only when the order list is null or empty.
                if (mOrder.order_ingridients != null && !mOrder.order_ingridients.isEmpty()) {
                    showIngredientsFromModel(holder, item);
                }
                else if (item.item_option.ingredients != null && !item.item_option.ingredients.isEmpty()) {
                    showIngredientsFromHistoryItem(holder, item);
                }

                // Hidden first so a recycled row cannot keep an old variant; it is shown again
                // only when a cooking option's id equals the item's cooking_option, and with
                // several matches the last one's name stays.
                holder.variants_text.setVisibility(View.GONE);

                    if (mOrder.order_item_options != null && !mOrder.order_item_options.isEmpty()) {
                    MenuCategoryItem menuCetegoryItem = RequestManager.getInstance().getMenuCategory(item.item_option.parent_item);
                    if (menuCetegoryItem != null && menuCetegoryItem.cooking_options != null) {
                        for (MenuItemCookingOption cookingOption : menuCetegoryItem.cooking_options) {
                            if (cookingOption.id == item.cooking_option) {
                                holder.variants_text.setVisibility(View.VISIBLE);
                                holder.variants_text.setText("(" + cookingOption.name + ")");
                            }
                        }
                    }
                }


                // The extra info block is hidden only when the description is empty and there is
                // no current variant.
                if (TextUtils.isEmpty(item.item_option.description)  && item.item_option.currentVariant == null)
                    holder.additionalInfoHolder.setVisibility(View.GONE);
                else
                    holder.additionalInfoHolder.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    /**
     * Adds one row for each order ingredient whose order_item equals this item's id.
     */
    private void showIngredientsFromModel(ViewHolder holder, HistoryItem item) {
        for (HistoryIngredient ingredient : mOrder.order_ingridients) {
            if (ingredient.order_item == item.id) {
                holder.addIngredients.addView(getIngredientView(ingredient, item));
            }
        }
    }

    /**
     * Adds one row for each ingredient of the option that has is_check set.
     */
    private void showIngredientsFromHistoryItem(ViewHolder holder, HistoryItem item) {
        for (MenuItemIngredient ingredient : item.item_option.ingredients) {
            if (ingredient.is_check) {
                holder.addIngredients.addView(getIngredientView(ingredient, item));
            }
        }
    }

    /**
     * Inflates a new row each call and fills only the three ViewHolder fields its layout uses; the
     * price shows as count times unit price, as on the item line.
     */
    private View getIngredientView(HistoryIngredient ingredient, HistoryItem item) {
        ViewHolder holder = new ViewHolder();
        View convertView = mInflater.inflate(R.layout.item_history_ingredient, null, false);
        holder.pizzaName = convertView.findViewById(R.id.pizzaName);
        holder.pizzaPrice = convertView.findViewById(R.id.pizzaPrice);
        holder.quantityPrice = convertView.findViewById(R.id.quantityPrice);
        convertView.setTag(holder);
        holder.quantityPrice.setBackgroundResource(android.R.color.transparent);

        holder.pizzaName.setText("- " + ingredient.item_ingridient.name);
        double price = ingredient.item_ingridient.price_kop / 100d;
        holder.pizzaPrice.setText(Utils.doubleToFormattedString(price));
        holder.pizzaPrice.setText(item.count + " x " + holder.pizzaPrice.getText());
        return convertView;
    }

    /**
     * Same row as the HistoryIngredient overload, but it reads the name and price straight from
     * the MenuItemIngredient.
     */
    private View getIngredientView(MenuItemIngredient ingredient, HistoryItem item) {
        ViewHolder holder = new ViewHolder();
        View convertView = mInflater.inflate(R.layout.item_history_ingredient, null, false);
        holder.pizzaName = convertView.findViewById(R.id.pizzaName);
        holder.pizzaPrice = convertView.findViewById(R.id.pizzaPrice);
        holder.quantityPrice = convertView.findViewById(R.id.quantityPrice);
        convertView.setTag(holder);
        holder.quantityPrice.setBackgroundResource(android.R.color.transparent);

        holder.pizzaName.setText("- " + ingredient.name);
        double price = ingredient.price_kop / 100d;
        holder.pizzaPrice.setText(Utils.doubleToFormattedString(price));
        holder.pizzaPrice.setText(item.count + " x " + holder.pizzaPrice.getText());
        return convertView;
    }

    @Override
    public int getCount() {
        // for totals view
        return super.getCount() + 1;
    }

    /**
     * Item rows use every field; ingredient rows set only pizzaName, pizzaPrice and quantityPrice.
     */
    static class ViewHolder {
        TextView pizzaName, pizzaSize, pizzaPrice;
        LinearLayout quantityPrice, addIngredients, additionalInfoHolder;
        ImageView image;
        TextView variants_text;
    }
}
