/* Stand-in for Play services' ConnectionResult: why a GoogleApiClient could not connect. The
 * stand-in client always connects (it only needs the device's LocationManager), so this is only
 * the type of OnConnectionFailedListener's argument. */
package com.google.android.gms.common;

public final class ConnectionResult {

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
