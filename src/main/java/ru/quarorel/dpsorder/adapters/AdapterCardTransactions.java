package ru.quarorel.dpsorder.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import ru.quarorel.dpsorder.R;
import ru.quarorel.dpsorder.server.model.LoyaltyCardTransaction;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * Rows of the loyalty card operations on ActivityMyCard: the check date, the price and the
 * bonus. ActivityMyCard builds it with the application context, so the row layout uses no theme
 * attributes.
 */
public class AdapterCardTransactions extends ArrayAdapter<LoyaltyCardTransaction> {

    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormat.forPattern("dd.MM.yyyy HH:mm");

    private final LayoutInflater mInflater;

    public AdapterCardTransactions(@NonNull Context context) {
        super(context, 0);
        mInflater = LayoutInflater.from(getContext());
    }

    static class ViewHolder {
        TextView date;
        TextView price;
        TextView bonus;
    }

    @NonNull
    @Override
    public View getView(int position, View view, @NonNull ViewGroup parent) {
        View rowView = view;
        ViewHolder holder;
        if (rowView == null) {
            rowView = mInflater.inflate(R.layout.item_card_transaction, parent, false);
            holder = new ViewHolder();
            holder.date = rowView.findViewById(R.id.transaction_date);
            holder.price = rowView.findViewById(R.id.transaction_price);
            holder.bonus = rowView.findViewById(R.id.transaction_bonus);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        LoyaltyCardTransaction transaction = getItem(position);
        if (transaction != null) {
            holder.date.setText(formatDate(transaction.check_date));
            // Price and bonus are kept in hundredths, like the card balance.
            holder.price.setText(getContext().getString(R.string.card_transaction_price,
                    Utils.doubleToFormattedString(transaction.price / 100.0)));
            String bonus = Utils.doubleToFormattedString(transaction.bonus / 100.0);
            holder.bonus.setText(transaction.bonus > 0
                    ? getContext().getString(R.string.card_transaction_bonus_plus, bonus)
                    : bonus);
        }
        return rowView;
    }

    /**
     * The check date as "dd.MM.yyyy HH:mm"; a date that is not ISO 8601 is shown as it came.
     */
    private static String formatDate(String checkDate) {
        if (checkDate == null) {
            return "";
        }
        try {
            return DATE_FORMAT.print(new DateTime(checkDate));
        } catch (IllegalArgumentException e) {
            return checkDate;
        }
    }
}
