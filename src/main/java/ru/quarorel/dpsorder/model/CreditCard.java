package ru.quarorel.dpsorder.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Credit card bound to the account at the bank. Parcelable because the chosen card is returned in
 * the "credit_card" extra.
 */
public class CreditCard implements Parcelable {
    private String bindingId; // id привязки карты
    private String maskedPan; // маскированный номер карты

    public static final Creator<CreditCard> CREATOR = new Creator<CreditCard>() {
        @Override
        public CreditCard createFromParcel(Parcel in) {
            return new CreditCard(in);
        }

        @Override
        public CreditCard[] newArray(int size) {
            return new CreditCard[size];
        }
    };

    public CreditCard() {
    }

    protected CreditCard(Parcel in) {
        bindingId = in.readString();
        maskedPan = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bindingId);
        dest.writeString(maskedPan);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getBindingId() {
        return bindingId;
    }

    public String getMaskedPan() {
        return maskedPan;
    }
}
