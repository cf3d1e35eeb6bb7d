/*
 * Shows the device's coordinates and a static satellite map image for them once fine-location
 * permission is held. createContentView must run before onStart, because onStart and every
 * callback use the four views it stores. onStart either hides the tap view and calls
 * showUnlockDialogs at once, or shows the tap view so that a click asks the console for the
 * permission and calls showUnlockDialogs if it is granted. showUnlockDialogs asks UserLocationUtil
 * for a location, writes the coordinates to tvLatLng, then loads the map image by URL into
 * mapView, with tvLoading showing failure text or cleared on success.
 */
package com.ss.arison.plugins.imp;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ss.arison.AppResources;
import com.ss.arison.plugins.AbstractPluginView;
import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.common.WrapImageLoader;
import com.ss.namecard.UserLocationUtil;

public final class LocationMapPlugin extends AbstractPluginView {

    private TextView tvLoading;
    private TextView tvLatLng;
    private View tapView;
    private ImageView mapView;

    public LocationMapPlugin(Context context, Console console, ViewGroup parent) {
        super(context, console, parent);
    }


    private void showUnlockDialogs() {
        // A null location is the failure case: both text views show failure text and no image load
        // is attempted.
        new UserLocationUtil().requestLocation(getContext(), new UserLocationUtil.LocationCallback() {
            @Override
            public final void gotLocation(Location location) {
                if (location == null) {
                    tvLatLng.setText("Access location failed");
                    tvLoading.setText("Failed.");
                } else {
                    // Six decimal places are kept, e.g. latitude 51.5073509 is shown as
                    // "51.507351", and the pair is joined with a comma.
                    String lat = String.format("%.6f", location.getLatitude());
                    String lng = String.format("%.6f", location.getLongitude());
                    tvLatLng.setText(lat + "," + lng);
                    // Static satellite image centred on the current position
                    String urlString = "https://api.mapbox.com/styles/v1/mapbox/satellite-v9/static/" +
                            location.getLongitude() + ","
                            + location.getLatitude() +
                            ",4.07,0" + "/300x200?access_token=YOUR_MAPBOX_ACCESS_TOKEN";
                    // The URL puts longitude before latitude and uses the raw double values, not
                    // the six-place strings shown in tvLatLng.
                    WrapImageLoader.getInstance().loadImage(urlString, new WrapImageLoader.OnImageLoadCallback() {
                        @Override
                        public void onImageLoaded(Bitmap bm) {
                            // On success tvLoading stays visible but empty; onFailed instead
                            // leaves "Failed." in it and does not touch mapView.
                            tvLoading.setText("");
                            mapView.setImageBitmap(bm);
                        }

                        @Override
                        public void onFailed() {
                            tvLoading.setText("Failed.");
                        }
                    });
                }
            }
        });
    }

    @Override
    public String getTitle() {
        return "DATA TRANSMISSION";
    }

    @Override
    public View createContentView(ViewGroup parent) {
        // Passing false for attachToRoot leaves attaching the returned view to the caller; the
        // fields set here are read later by onStart and the location callbacks.
        View view = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_plugin_map, parent, false);
        View findViewById = view.findViewById(AppResources.IdRes.tv_loading);
        this.tvLoading = (TextView) findViewById;
        View findViewById2 = view.findViewById(AppResources.IdRes.tv_latlng);
        this.tvLatLng = (TextView) findViewById2;
        View findViewById3 = view.findViewById(AppResources.IdRes.layout_grant_permission);
        this.tapView = findViewById3;
        View findViewById4 = view.findViewById(AppResources.IdRes.image_map);
        this.mapView = (ImageView) findViewById4;
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check runs on every onStart, so once the permission is held the tap view is hidden
        // and the location request starts with no click.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            View view = this.tapView;
            view.setVisibility(View.GONE);
            TextView textView = this.tvLoading;
            textView.setVisibility(View.VISIBLE);
            showUnlockDialogs();
        } else {
            View view2 = this.tapView;
            view2.setVisibility(View.VISIBLE);
            View view3 = this.tapView;
            view3.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The loading text is shown and the tap view hidden before the request, so the
                    // user sees progress while the permission prompt is open.
                    tvLoading.setVisibility(View.VISIBLE);
                    tapView.setVisibility(View.GONE);
                    getConsole().requestPermission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new PermissionCallback() {
                        @Override
                        public final void onPermissionResult(boolean allGranted, boolean isFirstTime) {
                            if (allGranted) {
                                showUnlockDialogs();
                                return;
                            }
                            // On refusal both views go back to their pre-click state, leaving the
                            // tap view ready for another attempt.
                            tvLoading.setVisibility(View.GONE);
                            tapView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        }
    }
}
