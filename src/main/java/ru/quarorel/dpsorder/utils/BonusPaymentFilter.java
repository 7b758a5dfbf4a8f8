package ru.quarorel.dpsorder.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Input filter of the bonus amount in the order check. A change is refused when the field would
 * no longer hold an amount in roubles with at most two decimals (so the check's TextWatcher can
 * always parse it), or when that amount would exceed what may be paid with bonus: the balance, and
 * no more than the total times the reduction factor. The empty field is allowed.
 */
public class BonusPaymentFilter implements InputFilter {

    private static final Pattern AMOUNT = Pattern.compile("\\d+(\\.\\d{0,2})?|\\.\\d{1,2}");

    private final double maxAmount;

    public BonusPaymentFilter(double balanceRub, double orderTotal, double reductionFactor) {
        maxAmount = Math.min(balanceRub, orderTotal * reductionFactor);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        // A refused change keeps the old text: the replaced part of dest is returned as is.
        if (!AMOUNT.matcher(result).matches() || Double.parseDouble(result) > maxAmount) {
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}
