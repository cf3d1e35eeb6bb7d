/*
 * Gets one device location and hands it to a LocationCallback. On Android Q and later,
 * requestLocation uses only the Play services fused provider. Before Q it tries the last known GPS
 * fix and then the network fix. Failing both, it subscribes to every enabled provider and posts a
 * fallback task for 20 seconds later. The first listener to fire removes both listeners and the
 * pending fallback. The fallback itself reports the newer last-known fix, or null. requestLocation
 * must run first, because it sets the callback and locationManager that the listeners and fallback
 * use.
 */
package com.ss.namecard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.ss.common.Logger;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("MissingPermission")
public class UserLocationUtil {
    /**
     * Fetched lazily in requestLocation, and only before Q; the listeners and fallback task use
     * it.
     */
    private LocationManager locationManager;
    /**
     * Set from isProviderEnabled in requestLocation. The fallback reads these flags to decide
     * which last-known fixes to ask for.
     */
    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;
    private Timer timeoutTimer;
    /**
     * Kept so a listener can unpost it once a fix arrives; set to null afterwards.
     */
    private LocationFallbackTask fallbackTask;
    /**
     * Bound to the main looper, so the fallback, posted as a Runnable, runs on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by deliverLocation and never cleared in this class; scheduleTimeout reads it when its
     * delay ends.
     */
    private boolean locationReceived = false;

    public interface LocationCallback {
        void gotLocation(Location loc);
    }

    /**
     * Set by requestLocation; deliverLocation and the fallback call it.
     */
    private LocationCallback callback;
    private GoogleApiClient apiClient;

    /**
     * On the first GPS fix it delivers the location, removes both listeners and unposts the
     * fallback. Delivery happens before the listeners are removed.
     */
    LocationListener gpsListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (timeoutTimer != null)
                timeoutTimer.cancel();
            deliverLocation(location);
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(networkListener);
            if (fallbackTask != null) {
                handler.removeCallbacks(fallbackTask);
                fallbackTask = null;
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Mirrors gpsListener for the network provider.
     */
    LocationListener networkListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            if (timeoutTimer != null)
                timeoutTimer.cancel();
            deliverLocation(location);
            locationManager.removeUpdates(this);
            locationManager.removeUpdates(gpsListener);
            if (fallbackTask != null) {
                handler.removeCallbacks(fallbackTask);
                fallbackTask = null;
            }
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Disconnects any earlier client before building a new one. On connect, a cached fused
     * location is delivered at once. Otherwise a high-accuracy settings check runs, and on SUCCESS
     * the cached location is read once more. If that is still null, or the check fails, no
     * callback is made; scheduleTimeout is the only code here that then reports null.
     */
    private void connectPlayServices(Context context) {
        if (apiClient != null)
            apiClient.disconnect();
        apiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        log("onConnected");

                        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);

                        log("last location: " + (location == null ? "Null" : location.toString()));

                        if (location == null) {
                            // This request is used only for the settings check; no location
                            // updates are requested with it.
                            final LocationRequest req = new LocationRequest();
                            req.setInterval(10000);
                            req.setFastestInterval(5000);
                            req.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(req);
                            PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build());
                            result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
                                @Override
                                public void onResult(LocationSettingsResult locationSettingsResult) {
                                    Status s = locationSettingsResult.getStatus();
                                    log("updated: " + s.toString());
                                    if (s.getStatusCode() == LocationSettingsStatusCodes.SUCCESS) {
                                        Location location = LocationServices.FusedLocationApi.getLastLocation(apiClient);
                                        // The client is disconnected before delivery, whether or
                                        // not a location was found.
                                        apiClient.disconnect();
                                        if (location != null) {
                                            deliverLocation(location);
                                        }
                                    } else {
                                        apiClient.disconnect();
                                    }
                                }
                            });
                        } else {
                            apiClient.disconnect();
                            deliverLocation(location);
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        log("onConnectionSuspended");
                    }
                }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        log("onConnectionFailed");
                        // A failed connection disconnects without calling the callback.
                        apiClient.disconnect();
                    }
                }).addApi(LocationServices.API)
                .build();
        apiClient.connect();
    }

    /**
     * Stops both listeners, then chooses a last-known fix. With GPS time 1000 and network time 900
     * the GPS fix is delivered; equal times pick the network fix because the comparison is strict.
     */
    class LocationFallbackTask extends TimerTask {
        public void run() {
            locationManager.removeUpdates(gpsListener);
            locationManager.removeUpdates(networkListener);
            Location gpsLoc = null, netLoc = null;
            if (gpsEnabled)
                gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (networkEnabled)
                netLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (gpsLoc != null && netLoc != null) {
                if (gpsLoc.getTime() > netLoc.getTime())
                    deliverLocation(gpsLoc);
                else
                    deliverLocation(netLoc);
                return;
            }

            if (gpsLoc != null) {
                deliverLocation(gpsLoc);
                return;
            }
            if (netLoc != null) {
                deliverLocation(netLoc);
                return;
            }

            // Calls the callback directly rather than through deliverLocation, so locationReceived
            // stays false.
            callback.gotLocation(null);
        }
    }

    /**
     * Marks receipt before calling back, so a later scheduleTimeout check sees it.
     */
    private void deliverLocation(Location location) {
        locationReceived = true;
        callback.gotLocation(location);
    }

    private void log(String msg) {
        Logger.d("UserLocationUtil", msg);
    }

    /**
     * Reports a null location to the callback if no location arrived within the given delay.
     */
    public void scheduleTimeout(final long timeInMillis, final LocationCallback callback) {
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one. It reports through its own callback argument, not the stored field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!locationReceived) callback.gotLocation(null);
            }
        }, timeInMillis);
    }

    /**
     * Returns true when a fix was delivered at once or a request was started; on Q and later it
     * always returns true. Returns false only before Q, when neither provider is enabled.
     */
    public boolean requestLocation(final Context context, LocationCallback callback) {
        this.callback = callback;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectPlayServices(context);
            return true;
        }


        if (locationManager == null)
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // The network fix is asked for only when GPS has none, so a cached GPS fix always wins
        // here.
        Location loc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (loc == null) {
            loc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (loc != null) {
                deliverLocation(loc);
                return true;
            }
        } else {
            deliverLocation(loc);
            return true;
        }

        // exceptions will be thrown if provider is not permitted.
        try {
            // If the check throws, the flag keeps its previous value: false on the first call, or
            // the result of an earlier call on this instance.
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignored) {
        }
        try {
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignored) {
        }

        if (!gpsEnabled && !networkEnabled) {
            return false;
        }

        if (gpsEnabled) {
            // Zero minimum time and distance ask for fixes as soon as available; each listener
            // removes itself after the first.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
        }
        if (networkEnabled) {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
        }

        fallbackTask = new LocationFallbackTask();
        // The fallback is a TimerTask, but it runs as a Runnable on the main handler 20000 ms
        // later, not on a Timer thread.
        handler.postDelayed(fallbackTask, 20000L);

        return true;
    }
}
