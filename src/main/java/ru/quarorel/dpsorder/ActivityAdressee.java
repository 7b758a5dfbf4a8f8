package ru.quarorel.dpsorder;

import android.text.TextUtils;
import android.widget.EditText;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.ServerAddress;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * Creates a delivery address, or edits the saved one with the "id" extra. The address is stored
 * in Realm at once; with an account it also goes to the server, and the saved list is then
 * replaced by the server's. An address the server doesn't have yet keeps a negative local id.
 */
@EActivity(R.layout.activity_adressee)
public class ActivityAdressee extends BaseDPSOrderActivity {

    /**
     * Id of the address to edit; 0 (no extra) creates a new one.
     */
    @Extra
    int id;

    @ViewById
    EditText adressee_name;
    @ViewById
    EditText adressee_street;
    @ViewById
    EditText adressee_house;
    @ViewById
    EditText adressee_building;
    @ViewById
    EditText adressee_corpus;
    @ViewById
    EditText adressee_apartment;
    @ViewById
    EditText adressee_entrance;
    @ViewById
    EditText adressee_floor;
    @ViewById
    EditText adressee_comment;

    /**
     * Account and city of the address being edited, kept as they were.
     */
    private Integer account;
    private Integer city;

    @AfterViews
    void initActivity() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(id != 0 ? R.string.adressee_title_edit : R.string.adressee_title_new);
        }
        if (id != 0) {
            ServerAddress address = RealmManager.getInstance().getAddress(id);
            if (address != null) {
                adressee_name.setText(address.getName());
                adressee_street.setText(address.getStreet());
                adressee_house.setText(address.getHouse());
                adressee_building.setText(address.getBuilding());
                adressee_corpus.setText(address.getCorpus());
                adressee_apartment.setText(address.getApartment());
                adressee_entrance.setText(address.getEntrance());
                adressee_floor.setText(address.getFloor());
                adressee_comment.setText(address.getComment());
                account = address.getAccount();
                city = address.getCity();
            }
        }
    }

    @Click
    void adressee_save() {
        boolean valid = required(adressee_street);
        valid = required(adressee_house) && valid;
        if (BuildConfig.FLAT_IS_MANDATORY) {
            valid = required(adressee_apartment) && valid;
        }
        if (!valid) {
            return;
        }
        ServerAddress address = new ServerAddress();
        address.setId(id);
        address.setName(text(adressee_name));
        address.setStreet(text(adressee_street));
        address.setHouse(text(adressee_house));
        address.setBuilding(text(adressee_building));
        address.setCorpus(text(adressee_corpus));
        address.setApartment(text(adressee_apartment));
        address.setEntrance(text(adressee_entrance));
        address.setFloor(text(adressee_floor));
        address.setComment(text(adressee_comment));
        address.setAccount(account);
        address.setCity(city != null ? city : Settings.getCityId());
        Utils.showProgress(this);
        saveAddress(address);
    }

    /**
     * Marks an empty field; true when it has text.
     */
    private boolean required(EditText field) {
        if (TextUtils.isEmpty(text(field))) {
            field.setError(getString(R.string.hint_necessary));
            return false;
        }
        return true;
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    @Background
    void saveAddress(ServerAddress address) {
        if (address.getId() == 0) {
            address.setId(newLocalId());
        }
        RealmManager.getInstance().addAddress(address);
        if (Settings.getAccount() != null) {
            if (Utils.isAddressLocal(this, address.getId())) {
                RequestManager.getInstance().addAddress(address);
            } else {
                RequestManager.getInstance().updateAddress(address);
            }
            // The server's list replaces the local one, the new address with its server id. If
            // the server can't be reached the local copy stays.
            RequestManager.getInstance().getAddresses();
        }
        onAddressSaved();
    }

    /**
     * Below every stored id and below 0, so it can't meet a server id.
     */
    private int newLocalId() {
        int min = 0;
        List<ServerAddress> addresses = RealmManager.getInstance().getAddresses();
        for (ServerAddress address : addresses) {
            min = Math.min(min, address.getId());
        }
        return min - 1;
    }

    @UiThread
    void onAddressSaved() {
        Utils.hideProgress();
        finish();
    }

    @OptionsItem(android.R.id.home)
    void home() {
        finish();
    }
}
