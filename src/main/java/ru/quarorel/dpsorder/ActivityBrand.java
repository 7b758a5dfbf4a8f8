package ru.quarorel.dpsorder;

import java.util.List;

import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * Brand choice of the multi-brand build. MULTIBRAND is false in this build and nothing starts
 * this screen: it has only the members DialogBanner and LifecycleHandler use.
 */
public class ActivityBrand extends BaseDPSOrderActivity {

    public boolean isFromSplash() {
        return getIntent().getBooleanExtra("fromSplash", false);
    }

    public boolean isFromMainByBack() {
        return getIntent().getBooleanExtra("fromMainByBack", false);
    }

    /**
     * The splash must load the brand's data when no brand is saved yet, or when this screen was
     * opened from the splash or by going back from main (the rule of ActivityCuisine).
     */
    public boolean isNeedSplashLoad() {
        return Settings.getBrand() == null || isFromSplash() || isFromMainByBack();
    }

    /**
     * Called by DialogBanner when its banner is closed: the splash loads the brand, or the caller
     * gets RESULT_OK.
     */
    public void startActivityMain(List<Banner> banners, boolean isNeedSplashLoad, int srcAction) {
        if (isNeedSplashLoad) {
            SplashActivity_.intent(this)
                    .brandChange(true)
                    .extras(getIntent())
                    .startForResult(1);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }
}
