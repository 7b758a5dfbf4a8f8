package ru.quarorel.dpsorder.server.model;

/**
 * Message for the order screen; types 1 and 3 are shown to the user.
 */
public class InfoMessage {
    private int type;
    private String text;

    public int getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
