/*
 * Shows each BrandItemModel as a single line of text, its name, in the platform's one-text list
 * row. A row handed back for reuse is refilled instead of inflated again.
 */
package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ru.quarorel.dpsorder.model.BrandItemModel;

/**
 * Names of a brand's menu entries (PDF files or links) for FragmentBrandMenu.
 */
public class AdapterMenuBrands extends ArrayAdapter<BrandItemModel> {

    public AdapterMenuBrands(@NonNull Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        View rowView = view;
        if (rowView == null) {
            // Passing parent with attachToRoot false lets the list's layout params apply to the
            // row while the list still adds the row itself.
            rowView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // A null entry in the list shows as an empty row instead of throwing.
        BrandItemModel item = getItem(position);
        ((TextView) rowView.findViewById(android.R.id.text1)).setText(item != null ? item.name : null);
        return rowView;
    }
}
