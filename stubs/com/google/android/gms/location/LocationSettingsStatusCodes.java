/* Stand-in for Play services' LocationSettingsStatusCodes. */
package com.google.android.gms.location;

public final class LocationSettingsStatusCodes {

    /** The device's location settings satisfy the request. */
    public static final int SUCCESS = 0;

    /** Location is off on the device; the user would have to turn it on. */
    public static final int RESOLUTION_REQUIRED = 6;

    private LocationSettingsStatusCodes() {
    }
}
