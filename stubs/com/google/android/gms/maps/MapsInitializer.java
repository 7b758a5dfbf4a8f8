// Stand-in for Google Play services Maps: there is nothing to initialise, so it always succeeds.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /**
     * Returns 0, Play services' ConnectionResult.SUCCESS.
     */
    public static synchronized int initialize(Context context) {
        return 0;
    }
}
