/*
 * Inflates a radar layout holding a scanning RadarView, a map image, a grid and three labels, and
 * keeps them in public fields. setTextColor3 tints all six views from one colour. Each lifecycle
 * override first calls the superclass, then starts or stops the scan. createContentView must have
 * run first, since every override uses the stored views.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.ss.arison.AppResources;
import com.ss.arison.plugins.AbstractPluginView;
import com.ss.aris.open.console.Console;
import com.ss.views.GridLineView;
import com.ss.views.RadarView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Radar plugin that restarts its scan on report, refresh and resume, and stops it on pause, stop
 * and detach.
 */
public final class RadarPlugin extends AbstractPluginView {

    /**
     * Public and assigned only in createContentView, so they stay null until the content view is
     * built.
     */
    public RadarView radarView;
    public ImageView mapView;
    public GridLineView gridView;

    public TextView label1;
    public TextView label2;
    public TextView label3;

    public RadarPlugin(Context context, Console console,
                       ViewGroup parent) {
        super(context, console, parent);
    }

    @Override
    public String getTitle() {
        return "INTERCEPTION READY";
    }

    @Override
    public View createContentView(ViewGroup parent) {

        View view = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_plugin_radar, parent, false);

        View findViewById = view.findViewById(AppResources.IdRes.radarView);
        this.radarView = (RadarView) findViewById;

        View findViewById2 = view.findViewById(AppResources.IdRes.map);
        this.mapView = (ImageView) findViewById2;


        View findViewById3 = view.findViewById(AppResources.IdRes.grid);
        this.gridView = (GridLineView) findViewById3;

        View findViewById4 = view.findViewById(AppResources.IdRes.text1);
        this.label1 = (TextView) findViewById4;

        View findViewById5 = view.findViewById(AppResources.IdRes.text2);
        this.label2 = (TextView) findViewById5;

        View findViewById6 = view.findViewById(AppResources.IdRes.text3);
        this.label3 = (TextView) findViewById6;

        return view;
    }


    @Override
    public void unlock(String reportValue, Function1<? super Integer, Unit> then) {
        super.unlock(reportValue, then);
        radarView.startScan();
    }

    @Override
    public void start(Function0<Unit> then) {
        // As in unlock, the scan is started after the superclass call, with the callback passed
        // through untouched.
        super.start(then);
        radarView.startScan();
    }

    @Override
    public void setTextColor3(int i) {
        super.setTextColor3(i);
        radarView.setColor(i);
        // Passing a single colour to setColorFilter tints the map image with that colour in
        // SRC_ATOP mode.
        mapView.setColorFilter(i);
        // Grid boundary uses the same colour at a low alpha
        gridView.setBoundaryColor(ColorUtils.setAlphaComponent(i, 72));
        // The grid boundary above keeps the colour's RGB with alpha 72 of 255, e.g. 0xFF00FF00
        // becomes 0x4800FF00, while the three labels take the full colour.
        label1.setTextColor(i);
        label2.setTextColor(i);
        label3.setTextColor(i);
    }

    @Override
    public void onStop() {
        super.onStop();
        // onStop, onPause and detach all call stopScan, so it can run several times in a row, e.g.
        // a pause followed by a stop.
        radarView.stopScan();
    }

    @Override
    public void detach() {
        super.detach();
        radarView.stopScan();
    }

    @Override
    public void onPause() {
        super.onPause();
        radarView.stopScan();
    }

    @Override
    public void onResume() {
        super.onResume();
        radarView.startScan();
    }
}
