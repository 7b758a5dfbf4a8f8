/*
 * Binds Cuisine entries to rows of the item_brand layout for a list view. Rows are inflated once
 * and then recycled, with a ViewHolder kept in the view tag so later binds skip the findViewById
 * lookups. Each bind loads the background and logo through Glide from a fixed base URL plus the
 * entry's relative path. It then fills the name, label and description, and hides the action,
 * distance and address views.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.model.Cuisine;
import ru.quarorel.dpsorder.utils.Utils;

public class AdapterCuisine extends ArrayAdapter<Cuisine> {


    /**
     * Built once in the constructor from getContext() and reused for every row inflation.
     */
    LayoutInflater mInflater = null;
    Context context;

    public AdapterCuisine(@NonNull Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());
    }


    /**
     * Hold views of the ListView to improve its scrolling performance
     */
    static class ViewHolder {
        public ImageView image_bg;

        public TextView brand_name;
        public ImageView logo;
        public View layout_actions;
        public TextView events;
        public TextView actions;
        public TextView distance;
        public TextView delivery;
        public TextView hashtags;
        public CardView card_view;
        public TextView address_rest;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A non-null view is a recycled row that already carries its ViewHolder in its tag, so
        // only the null branch inflates and looks up views.
        View rowView = view;
        // Reuse views
        ViewHolder holder;


        if (rowView == null) {
            holder = new ViewHolder();
            // With a null parent the attach flag has no effect, so the row comes back unattached
            // and the list view adds it itself.
            rowView = mInflater.inflate(R.layout.item_brand, null, true);

            holder.image_bg = rowView.findViewById(R.id.image_bg);
            holder.logo = rowView.findViewById(R.id.logo);
            holder.brand_name = rowView.findViewById(R.id.brand_name);


            holder.layout_actions = rowView.findViewById(R.id.layout_actions);


            holder.distance = rowView.findViewById(R.id.distance);
            holder.delivery = rowView.findViewById(R.id.delivery);
            holder.hashtags = rowView.findViewById(R.id.hashtags);
            holder.address_rest = rowView.findViewById(R.id.address_rest);

            holder.card_view = rowView.findViewById(R.id.card_view);


            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Cuisine cuisine = getItem(position);

        if (cuisine != null) {
            // A recycled row shows the no_image drawable while the new background loads, and keeps
            // it if loading fails. dontAnimate skips Glide's fade, so reused rows switch images at
            // once.
            Glide.with(getContext())
                    .load("https://shop.example" + cuisine.getBackground())
                    .placeholder(AppCompatResources.getDrawable(getContext(), R.drawable.no_image))
                    .error(AppCompatResources.getDrawable(getContext(), R.drawable.no_image))
                    .dontAnimate()
                    .into(holder.image_bg);

            holder.logo.setScaleType(ImageView.ScaleType.FIT_CENTER);

            Glide.with(getContext())
                    .load("https://shop.example" + cuisine.getLogo())
                    .placeholder(R.drawable.no_image)
                    .error(R.drawable.no_image)
                    .transform(new Utils.RoundedCornersTransform(getContext(), 5, 2))
                    .dontAnimate()
                    .into(holder.logo);

            holder.brand_name.setText(cuisine.getName());

            // TextUtils.isEmpty treats null and an empty string alike, so a missing label hides
            // the delivery view. The else branch must set VISIBLE again because a recycled row may
            // have been hidden by an earlier item.
            if (TextUtils.isEmpty(cuisine.getLabel())) {
                holder.delivery.setVisibility(View.GONE);
            } else {
                holder.delivery.setText(cuisine.getLabel());
                holder.delivery.setVisibility(View.VISIBLE);
            }

            holder.hashtags.setText(cuisine.getDescription());

            // These three views are hidden on every bind, so this list never shows actions,
            // distance or address for a cuisine.
            holder.layout_actions.setVisibility(View.GONE);
            holder.distance.setVisibility(View.GONE);
            holder.address_rest.setVisibility(View.GONE);

        }


        // Applied even when the item is null: radius 0 below API 21, otherwise 26 pixels, since
        // CardView.setRadius takes pixels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            holder.card_view.setRadius(0);
        } else {
            holder.card_view.setRadius(26);
        }

        return rowView;
    }
}
