/*
 * A dashboard panel that shows the clock, battery, storage and RAM, each with a ring gauge and a
 * percentage label, plus a memory line chart driven by a LineChartPresenter. createContentView
 * inflates the layout and stores every widget and the presenter in fields, and every other
 * override dereferences those fields, so it has to run first or they throw NullPointerException.
 * The plugin lifecycle is forwarded to the presenter: onStart creates it, onPause and onResume
 * pause and resume it, and detach destroys it. Values arrive through separate callbacks: RAM via
 * onMemoryUpdated, battery via postUnlockEvent, time via onTimeUpdated and storage once per
 * onStart.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.aris.open.console.Console;
import com.ss.arison.AppResources;
import com.ss.views.RingProgressView;

import indi.shinado.piping.pipes.impl.action.memory.LineChartPresenter;

import lecho.lib.hellocharts.view.LineChartView;

public final class TechPlugin extends InsufficientMemoryPlugin {

    private TextView timeText;
    private RingProgressView batteryRing;
    private TextView batteryPercentText;
    private TextView batteryText;
    private RingProgressView storageRing;
    private TextView storagePercentText;
    private TextView storageText;
    private RingProgressView ramRing;
    private TextView ramPercentText;
    private TextView ramText;
    private TextView memoryUsageText;

    /**
     * Created only in createContentView; the lifecycle, clean and colour methods all assume it is
     * already set.
     */
    private LineChartPresenter chartPresenter;

    public TechPlugin(Context context, Console console, ViewGroup group) {
        super(context, console, group);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        // attachToRoot is false, so the parent only supplies layout params and the caller is
        // responsible for adding the returned view.
        View view = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_plugin_tech, parent, false);

        // Each lookup is cast straight to its widget type, so a layout whose id points at a
        // different view class fails here with ClassCastException instead of later.
        View findViewById = view.findViewById(AppResources.IdRes.tv_time);
        timeText = (TextView) findViewById;

        findViewById = view.findViewById(AppResources.IdRes.progress_battery_percent);
        batteryRing = (RingProgressView) findViewById;

        findViewById = view.findViewById(AppResources.IdRes.tv_battery_percent);
        batteryPercentText = (TextView) findViewById;

        findViewById = view.findViewById(AppResources.IdRes.tv_battery);
        batteryText = (TextView) findViewById;

        findViewById = view.findViewById(AppResources.IdRes.progress_storage_percent);
        storageRing = (RingProgressView) findViewById;

        findViewById = view.findViewById(AppResources.IdRes.tv_storage_percent);
        storagePercentText = (TextView) findViewById;
        findViewById = view.findViewById(AppResources.IdRes.tv_storage);
        storageText = (TextView) findViewById;

        findViewById = view.findViewById(AppResources.IdRes.progress_ram_percent);
        ramRing = (RingProgressView) findViewById;

        findViewById = view.findViewById(AppResources.IdRes.tv_ram_percent);
        ramPercentText = (TextView) findViewById;

        findViewById = view.findViewById(AppResources.IdRes.tv_ram);
        ramText = (TextView) findViewById;

        findViewById = view.findViewById(AppResources.IdRes.tv_memory_usage);
        memoryUsageText = (TextView) findViewById;

        LineChartView chartView = (LineChartView) view.findViewById(AppResources.IdRes.lineChartView);
        // The presenter keeps the chart view; its colour is assigned afterwards by setTextColor3.
        chartPresenter = new LineChartPresenter(getContext(), chartView);

        return view;
    }

    @Override
    public void onMemoryUpdated(int memPer, boolean cleaned) {
        // The base class handles the update first, then the RAM gauge is refreshed; for memPer 63
        // the label reads "63%" and the ring is set to 63.
        super.onMemoryUpdated(memPer, cleaned);
        TextView textView = ramPercentText;
        textView.setText(memPer + "%");

        RingProgressView ringProgressView = ramRing;
        ringProgressView.setPercent(memPer);
    }

    @Override
    public void setTextColor3(int color) {
        // Every label and ring gets the same colour; for the chart only the presenter's colour
        // field is assigned and no redraw is requested here.
        super.setTextColor3(color);
        TextView textView = timeText;
        textView.setTextColor(color);

        RingProgressView ringProgressView = batteryRing;
        ringProgressView.setThemeColor(color);

        TextView textView2 = batteryPercentText;
        textView2.setTextColor(color);
        TextView textView3 = batteryText;
        textView3.setTextColor(color);


        RingProgressView ringProgressView2 = storageRing;
        ringProgressView2.setThemeColor(color);
        TextView textView6 = storagePercentText;
        textView6.setTextColor(color);
        TextView textView7 = storageText;
        textView7.setTextColor(color);


        RingProgressView ringProgressView3 = ramRing;
        ringProgressView3.setThemeColor(color);

        TextView textView9 = ramPercentText;
        textView9.setTextColor(color);
        TextView textView10 = ramText;
        textView10.setTextColor(color);
        TextView textView12 = memoryUsageText;
        textView12.setTextColor(color);

        LineChartPresenter lineChartPresenter = chartPresenter;
        lineChartPresenter.color = color;
    }

    @Override
    public void onTimeUpdated(String time) {
        // The time string is shown exactly as passed, with no formatting.
        TextView textView = timeText;
        textView.setText(time);
    }

    @Override
    public void postUnlockEvent(int percentage) {
        TextView textView = batteryPercentText;
        textView.setText(percentage + "%");

        RingProgressView ringProgressView = batteryRing;
        ringProgressView.setPercent(percentage);
    }

    @Override
    public void cleanMemory(boolean openClean) {
        // The base class always runs; the chart's clean sequence starts only when openClean is
        // true.
        super.cleanMemory(openClean);
        if (openClean) {
            LineChartPresenter lineChartPresenter = chartPresenter;
            lineChartPresenter.startSystemClean(CleanCallback.INSTANCE);
        }
    }

    @Override
    public void detach() {
        // The presenter is destroyed after the base detach, pairing with the onCreate call in
        // onStart.
        super.detach();
        LineChartPresenter lineChartPresenter = chartPresenter;
        lineChartPresenter.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Storage is read once per start from this return value, so its gauge stays fixed until
        // the next onStart; a value of 40 gives "40%" and a ring at 40.
        int anInt = showUnlockDialogs();
        TextView textView = storagePercentText;
        textView.setText(anInt + "%");

        RingProgressView ringProgressView = storageRing;
        ringProgressView.setPercent(anInt);

        LineChartPresenter lineChartPresenter = chartPresenter;
        lineChartPresenter.onCreate();
    }

    @Override
    public void onPause() {
        super.onPause();

        LineChartPresenter lineChartPresenter = chartPresenter;
        lineChartPresenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        LineChartPresenter lineChartPresenter = chartPresenter;
        lineChartPresenter.resume();
    }

    @Override
    public String getTitle() {
        // An empty title, and the console is switched off for this panel.
        return "";
    }

    @Override
    public boolean isConsoleEnabled() {
        return false;
    }
}
