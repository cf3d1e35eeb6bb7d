/*
 * Fills a status panel with time, battery, memory and storage text, and animates its rings and
 * status line on start. Memory and storage come from showRateUsDialog and showUnlockDialogs once,
 * when createContentView runs, so they are not refreshed later. Battery arrives through
 * postUnlockEvent and time through onTimeUpdated.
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
import com.ss.views.TerminalLineView;

public final class CyberStatusPlugin extends SystemStatusPlugin {

    public TextView timeTv;
    public TextView batteryTv;
    public TextView memoryTv;
    public TextView storageTv;

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean isConsoleEnabled() {
        return false;
    }

    public CyberStatusPlugin(Context context, Console console, ViewGroup insertHere) {
        super(context, console, insertHere);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_plugin_cyber, parent, false);
        timeTv = view.findViewById(AppResources.IdRes.text_time);
        batteryTv = view.findViewById(AppResources.IdRes.text_battery);

        memoryTv = view.findViewById(AppResources.IdRes.text_memory);
        storageTv = view.findViewById(AppResources.IdRes.text_storage);

        memoryTv.setText(String.valueOf(showRateUsDialog()));
        storageTv.setText(String.valueOf(showUnlockDialogs()));

        return view;
    }

    @Override
    public void onTimeUpdated(String time) {
        // Shows the full time string unchanged, unlike ClockPlugin, which splits it.
        timeTv.setText(time);
    }

    @Override
    public void postUnlockEvent(int battery) {
        // The battery value is shown as a bare number, with no percent sign.
        batteryTv.setText(String.valueOf(battery));
    }

    @Override
    public void onStart() {
        super.onStart();

        ((RingProgressView) getContentView().findViewById(AppResources.IdRes.ring1)).animateIn(0);
        ((RingProgressView) getContentView().findViewById(AppResources.IdRes.ring2)).animateIn(200);
        ((RingProgressView) getContentView().findViewById(AppResources.IdRes.ring3)).animateIn(400);
        // The rings and status line are looked up by id on each start, since no field holds them.
        // The status line is started through start$default with null and 1, so its own default
        // argument is used.
        TerminalLineView.start$default((TerminalLineView) getContentView().findViewById(AppResources.IdRes.status_line), null, 1, null);
    }
}
