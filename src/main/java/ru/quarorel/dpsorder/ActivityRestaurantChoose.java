/*
 * initActivity fills a RestaurantAdapter from RequestManager's saved restaurants and shows the
 * empty view when there are no rows. A tap on a row puts that row's restaurant id and name in the
 * result Intent and finishes with RESULT_OK, while the up arrow finishes with no result set.
 */
package ru.quarorel.dpsorder;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.Restaurant;

/**
 * Restaurant picker for the feedback screen. It lists the saved restaurants, after an "all
 * restaurants" item (id 0) when addAllRestaurantItem is set, and returns the chosen one as
 * "restaurant_id" and "text".
 */
@EActivity(R.layout.activity_restaurant_choose)
public class ActivityRestaurantChoose extends BaseDPSOrderActivity {

    @Extra
    boolean addAllRestaurantItem;

    @ViewById
    ListView list;
    @ViewById
    TextView empty;

    private RestaurantAdapter adapter;

    @AfterViews
    void initActivity() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.choose_restaurant_feedback);

        adapter = new RestaurantAdapter(this);
        // The all item is added before the saved list, so it is at position 0, and the empty view
        // does not show while the flag is set.
        if (addAllRestaurantItem) {
            Restaurant all = new Restaurant();
            all.id = 0;
            all.name = getString(R.string.restaurant_choose_all);
            adapter.add(all);
        }
        adapter.addAll(RequestManager.getInstance().getSavedRestaurants());
        list.setEmptyView(empty);
        list.setAdapter(adapter);
    }

    @ItemClick
    void list(int position) {
        // List positions match adapter positions, so the item under the tap is the one returned;
        // for the all item the id is 0.
        Restaurant restaurant = adapter.getItem(position);
        Intent data = new Intent();
        data.putExtra("restaurant_id", restaurant.id);
        data.putExtra("text", restaurant.name);
        setResult(RESULT_OK, data);
        finish();
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }

    /**
     * A row shows the restaurant's name and, when it has one, its address.
     */
    static class RestaurantAdapter extends ArrayAdapter<Restaurant> {

        private final LayoutInflater mInflater;

        RestaurantAdapter(Context context) {
            // Resource 0 is passed because getView inflates the row layout itself.
            super(context, 0);
            mInflater = LayoutInflater.from(context);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused, and only its texts and the address visibility are reset.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_restaurant_choose, parent, false);
            }
            Restaurant restaurant = getItem(position);
            TextView name = convertView.findViewById(R.id.restaurant_choose_name);
            TextView address = convertView.findViewById(R.id.restaurant_choose_address);
            name.setText(restaurant.name);
            address.setText(restaurant.address);
            // An address that is null or empty hides its view, so such rows show the name alone;
            // the visibility is set on every bind because rows are recycled.
            address.setVisibility(restaurant.address == null || restaurant.address.isEmpty() ? View.GONE : View.VISIBLE);
            return convertView;
        }
    }
}
