package ru.quarorel.dpsorder;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import ru.quarorel.dpsorder.server.model.Action;

/**
 * Screen of a promotion of the old API, opened by DialogBanner with the "action" extra. The old
 * promotions are switched off in this build (BuildConfig.NEW_ACTIONS is true), so nothing opens
 * it and it has no content of its own.
 */
@EActivity
public class ActivityActionOld extends BaseDPSOrderActivity {

    @Extra
    Action action;
}
