/*
 * Shows past orders in a sticky-header list. A row tap opens the order's details, and a tap on the
 * price area offers to add the order again. Each row shows an optional status, the price, the item
 * names, the order number and up to four category images, and rows are grouped under a header for
 * each calendar day. getView fills a new or recycled row through a ViewHolder, sets the status
 * label from item.status, then keeps only options with a menu category image and picks one of four
 * image layouts by their count. getHeaderView and getHeaderId both derive the day from item.date,
 * so header labels match the grouping.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.dpsorder.ActivityHistoryDetails_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.HistoryItem;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.utils.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The 0 layout id passed to super is not used for inflation because getView and getHeaderView
 * inflate their own layouts; items are supplied through ArrayAdapter's own list, which starts
 * empty.
 */
public class HistoryAdapter extends ArrayAdapter<HistoryModel> implements StickyListHeadersAdapter {

    final LayoutInflater mInflater;

    public HistoryAdapter(Context context) {
        super(context, 0);

        // The inflater comes from the same context given to the constructor; no other reference to
        // the context is kept, and clicks use getContext().
        this.mInflater = LayoutInflater.from(getContext());
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        final View rowView;
        // Only a freshly inflated row pays for the findViewById lookups. The results live in a
        // ViewHolder set as the row's tag, and a recycled convertView hands the same holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.item_history, null, true);
            holder.statusLayout = rowView.findViewById(R.id.statusLayout);
            holder.status = rowView.findViewById(R.id.status);
            holder.name_orders = rowView.findViewById(R.id.name_orders);
            holder.price = rowView.findViewById(R.id.price);
            holder.order_number = rowView.findViewById(R.id.order_number);
            holder.into_basket = rowView.findViewById(R.id.into_busket);

            holder.imageContainer = rowView.findViewById(R.id.imageConteiner);
            holder.case1 = rowView.findViewById(R.id.case1);
            holder.case2 = rowView.findViewById(R.id.case2);
            holder.case3 = rowView.findViewById(R.id.case3);
            holder.case4 = rowView.findViewById(R.id.case4);
            holder.imageCase1 = rowView.findViewById(R.id.imageCase1);
            holder.image1Case2 = rowView.findViewById(R.id.image1Case2);
            holder.image2Case2 = rowView.findViewById(R.id.image2Case2);
            holder.image1Case3 = rowView.findViewById(R.id.image1Case3);
            holder.image2Case3 = rowView.findViewById(R.id.image2Case3);
            holder.image3Case3 = rowView.findViewById(R.id.image3Case3);
            holder.image1Case4 = rowView.findViewById(R.id.image1Case4);
            holder.image2Case4 = rowView.findViewById(R.id.image2Case4);
            holder.image3Case4 = rowView.findViewById(R.id.image3Case4);
            holder.image4Case4 = rowView.findViewById(R.id.image4Case4);

            holder.price_and_basket = rowView.findViewById(R.id.price_and_basket);

            holder.rowView = rowView;
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        // When getItem returns null, nothing below runs and a recycled row keeps whatever order,
        // status and listeners it showed last.
        final HistoryModel item = getItem(position);
        if (item != null) {
            // New listeners are attached on each bind so that each captures the item at this
            // position. A recycled row reused without them would act on the order it displayed
            // earlier.
            holder.price_and_basket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The price area hands the whole HistoryModel to
                    // Utils.showAddHistoryOrderDialog, which builds the dialog from it.
                    Utils.showAddHistoryOrderDialog(getContext(), item);
                }
            });
            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A row tap starts ActivityHistoryDetails_ through its intent builder, passing
                    // the item as an extra.
                    ActivityHistoryDetails_.intent(getContext()).item(item).start();
                }
            });

            // Only the three known statuses show the label, each with its own string and colour.
            // Any other value hides statusLayout, which also clears a label left on a recycled
            // row.
            switch (item.status) {
                case HistoryModel.STATUS_CONFIRMED:
                    holder.statusLayout.setVisibility(View.VISIBLE);
                    holder.status.setText(R.string.confirmed);
                    // The colour is read from resources on every bind, so changing a status colour
                    // needs only the colour resource.
                    holder.status.setTextColor(getContext().getResources().getColor(R.color.status_confirmed));
                    break;
                case HistoryModel.STATUS_IN_DELIVERY:
                    holder.statusLayout.setVisibility(View.VISIBLE);
                    holder.status.setText(R.string.in_delivery);
                    holder.status.setTextColor(getContext().getResources().getColor(R.color.status_in_delivery));
                    break;
                case HistoryModel.STATUS_COMPLETED:
                    holder.statusLayout.setVisibility(View.VISIBLE);
                    holder.status.setText(R.string.completed);
                    holder.status.setTextColor(getContext().getResources().getColor(R.color.status_completed));
                    break;

                default:
                    holder.statusLayout.setVisibility(View.GONE);
                    break;
            }

            // RequestManager is asked for the category image of each option's parent_item, and
            // options with a null or empty result are left out. For example, five options where
            // one lacks an image leave four, which lands in default.
            List<HistoryItem> list = new ArrayList<>();
            for (HistoryItem historyItem : item.order_item_options) {
                if (!TextUtils.isEmpty(RequestManager.getInstance().getMenuCategoryImage(historyItem.item_option.parent_item))) {
                    list.add(historyItem);
                }
            }

            // Each case sets all four containers, so a recycled row never shows two layouts at
            // once. Five or more usable options still use case4, and only list entries 0 to 3 are
            // loaded.
            switch (list.size()) {
                case 1:
                    holder.case1.setVisibility(View.VISIBLE);
                    holder.case2.setVisibility(View.GONE);
                    holder.case3.setVisibility(View.GONE);
                    holder.case4.setVisibility(View.GONE);
                    // The image URL is a fixed host prefix followed by the RequestManager path.
                    // no_image is the placeholder and the error image, and dontAnimate skips
                    // Glide's transition on rebinding.
                    Glide.with(getContext())
                            .load("https://menu.example" + RequestManager.getInstance().getMenuCategoryImage(list.get(0).item_option.parent_item))
                            .placeholder(R.drawable.no_image).error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.imageCase1);
                    break;

                case 2:
                    holder.case1.setVisibility(View.GONE);
                    holder.case2.setVisibility(View.VISIBLE);
                    holder.case3.setVisibility(View.GONE);
                    holder.case4.setVisibility(View.GONE);
                    Glide.with(getContext())
                            .load("https://menu.example" + RequestManager.getInstance().getMenuCategoryImage(list.get(0).item_option.parent_item))
                            .placeholder(R.drawable.no_image).error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image1Case2);

                    Glide.with(getContext())
                            .load("https://menu.example" + RequestManager.getInstance().getMenuCategoryImage(list.get(1).item_option.parent_item))
                            .placeholder(R.drawable.no_image).error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image2Case2);
                    break;

                case 3:
                    holder.case1.setVisibility(View.GONE);
                    holder.case2.setVisibility(View.GONE);
                    holder.case3.setVisibility(View.VISIBLE);
                    holder.case4.setVisibility(View.GONE);
                    Glide.with(getContext())
                            .load("https://menu.example" + RequestManager.getInstance().getMenuCategoryImage(list.get(0).item_option.parent_item))
                            .placeholder(R.drawable.no_image).error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image1Case3);

                    Glide.with(getContext())
                            .load("https://menu.example" + RequestManager.getInstance().getMenuCategoryImage(list.get(1).item_option.parent_item))
                            .placeholder(R.drawable.no_image).error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image2Case3);

                    Glide.with(getContext())
                            .load("https://menu.example" + RequestManager.getInstance().getMenuCategoryImage(list.get(2).item_option.parent_item))
                            .placeholder(R.drawable.no_image).error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image3Case3);
                    break;

                // An order with no usable image still shows the single-image layout, loaded with
                // no_image, so a recycled row's old picture is replaced.
                case 0:
                    holder.case1.setVisibility(View.VISIBLE);
                    holder.case2.setVisibility(View.GONE);
                    holder.case3.setVisibility(View.GONE);
                    holder.case4.setVisibility(View.GONE);
                    Glide.with(getContext())
                            .load(R.drawable.no_image)
                            .placeholder(R.drawable.no_image).error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.imageCase1);
                    break;

                default:
                    holder.case1.setVisibility(View.GONE);
                    holder.case2.setVisibility(View.GONE);
                    holder.case3.setVisibility(View.GONE);
                    holder.case4.setVisibility(View.VISIBLE);
                    Glide.with(getContext())
                            .load("https://menu.example" + RequestManager.getInstance().getMenuCategoryImage(list.get(0).item_option.parent_item))
                            .placeholder(R.drawable.no_image).error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image1Case4);

                    Glide.with(getContext())
                            .load("https://menu.example" + RequestManager.getInstance().getMenuCategoryImage(list.get(1).item_option.parent_item))
                            .placeholder(R.drawable.no_image).error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image2Case4);

                    Glide.with(getContext())
                            .load("https://menu.example" + RequestManager.getInstance().getMenuCategoryImage(list.get(2).item_option.parent_item))
                            .placeholder(R.drawable.no_image).error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image3Case4);

                    Glide.with(getContext())
                            .load("https://menu.example" + RequestManager.getInstance().getMenuCategoryImage(list.get(3).item_option.parent_item))
                            .placeholder(R.drawable.no_image).error(R.drawable.no_image)
                            .dontAnimate()
                            .into(holder.image4Case4);
                    break;
            }
            // The price goes through Utils.doubleToFormattedString, and the order id fills the
            // order_number format string.
            holder.price.setText(Utils.doubleToFormattedString(item.getPrise()));
            holder.name_orders.setText(item.getNames());
            holder.order_number.setText(String.format(getContext().getResources().getString(R.string.order_number), item.id));

        }
        return rowView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.title, parent, false);
            holder.text = convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        // The pattern prints the day, the full month name and the year, with month names in
        // Russian from the ru-RU locale. The formatter is created again for every header bind.
        final DateTimeFormatter dtf = DateTimeFormat.forPattern("dd MMMMM yyyy")
                .withLocale(new Locale("ru", "RU"));

        final HistoryModel item = getItem(position);
        if (item != null) {
            // The header text comes from the first row of its group, and getHeaderId puts only
            // same-day rows in a group, so the date holds for every row under it.
            holder.text.setText(dtf.print(new DateTime(item.date)));
        }

        // The alpha is set on each bind, so headers are always drawn at 75 percent opacity, even
        // after recycling.
        convertView.setAlpha(0.75f);

        return convertView;
    }

    /**
     * The header id is the year times 1000 plus the day of the year, from 1 to 366. Adjacent rows
     * with the same value share a header, and a null item returns 0, which no real date produces.
     */
    @Override
    public long getHeaderId(int position) {
        final HistoryModel item = getItem(position);
        if (item != null) {
            // Joda's DateTime constructor interprets item.date in the device's default time zone,
            // so the day boundary used for grouping follows that zone.
            DateTime date = new DateTime(item.date);
            return date.getYear() * 1000L + date.getDayOfYear();
        }
        return 0;
    }

    private class HeaderViewHolder {
        TextView text;
    }

    /**
     * Caches the row's child views found at inflation. getView stores it with setTag and reads it
     * with getTag, so holder and row stay paired for the row's lifetime.
     */
    static class ViewHolder {
        LinearLayout statusLayout;
        TextView status;
        TextView price;
        TextView name_orders;
        TextView order_number;
        LinearLayout into_basket;
        LinearLayout imageContainer;
        LinearLayout case1;
        LinearLayout case2;
        LinearLayout case3;
        LinearLayout case4;
        ImageView imageCase1;
        ImageView image1Case2;
        ImageView image2Case2;
        ImageView image1Case3;
        ImageView image2Case3;
        ImageView image3Case3;
        ImageView image1Case4;
        ImageView image2Case4;
        ImageView image3Case4;
        ImageView image4Case4;
        View rowView;
        View price_and_basket;
    }
}
