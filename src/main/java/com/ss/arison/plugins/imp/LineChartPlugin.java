/*
 * Shows time, date and weekday beside a line chart driven by a LineChartPresenter, on top of the
 * memory-cleaning behaviour of InsufficientMemoryPlugin. createContentView builds the views and
 * the presenter. The theme color, time and date callbacks then write into them, and the plugin's
 * lifecycle calls are forwarded to the presenter. A memory clean started by the user also starts
 * the presenter's clean with a no-op callback.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.arison.AppResources;
import com.ss.aris.open.console.Console;

import indi.shinado.piping.pipes.impl.action.memory.LineChartPresenter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class LineChartPlugin extends InsufficientMemoryPlugin {

    /**
     * Locale.ENGLISH fixes the names, e.g. "Tuesday" and "Mar", whatever the device language.
     */
    private final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);

    private TextView timeTv;
    private TextView dateTv;
    private TextView weekdayTv;
    private LineChartPresenter presenter;

    public LineChartPlugin(Context context, Console console, ViewGroup insertHere) {
        super(context, console, insertHere);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_plugin_linear0, parent, false);
        timeTv = view.findViewById(AppResources.IdRes.text_time);
        dateTv = view.findViewById(AppResources.IdRes.text_date);
        weekdayTv = view.findViewById(AppResources.IdRes.text_weekday);

        presenter = new LineChartPresenter(getContext(), view.findViewById(AppResources.IdRes.lineChartView));
        return view;
    }

    @Override
    public void setTextColor3(int textColor3) {
        super.setTextColor3(textColor3);

        timeTv.setTextColor(textColor3);
        dateTv.setTextColor(textColor3);
        weekdayTv.setTextColor(textColor3);

        // The theme color reaches the chart only through the presenter's public color field.
        presenter.color = textColor3;
    }

    @Override
    public void onTimeUpdated(String time) {
        timeTv.setText(time);
    }

    @Override
    public void onDateUpdated(String time) {
        Date date = new Date();
        // The first two characters of the passed string plus the current month: "07" in March
        // gives "07 Mar". The month and the weekday both come from the device clock, not from the
        // string.
        dateTv.setText(time.substring(0, 2) + " " + monthFormat.format(date));
        weekdayTv.setText(weekdayFormat.format(date));
    }

    @Override
    public void cleanMemory(boolean fromUser) {
        super.cleanMemory(fromUser);
        // A clean not started by the user runs only the base behaviour, without the chart's clean.
        if(fromUser) {
            presenter.startSystemClean(CleanCallback.INSTANCE);
        }
    }

    @Override
    public String getTitle() {
        return "";
    }
    

    @Override
    public boolean isConsoleEnabled() {
        return false;
    }

    @Override
    public void detach() {
        super.detach();
        // The presenter's onDestroy is called on detach, while onStart calls onCreate; keep this
        // pairing if you change the order.
        presenter.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        presenter.onCreate();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.resume();
    }
}
