/*
 * Loads the city list on a background thread and shows it, with a progress indicator during the
 * load and a retry dialog on failure. A tapped city has its values saved to Settings, and the
 * screen then closes. initActivity starts the load, loadCities fetches from RequestManager, and
 * onCitiesLoad fills the adapter on the main thread.
 */
package ru.quarorel.dpsorder;

import android.content.DialogInterface;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.adapters.CityAdapter;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * City choice. The chosen city's name, id, free-delivery limit, order hours and earliest delivery
 * time go to Settings, and the screen closes.
 */
@EActivity(R.layout.activity_city)
public class ActivityCity extends BaseDPSOrderActivity {

    @ViewById
    ListView list;
    @ViewById
    TextView empty;

    private CityAdapter adapter;

    /**
     * Progress is shown before the load starts and is hidden at the start of onCitiesLoad, on
     * success and on failure.
     */
    @AfterViews
    void initActivity() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.city_title);
        adapter = new CityAdapter(this);
        list.setAdapter(adapter);
        Utils.showProgress(this);
        loadCities();
    }

    @Background
    void loadCities() {
        onCitiesLoad(RequestManager.getInstance().getCities());
    }

    @UiThread
    void onCitiesLoad(List<CityModel> cities) {
        Utils.hideProgress();
        // A null list is treated as a failed request.
        if (cities == null) {
            // Positive leaves the screen, negative retries, as everywhere with this dialog.
            Utils.showNetworkErrorRetry(this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_NEGATIVE) {
                        Utils.showProgress(ActivityCity.this);
                        loadCities();
                    } else if (which == DialogInterface.BUTTON_POSITIVE) {
                        finish();
                    }
                }
            });
            return;
        }
        // Clearing first keeps a repeated load from adding the cities twice.
        adapter.clear();
        adapter.addAll(cities);
        // The empty view is attached only after a successful load, so it does not show while the
        // list is still loading.
        list.setEmptyView(empty);
    }

    @ItemClick
    void list(int position) {
        // The position indexes the adapter, which holds the last list that was loaded.
        CityModel city = adapter.getItem(position);
        Settings.setCity(city.name);
        Settings.setCityId(city.id);
        Settings.setLimit(city.free_delivery_price);
        Settings.setOrderStart(city.order_start);
        Settings.setOrderEnd(city.order_end);
        // The earliest delivery time comes from a method on the model, not from a raw field.
        Settings.setDeliveryTimeStart(city.getDefaultDeliveryTimeStart());
        finish();
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
