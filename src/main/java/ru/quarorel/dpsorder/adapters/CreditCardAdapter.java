package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import ru.quarorel.dpsorder.model.CreditCard;

/**
 * Bound bank cards, one masked card number per row. Only used with online card payment
 * (CARDS_PAYMENTS), which this build leaves off.
 */
public class CreditCardAdapter extends ArrayAdapter<CreditCard> {

    public CreditCardAdapter(Context context) {
        super(context, android.R.layout.simple_list_item_1);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        CreditCard card = getItem(position);
        if (card != null) {
            view.setText(card.getMaskedPan());
        }
        return view;
    }
}
