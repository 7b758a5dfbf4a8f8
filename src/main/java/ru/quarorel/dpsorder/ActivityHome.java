/*
 * Shows the user's saved delivery addresses in a list and, on a tap, returns the chosen address to
 * the calling screen as a result. Each time the screen resumes it rebuilds the adapter and loads
 * addresses from RealmManager; onGetServerAddress then fills the list and switches between the
 * list and the empty view on the UI thread. A long tap offers editing (opens ActivityAdressee_) or
 * deleting. Deleting runs in the background, either locally or through RequestManager, and then
 * reruns onResume so the list is reloaded.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ItemLongClick;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.adapters.HomeAdapter;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEventCategory;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsEvents;
import ru.quarorel.dpsorder.utils.analytics.AnalyticsPages;

@EActivity(R.layout.home)
public class ActivityHome extends BaseDPSOrderActivity {

    @ViewById
    ListView listHome;
    @ViewById
    TextView empty;

    /**
     * Replaced with a new instance on every onResume, so positions used by the click handlers
     * always refer to the most recently loaded list.
     */
    HomeAdapter homeAdapter;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null)
            getSupportActionBar().setDefaultDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @ItemClick
    void listHome(int position) {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK,
                AnalyticsEvents.ADDRESS_FOR_DELIVERY_CLICK);
        Intent intent = new Intent();
        // A position with no address leaves the screen open and sets no result.
        ServerAddress address = homeAdapter.getItem(position);
        if (address != null) {
            String street = TextUtils.isEmpty(address.getStreet()) ? "" : address.getStreet();
            String house = TextUtils.isEmpty(address.getHouse()) ? "" : address.getHouse();
            String corpus = TextUtils.isEmpty(address.getCorpus()) ? "" : address.getCorpus();
            String apartment = TextUtils.isEmpty(address.getApartment()) ? "" : address.getApartment();
            // Builds a one-line address from the non-empty parts, each with its Russian prefix.
            // Example: street "Lenina", house "5", no corpus, apartment "12" gives "Lenina, д.5,
            // кв.12 " with a trailing space. If every part is empty the payload is "".
            String payload = (street.isEmpty() ? "" : street + ", ") +
                    (house.isEmpty() ? "" : "д." + house + ", ") +
                    (corpus.isEmpty() ? "" : "корп." + corpus + ", ") +
                    (apartment.isEmpty() ? "" : "кв." + apartment + " ");

            // A non-empty address name replaces the built address text entirely, so the caller
            // receives either the name or the street line, never both.
            payload = !TextUtils.isEmpty(address.getName()) ? address.getName() : payload;
            intent.putExtra("address", payload);
            intent.putExtra("id", address.getId());
            // The caller reads the "address" text and the "id" from this result; finish() returns
            // control to it at once.
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    /*
* Долгое нажатие: диалог редактирования или удаления адреса
*/
    @ItemLongClick(R.id.listHome)
    void listHomeLong(final int position) {
        try {
            trackEvent(AnalyticsEventCategory.BUTTON_CLICK,
                    AnalyticsEvents.ADDRESS_FOR_DELIVERY_LONG_TAP);
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(null);

            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                    this, android.R.layout.select_dialog_item);


            arrayAdapter.add(getString(R.string.edit));
            arrayAdapter.add(getString(R.string.delete));

            builder.setNegativeButton(android.R.string.cancel, null);

            builder.setAdapter(arrayAdapter,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Item 0 is "edit" and item 1 is "delete", in the order they were
                                // added to arrayAdapter.
                                if (which == 0) {
                                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK,
                                            AnalyticsEvents.EDIT_ADDRESS_CLICK);
                                    // The address is looked up again when the choice is made,
                                    // using the position captured at long-tap time.
                                    ServerAddress address = homeAdapter.getItem(position);
                                    if (address != null) {
                                        ActivityAdressee_.intent(ActivityHome.this).id(address.getId()).start();
                                    }
                                } else {
                                    trackEvent(AnalyticsEventCategory.BUTTON_CLICK,
                                            AnalyticsEvents.DELETE_ADDRESS_CLICK);
                                    ServerAddress address = homeAdapter.getItem(position);
                                    if (address != null) {
                                        // Runs on a background thread because removeAddress is
                                        // annotated @Background.
                                        removeAddress(address.getId());
                                    }
                                }

                            } catch (Exception e) {
                            }
                        }
                    });
            builder.create().show();

            trackEvent(AnalyticsEventCategory.USER_EXPERIENCE, AnalyticsEvents.SHOW_ON_LONG_TAP_DIALOG);
        } catch (Exception e) {
        }
    }

    @Background
    void removeAddress(int id) {
        // Utils.isAddressLocal decides where the address lives: local ones are removed from Realm,
        // others through a server request.
        if (Utils.isAddressLocal(this, id)) {
            RealmManager.getInstance().deleteAddress(id);
        } else {
            RequestManager.getInstance().deleteAddress(id);
        }
        onRemoveAddress();
    }

    @UiThread
    void onRemoveAddress() {
        // Calls onResume directly to repeat the whole reload: analytics page, progress indicator,
        // a new adapter and a fresh read from Realm.
        onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();

        trackPage(AnalyticsPages.ADDRESS_LIST_PAGE);

        // The progress indicator shown here is hidden at the start of onGetServerAddress.
        Utils.showProgress(this);

        // update ui(adapter)
        listHome.setEmptyView(empty);
        homeAdapter = new HomeAdapter(this);
        listHome.setAdapter(homeAdapter);

        // Only the addresses stored in Realm are shown; nothing is fetched from the server here.
        onGetServerAddress(RealmManager.getInstance().getAddresses());
    }

    @Click(R.id.fabInfo)
    void onFabClick() {
        trackEvent(AnalyticsEventCategory.BUTTON_CLICK, AnalyticsEvents.FLOATING_ACTION_BUTTON_CLICK);
        // Starts the address editor without an id.
        ActivityAdressee_.intent(this).start();
    }

    @OptionsItem(android.R.id.home)
    void home() {
        onBackPressed();
    }

    @UiThread
    void onGetServerAddress (List<ServerAddress> addresses) {
        Utils.hideProgress();
        // Clearing first means a null or empty list leaves the adapter with no items, so the empty
        // view is shown.
        homeAdapter.clear();
        if (addresses != null && !addresses.isEmpty()) {
            listHome.setVisibility(View.VISIBLE);
            empty.setVisibility(View.GONE);
            homeAdapter.addAll(addresses);

            // Sets the adapter again even though onResume already set it.
            listHome.setAdapter(homeAdapter);
        }
        else {
            empty.setVisibility(View.VISIBLE);
            listHome.setVisibility(View.GONE);
        }
        // These two lines decide the final visibility from the adapter's item count, overriding
        // whatever the branch above set.
        empty.setVisibility((homeAdapter.getCount() > 0) ? View.GONE : View.VISIBLE);
        listHome.setVisibility((homeAdapter.getCount() > 0) ? View.VISIBLE : View.GONE);
    }
}
