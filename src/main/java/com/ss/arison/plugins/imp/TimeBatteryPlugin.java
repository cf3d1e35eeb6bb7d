/*
 * Shows time, battery and memory text in three views, written by overrides of SystemStatusPlugin
 * methods. createContentView sets memoryTv once from showRateUsDialog's return value plus a
 * percent sign. onTimeUpdated writes the given string to timeTv and postUnlockEvent writes its int
 * with a percent sign to batteryTv; both need createContentView to have run first. The title is
 * empty and isConsoleEnabled returns false.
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

public final class TimeBatteryPlugin extends SystemStatusPlugin {

    public TextView timeTv;
    public TextView batteryTv;
    public TextView memoryTv;

    public TimeBatteryPlugin(Context context, Console console,
                             ViewGroup parent) {
        super(context, console, parent);
    }

    @Override
    public String getTitle() {
        return "";
    }


    @Override
    public View createContentView(ViewGroup parent) {

        View view = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_plugin_seth, parent, false);
        View findViewById = view.findViewById(AppResources.IdRes.timeTv);
        this.timeTv = (TextView) findViewById;
        View findViewById2 = view.findViewById(AppResources.IdRes.batteryTv);
        this.batteryTv = (TextView) findViewById2;
        View findViewById3 = view.findViewById(AppResources.IdRes.memoryTv);
        this.memoryTv = (TextView) findViewById3;
        // Written only here, so this figure stays as set at inflation, e.g. a return of 57 shows
        // "57%".
        memoryTv.setText(showRateUsDialog() + "%");
        return view;
    }


    @Override
    public void onTimeUpdated(String str) {
        timeTv.setText(str);
    }

    @Override
    public void postUnlockEvent(int i) {
        // The int is shown as a percentage with no formatting, e.g. 80 gives "80%".
        batteryTv.setText(i + "%");
    }

    @Override
    public boolean isConsoleEnabled() {
        return false;
    }
}
