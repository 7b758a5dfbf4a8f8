/*
 * Stores one display label, made of its text, a text colour, a background colour and a sort
 * position, converted from the server's MenuLabel. Static helpers turn one label, or a list of
 * labels, into unmanaged Realm objects.
 */
package ru.quarorel.dpsorder.model.menuRealm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;

import ru.quarorel.dpsorder.server.model.MenuLabel;

public class MenuLabelRealm extends RealmObject {
    private String text;
    /**
     * These SerializedName annotations only matter to Gson. When this object is written with Gson,
     * the colour and order fields use the snake_case keys. Realm still stores them under their
     * Java field names.
     */
    @SerializedName("text_color")
    private String textColor;
    @SerializedName("background_color")
    private String backgroundColor;
    @SerializedName("order_by")
    private Integer orderBy;

    public static MenuLabelRealm getRealmObject(MenuLabel menuLabel) {
        // A null label gives null, not an empty label object.
        if (menuLabel == null) return null;
        MenuLabelRealm menuLabelRealm = new MenuLabelRealm();
        menuLabelRealm.setText(menuLabel.text);
        menuLabelRealm.setTextColor(menuLabel.textColor);
        menuLabelRealm.setBackgroundColor(menuLabel.backgroundColor);
        menuLabelRealm.setOrderBy(menuLabel.orderBy);
        return menuLabelRealm;
    }

    public static RealmList<MenuLabelRealm> getRealmObjects(ArrayList<MenuLabel> menuLabels) {
        // A null list gives null. Otherwise the result has one entry per label, in the same order.
        if (menuLabels == null) return null;
        RealmList<MenuLabelRealm> result = new RealmList<>();
        for (MenuLabel menuLabel : menuLabels) {
            result.add(getRealmObject(menuLabel));
        }
        return result;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextColor() {
        return textColor;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public Integer getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Integer orderBy) {
        this.orderBy = orderBy;
    }
}
