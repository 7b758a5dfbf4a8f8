/*
 * Shows past orders in a sticky-header list and lets the user tap an order to choose it. Each row
 * shows the price, the item names, the order number and up to four category images. Rows are
 * grouped under a header for each calendar day. getView fills a recycled or new row through a
 * ViewHolder. It keeps only the options that have a menu category image and picks one of four
 * image layouts by how many remain. Taps on the row or on its price area go to actionByClick,
 * which formats the order date and passes it with the order id to the hosting
 * ActivityFeedbackOrderHistory_. getHeaderView and getHeaderId read the same date, so the header
 * text matches the grouping.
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

import ru.quarorel.dpsorder.ActivityFeedbackOrderHistory_;
import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.HistoryItem;
import ru.quarorel.dpsorder.server.model.HistoryModel;
import ru.quarorel.dpsorder.utils.Utils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Both view methods inflate their own layouts, so the resource id 0 passed to super is not used
 * for inflation; the rows come from ArrayAdapter's own item list, which starts empty.
 */
public class FeedbackOrderHistoryAdapter extends ArrayAdapter<HistoryModel> implements StickyListHeadersAdapter {

    final LayoutInflater mInflater;
    /**
     * Kept so actionByClick can cast it to the hosting activity, so the adapter must be built with
     * an ActivityFeedbackOrderHistory_ instance; any other context throws ClassCastException on
     * the first tap.
     */
    private final Context mContext;

    public FeedbackOrderHistoryAdapter(Context context) {
        super(context, 0);

        this.mContext = context;
        this.mInflater = LayoutInflater.from(getContext());
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        final View rowView;
        // A new row looks up every child view once and stores them in a ViewHolder kept as the
        // row's tag. A recycled row reads that holder back, so findViewById does not run on every
        // bind.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.item_history, null, true);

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

            {
                holder.textViewIntoBasket = holder.price_and_basket.findViewById(R.id.textViewIntoBasket);
                holder.textViewIntoBasket.setText(R.string.choose);
            }

            holder.rowView = rowView;
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            rowView = convertView;
        }

        // A null item skips all binding, so a recycled row keeps the text, images and listeners it
        // was last bound with.
        final HistoryModel item = getItem(position);
        if (item != null) {
            // Listeners are attached again on every bind because each anonymous class captures
            // this position's item. Without this, a recycled row would report the order it showed
            // before. The price area and the whole row do the same thing.
            holder.price_and_basket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionByClick(item);
                }
            });
            holder.rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionByClick(item);
                }
            });

            // Only options whose parent_item has a non-empty category image in RequestManager are
            // kept, and their count picks the layout. For example, six options of which two have
            // no image leave four, which selects case4.
            List<HistoryItem> list = new ArrayList<>();
            for (HistoryItem historyItem : item.order_item_options) {
                if (!TextUtils.isEmpty(RequestManager.getInstance().getMenuCategoryImage(historyItem.item_option.parent_item))) {
                    list.add(historyItem);
                }
            }

            // Every branch sets all four containers, so a recycled row never keeps a container
            // left visible by an earlier binding. Counts above four fall to default, which shows
            // only the first four images.
            switch (list.size()) {
                case 1:
                    holder.case1.setVisibility(View.VISIBLE);
                    holder.case2.setVisibility(View.GONE);
                    holder.case3.setVisibility(View.GONE);
                    holder.case4.setVisibility(View.GONE);

                    // The URL is a fixed host prefix plus the path from RequestManager. no_image
                    // shows while loading and on failure, and dontAnimate drops Glide's transition
                    // so the image does not fade in when a row is rebound.
                    String url = "https://menu.example" + RequestManager.getInstance().getMenuCategoryImage(list.get(0).item_option.parent_item);
                    Glide.with(getContext()).load(url)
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

                // With no usable image, the single slot loads the no_image drawable itself. This
                // replaces any picture a recycled row still held from another order.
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
            // The price is formatted by Utils, and the order id is put into the order_number
            // string resource with String.format.
            holder.price.setText(Utils.doubleToFormattedString(item.getPrise()));
            holder.name_orders.setText(item.getNames());
            holder.order_number.setText(String.format(getContext().getResources().getString(R.string.order_number), item.id));

        }
        return rowView;
    }

    /**
     * The date is printed as day, full month name and year, using Russian month names from the
     * ru-RU locale. The id and that text go to sendResult on the hosting activity. The formatter
     * is built again on each tap.
     */
    private void actionByClick(HistoryModel item) {
        final DateTimeFormatter dtf = DateTimeFormat.forPattern("dd MMMMM yyyy")
                .withLocale(new Locale("ru", "RU"));
        String date = dtf.print(new DateTime(item.date));
        ((ActivityFeedbackOrderHistory_) mContext).sendResult(item.id, date);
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

        // Same pattern and locale as actionByClick, so the header shows the date in the same form
        // that a tap sends back.
        final DateTimeFormatter dtf = DateTimeFormat.forPattern("dd MMMMM yyyy")
                .withLocale(new Locale("ru", "RU"));

        final HistoryModel item = getItem(position);
        if (item != null) {
            holder.text.setText(dtf.print(new DateTime(item.date)));
        }

        // Set on every bind, so each header is drawn at 75 percent opacity over the rows scrolling
        // under it.
        convertView.setAlpha(0.75f);

        return convertView;
    }

    /**
     * Rows with equal ids that sit next to each other share one header. The id is the year times
     * 1000 plus the day of year (1 to 366), so the 0 returned for a null item never matches a real
     * date.
     */
    @Override
    public long getHeaderId(int position) {
        final HistoryModel item = getItem(position);
        if (item != null) {
            // Joda's DateTime constructor reads the value in the device's default time zone, so
            // which rows share a day follows that zone.
            DateTime date = new DateTime(item.date);
            return date.getYear() * 1000L + date.getDayOfYear();
        }
        return 0;
    }

    private class HeaderViewHolder {
        TextView text;
    }

    /**
     * Holds every child reference looked up when a row is inflated; getView stores it as the row's
     * tag and reuses it on every later bind of that row.
     */
    static class ViewHolder {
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
        TextView textViewIntoBasket;
    }
}
