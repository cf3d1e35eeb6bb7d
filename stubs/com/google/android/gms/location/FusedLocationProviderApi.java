/* Stand-in for Play services' FusedLocationProviderApi. */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
    /** The newest location the device knows, or null if it knows none. */
    Location getLastLocation(GoogleApiClient client);
}
