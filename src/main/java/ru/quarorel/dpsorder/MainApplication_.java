package ru.quarorel.dpsorder;

/**
 * Holds the running application, so Settings and BasketModel reach its context without one of
 * their own.
 */
public final class MainApplication_ extends MainApplication {
    private static MainApplication INSTANCE_;

    public static MainApplication getInstance() {
        return INSTANCE_;
    }

    @Override
    public void onCreate() {
        INSTANCE_ = this;
        super.onCreate();
    }
}
