package ru.quarorel.dpsorder.model;

/**
 * User location used to search brands nearby. Stored as JSON in Settings.
 */
public class GeoLocationModel {
    private double latitude; // широта
    private double longitude; // долгота

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
