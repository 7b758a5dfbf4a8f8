// Stand-in for the Google Play services API failure: the wallet stand-in fails with it.
package com.google.android.gms.common.api;

public class ApiException extends Exception {

    public ApiException(String message) {
        super(message);
    }
}
