/*
 * A label shown on a dish, with its text, colors and sort order, read from snake_case keys. It can
 * be copied from another label or built from the stored MenuLabelRealm form.
 */
package ru.quarorel.dpsorder.server.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import ru.quarorel.dpsorder.model.menuRealm.MenuLabelRealm;

public class MenuLabel implements Serializable {
    public String text;
    @SerializedName("text_color")
    public String textColor;
    @SerializedName("background_color")
    public String backgroundColor;
    /**
     * Kept as an Integer, so it stays null when the key or the stored value is absent.
     */
    @SerializedName("order_by")
    public Integer orderBy;

    public MenuLabel(@NonNull MenuLabel menuLabel) {
        text = menuLabel.text;
        textColor = menuLabel.textColor;
        backgroundColor = menuLabel.backgroundColor;
        orderBy = menuLabel.orderBy;
    }

    public MenuLabel(@NonNull MenuLabelRealm label) {
        text = label.getText();
        textColor = label.getTextColor();
        backgroundColor = label.getBackgroundColor();
        orderBy = label.getOrderBy();
    }
}
