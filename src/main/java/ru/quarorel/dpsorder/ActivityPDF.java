package ru.quarorel.dpsorder;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

/**
 * PDF menu of a brand. Only FragmentBrandMenu starts it, whose list stays empty in this build
 * (DELIVERY is true, MULTIBRAND false): it has only the extras that caller sets.
 */
@EActivity
public class ActivityPDF extends BaseDPSOrderActivity {

    @Extra
    String name;

    @Extra
    String url;
}
