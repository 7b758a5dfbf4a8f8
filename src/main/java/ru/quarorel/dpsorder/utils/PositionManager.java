package ru.quarorel.dpsorder.utils;

/**
 * Holder of the device-location tracking that the menu and promotion screens stop when they leave
 * the foreground. Tracking would serve the "near a restaurant" notification, which this build
 * leaves out (BuildConfig.NEAR_RESTORANT_NOTIFICATION is false), so nothing starts it and stop()
 * has nothing to release.
 */
public class PositionManager {

    private static PositionManager instance;

    private PositionManager() {}

    public static synchronized PositionManager getInstance() {
        if (instance == null) {
            instance = new PositionManager();
        }
        return instance;
    }

    public void stop() {
    }
}
