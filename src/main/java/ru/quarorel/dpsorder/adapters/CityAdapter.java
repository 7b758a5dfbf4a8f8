/*
 * Lists cities for selection. Rows are recycled through a ViewHolder kept in the view tag, and the
 * row whose name equals the city stored in Settings is marked with a check.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.CityModel;
import ru.quarorel.dpsorder.utils.Settings;

public class CityAdapter extends ArrayAdapter<CityModel> {

    /**
     * Field initialisers run after the super constructor sets the context, so getContext() is
     * usable here.
     */
    final LayoutInflater mInflater = LayoutInflater.from(getContext());

    /**
     * Конструктор
     */
    public CityAdapter(Context context) {
        super(context, 0);
    }

    /**
     * проинфлейтить
     */
    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        final ViewHolder holder;
        // Reuse views
        if (convertView == null) {
            holder = new ViewHolder();
            //инфлейтим свой лэйаут
            convertView = mInflater.inflate(R.layout.item_city, null, true);

            holder.city_name = convertView.findViewById(R.id.text);
            holder.check = convertView.findViewById(R.id.check);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        //получаем нужный пункт
        CityModel item = getItem(position);

        if (item != null) {
            holder.city_name.setText(item.name);

            // Matching uses exact, case-sensitive equality with Settings.getCity(). Non-matching
            // rows are set to GONE so that recycled rows lose an earlier mark.
            holder.check.setVisibility(Settings.getCity().equals(item.name) ? View.VISIBLE : View.GONE);

        }

        return convertView;
    }

    /**
     * Hold views of the ListView to improve its scrolling performance
     */
    static class ViewHolder {
        TextView city_name;
        View check;

    }

}
