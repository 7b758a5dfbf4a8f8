/*
 * Lists ServerAddress entries, each row showing an optional name line above a one-line address
 * built from the address parts. Rows are recycled through a ViewHolder kept in the view tag, so
 * the two TextViews are looked up only when a row is first inflated.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.ServerAddress;

/**
 * Saved delivery addresses: the address name, when there is one, above the full address.
 */
public class HomeAdapter extends ArrayAdapter<ServerAddress> {

    /**
     * A field initializer runs after the ArrayAdapter constructor has stored the context, so
     * getContext() is already set here.
     */
    final LayoutInflater mInflater = LayoutInflater.from(getContext());

    public HomeAdapter(Context context) {
        // Resource id 0 is passed because getView inflates item_home itself and never asks the
        // superclass to create a row.
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_home, parent, false);
            holder.name = convertView.findViewById(R.id.home_name);
            holder.address = convertView.findViewById(R.id.home_address);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ServerAddress item = getItem(position);
        if (item != null) {
            holder.name.setText(item.getName());
            // An empty or null name collapses its line with GONE, so the address moves up instead
            // of leaving a blank gap.
            holder.name.setVisibility(TextUtils.isEmpty(item.getName()) ? View.GONE : View.VISIBLE);
            holder.address.setText(addressLine(item));
        }
        return convertView;
    }

    /**
     * "street, д.5, корп.2, стр.1, кв.12, подъезд 3, этаж 4", leaving out the empty parts.
     */
    private static String addressLine(ServerAddress address) {
        StringBuilder line = new StringBuilder();
        append(line, "", address.getStreet());
        append(line, "д.", address.getHouse());
        append(line, "корп.", address.getCorpus());
        append(line, "стр.", address.getBuilding());
        append(line, "кв.", address.getApartment());
        append(line, "подъезд ", address.getEntrance());
        append(line, "этаж ", address.getFloor());
        return line.toString();
    }

    /**
     * A separator goes only between parts that are present. With street "Lenina", no house and
     * apartment "12" the result is "Lenina, кв.12". With no street and house "5" it starts "д.5",
     * with no leading comma.
     */
    private static void append(StringBuilder line, String prefix, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (line.length() > 0) {
            line.append(", ");
        }
        line.append(prefix).append(value);
    }

    static class ViewHolder {
        TextView name;
        TextView address;
    }
}
