package ru.quarorel.dpsorder;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import java.util.List;

import ru.quarorel.dpsorder.server.model.Banner;
import ru.quarorel.dpsorder.utils.Settings;

/**
 * Brand choice of the multi-brand build in its old design. MULTIBRAND and BRAND_OLD_DESIGN are
 * false in this build: it has only the members DialogBanner, LifecycleHandler and
 * ActivityInfoRestaurant use.
 */
@EActivity
public class ActivityBrandOldDesign extends BaseDPSOrderActivity {

    @Extra
    boolean fromMainByBack;

    public boolean isFromSplash() {
        return getIntent().getBooleanExtra("fromSplash", false);
    }

    public boolean isFromMainByBack() {
        return fromMainByBack;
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
