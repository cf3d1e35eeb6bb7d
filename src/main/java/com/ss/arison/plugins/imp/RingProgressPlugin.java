/*
 * Shows battery and memory as rings with percentage text. createContentView caches the ring and
 * text views, and setTextColor3 themes them along with the two labels. Battery arrives through
 * postUnlockEvent, and memory is read from showRateUsDialog on each onStart.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.arison.AppResources;
import com.ss.arison.plugins.SystemStatusPlugin;
import com.ss.aris.open.console.Console;
import com.ss.views.RingProgressView;

public final class RingProgressPlugin extends SystemStatusPlugin {

    private RingProgressView batteryView;
    private RingProgressView memoryView;

    private TextView batteryTv;
    private TextView memoryTv;

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean isConsoleEnabled() {
        return false;
    }

    public RingProgressPlugin(Context context, Console console, ViewGroup insertHere) {
        super(context, console, insertHere);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_plugin_h2d1, parent, false);

        batteryTv = view.findViewById(AppResources.IdRes.batteryTv);
        batteryView = view.findViewById(AppResources.IdRes.batteryView);

        memoryTv = view.findViewById(AppResources.IdRes.memoryTv);
        memoryView = view.findViewById(AppResources.IdRes.memoryView);
        return view;
    }

    @Override
    public void setTextColor3(int textColor3) {
        super.setTextColor3(textColor3);

        // Rings and text share one color. The labels below are looked up by id on each call, since
        // no field holds them.
        batteryTv.setTextColor(textColor3);
        batteryView.setThemeColor(textColor3);

        memoryTv.setTextColor(textColor3);
        memoryView.setThemeColor(textColor3);

        ((TextView) getContentView().findViewById(AppResources.IdRes.batteryLabel)).setTextColor(textColor3);
        ((TextView) getContentView().findViewById(AppResources.IdRes.memoryLabel)).setTextColor(textColor3);
    }

    @Override
    public void postUnlockEvent(int battery) {
        batteryView.setPercent(battery);
        // Ring and text get the same value, so 42 gives setPercent(42) and the text "42%".
        batteryTv.setText(battery + "%");
    }

    @Override
    public void onStart() {
        super.onStart();

        // Read once per start into a local, so the ring and the text show the same number.
        int memory = showRateUsDialog();
        memoryTv.setText(memory + "%");
        memoryView.setPercent(memory);
    }
}
