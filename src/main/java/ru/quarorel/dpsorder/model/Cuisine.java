/*
 * Holds one cuisine's id, name, logo, background, label and description as final values set once
 * in the constructor; with no setters, a changed cuisine needs a new instance.
 */
package ru.quarorel.dpsorder.model;

/**
 * Cuisine shown on the cuisine choice screen, built from a menu category flagged as a cuisine.
 */
public class Cuisine {
    private final int id;
    private final String name;
    private final String logo;
    private final String background;
    private final String label;
    private final String description;

    /**
     * Stores every argument as given, nulls included; nothing is checked.
     */
    public Cuisine(int id, String name, String logo, String background, String label, String description) {
        this.id = id;
        this.name = name;
        this.logo = logo;
        this.background = background;
        this.label = label;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getBackground() {
        return background;
    }

    public String getLabel() {
        return label;
    }

    public String getDescription() {
        return description;
    }
}
