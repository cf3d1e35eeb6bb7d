/*
 * Shows battery, memory and storage as three progress lines. Battery is pushed in through
 * postUnlockEvent, while memory and storage are read from showRateUsDialog and showUnlockDialogs
 * on each onStart. No text views are themed here, so setTextColor3 only passes the color to the
 * base class.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.arison.AppResources;
import com.ss.arison.plugins.SystemStatusPlugin;
import com.ss.aris.open.console.Console;
import com.ss.views.ProgressLineView;

public final class ProgressLinePlugin extends SystemStatusPlugin {

    private ProgressLineView batteryPv;
    private ProgressLineView memoryPv;
    private ProgressLineView storagePv;

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean isConsoleEnabled() {
        return false;
    }

    public ProgressLinePlugin(Context context, Console console, ViewGroup insertHere) {
        super(context, console, insertHere);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_plugin_h2d0, parent, false);

        // batteryView, memoryView and storageView each hold a child with the same progressLineView
        // id, so each search is scoped to its container first. A single lookup on the root would
        // find only one of them.
        batteryPv = (ProgressLineView) view.findViewById(AppResources.IdRes.batteryView).findViewById(AppResources.IdRes.progressLineView);
        memoryPv = (ProgressLineView) view.findViewById(AppResources.IdRes.memoryView).findViewById(AppResources.IdRes.progressLineView);
        storagePv = (ProgressLineView) view.findViewById(AppResources.IdRes.storageView).findViewById(AppResources.IdRes.progressLineView);

        return view;
    }

    @Override
    public void setTextColor3(int textColor3) {
        super.setTextColor3(textColor3);
    }

    @Override
    public void postUnlockEvent(int battery) {
        batteryPv.setPercent(battery);
    }

    @Override
    public void onStart() {
        super.onStart();

        memoryPv.setPercent(showRateUsDialog());
        storagePv.setPercent(showUnlockDialogs());
    }
}
