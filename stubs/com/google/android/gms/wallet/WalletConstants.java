// Stand-in for Google Play services Wallet (Google Pay), which is not served as a package that
// runs off a device; see PaymentsClient.
package com.google.android.gms.wallet;

public final class WalletConstants {

    public static final int ENVIRONMENT_PRODUCTION = 1;

    private WalletConstants() {
    }
}
