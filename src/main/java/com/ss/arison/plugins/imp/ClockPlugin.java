/*
 * Drives a clock panel: createContentView inflates the layout and caches four text views, which
 * the time, date and color callbacks then fill. Time strings are split into hours-minutes and
 * seconds. The date string supplies the day, while the weekday comes from the device clock.
 * onStart spins a clock graphic without end. All callbacks need createContentView to have run
 * first, since the fields are set only there.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.ss.arison.AppResources;
import com.ss.arison.plugins.SystemStatusPlugin;
import com.ss.aris.open.console.Console;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ClockPlugin extends SystemStatusPlugin {

    private TextView weekTv;
    private TextView timeTv;
    private TextView secondTv;
    private TextView dayTv;

    /**
     * Locale.ENGLISH keeps the short weekday name, e.g. "Mon", the same whatever the device
     * language.
     */
    private final SimpleDateFormat weekFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean isConsoleEnabled() {
        return false;
    }

    public ClockPlugin(Context context, Console console, ViewGroup insertHere) {
        super(context, console, insertHere);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_plugin_h2d, parent, false);
        weekTv = view.findViewById(AppResources.IdRes.weekTv);
        timeTv = view.findViewById(AppResources.IdRes.timeTv);
        secondTv = view.findViewById(AppResources.IdRes.secondTv);
        dayTv = view.findViewById(AppResources.IdRes.dayTv);

        return view;
    }

    @Override
    public void setTextColor3(int textColor3) {
        super.setTextColor3(textColor3);

        weekTv.setTextColor(textColor3);
        timeTv.setTextColor(textColor3);
        secondTv.setTextColor(textColor3);
        dayTv.setTextColor(textColor3);
    }

    @Override
    public void onTimeUpdated(String time) {
        // For a string like "12:34:56", characters 0-5 give "12:34" and 6-8 give "56"; a string
        // shorter than 8 characters throws.
        timeTv.setText(time.substring(0, 5));
        secondTv.setText(time.substring(6, 8));
    }

    @Override
    public void onDateUpdated(String time) {
        // The day is the first two characters of the passed string, but the weekday is formatted
        // from the current Date, not parsed from it.
        dayTv.setText(time.subSequence(0, 2));
        weekTv.setText(weekFormat.format(new Date()));
    }

    @Override
    public void onStart() {
        super.onStart();

        RotateAnimation ra = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The pivot is the view's centre; one full turn takes 30 seconds at constant speed and
        // restarts from 0 degrees forever. A new animation is started on every onStart.
        ra.setDuration(30000L);
        ra.setInterpolator(new LinearInterpolator());
        ra.setRepeatMode(Animation.RESTART);
        ra.setRepeatCount(Animation.INFINITE);

        getContentView().findViewById(AppResources.IdRes.clock_spin).startAnimation(ra);
    }
}
