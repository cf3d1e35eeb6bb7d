/*
 * Shows a clock, date and battery panel. The host pushes time, date, battery percent and status
 * text through the overridden callbacks, and each callback writes into views that
 * createContentView looks up. A decorative arc spins endlessly: onPause stops it, onResume
 * restarts it, and onStart passes the spin as the action for the time terminal view's start.
 * setTextColor3 applies one colour to the texts, backgrounds and arc icon in the layout. Every
 * callback relies on createContentView having filled the fields first.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.aris.open.console.Console;
import com.ss.arison.R;
import com.ss.arison.plugins.SystemStatusPlugin;
import com.ss.views.TerminalConsoleView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class ClockBatteryPlugin extends SystemStatusPlugin {
    public View arcView;
    public TextView batteryStatusTv;
    public BatteryView batteryView;
    public TextView batteryTv;
    public TextView dayTv;
    public TextView monthTv;
    public TextView timeTv;
    public TextView weekdayTv;

    @Override
    public void onPause() {
        super.onPause();
        View arcView = this.arcView;
        arcView.clearAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        View arcView = this.arcView;
        rotateArc(arcView);
    }

    /**
     * The English locale fixes the names whatever the device language is: "MMM" gives "Jan" and
     * "EEE" gives "Mon".
     */
    private final SimpleDateFormat monthFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
    private final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", Locale.ENGLISH);

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public boolean isConsoleEnabled() {
        return false;
    }

    public ClockBatteryPlugin(Context context, Console console, ViewGroup parent) {
        super(context, console, parent);
    }

    public final View isStorageMounted() {
        return arcView;
    }

    @Override
    public View createContentView(ViewGroup parent) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_plugin_blue, parent, false);

        batteryView = view.findViewById(R.id.batteryView);
        batteryTv = view.findViewById(R.id.grid_percent);
        batteryStatusTv = view.findViewById(R.id.grid_status);
        weekdayTv = view.findViewById(R.id.date_weekday);
        monthTv = view.findViewById(R.id.date_month);
        dayTv = view.findViewById(R.id.date_day);
        arcView = view.findViewById(R.id.date_arc);
        timeTv = view.findViewById(R.id.timeTv);
        return view;
    }

    private final void rotateArc(View view) {
        // Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5 and 0.5 put the pivot at the view's
        // centre, and one full turn lasts 8000 ms at constant speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);
        rotateAnimation.setDuration(8000L);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        // Repeat count -1 is Animation.INFINITE and mode 1 is RESTART, so each turn starts again
        // from 0 degrees until onPause calls clearAnimation.
        rotateAnimation.setRepeatCount(-1);
        rotateAnimation.setRepeatMode(1);
        view.startAnimation((Animation) rotateAnimation);
    }

    @Override
    public void logStep(final String s) {
        // Text passed to logStep goes to the battery status line, since this plugin has the
        // console disabled.
        batteryStatusTv.setText((CharSequence) s);
    }

    @Override
    public void setTextColor3(final int n) {
        super.setTextColor3(n);
        ((TerminalConsoleView) getContentView().findViewById(R.id.timeTerminalView)).setColor(n);

        final View dateBackgroundView = getContentView().findViewById(R.id.date_background);
        // MULTIPLY scales each background channel by the colour's channel, so white areas take the
        // colour exactly and darker areas get darker.
        dateBackgroundView.getBackground().setColorFilter(n, PorterDuff.Mode.MULTIPLY);

        final View gridBackgroundView = getContentView().findViewById(R.id.grid_background);
        gridBackgroundView.getBackground().setColorFilter(n, PorterDuff.Mode.MULTIPLY);

        ((ImageView) getContentView().findViewById(R.id.date_arc)).setColorFilter(n);
        ((TextView) getContentView().findViewById(R.id.power)).setTextColor(n);
        batteryView.setColor(n);
        batteryTv.setTextColor(n);
        batteryStatusTv.setTextColor(n);
        timeTv.setTextColor(n);
        monthTv.setTextColor(n);
        dayTv.setTextColor(n);
        weekdayTv.setTextColor(n);
    }

    @Override
    public void onTimeUpdated(final String text) {
        timeTv.setText((CharSequence) text);
    }

    @Override
    public void postUnlockEvent(final int n) {
        // A value of 57, for example, shows "57%" and passes 57 to the battery drawing.
        batteryTv.setText((CharSequence) (n + "%"));
        batteryView.setPercent(n);
    }

    @Override
    public void onDateUpdated(final String s) {
        // Only the day comes from s, as its first two characters, and a string shorter than two
        // characters makes substring throw StringIndexOutOfBoundsException; the month and weekday
        // come from the current time instead.
        final Date date = new Date();
        dayTv.setText((CharSequence) s.substring(0, 2));
        monthTv.setText((CharSequence) monthFormat.format(date));
        weekdayTv.setText((CharSequence) weekdayFormat.format(date));
    }

    @Override
    public void onStart() {
        super.onStart();
        ((TerminalConsoleView) getContentView().findViewById(R.id.timeTerminalView)).start(true, (Function0) new ArcSpinAction());
    }

    /**
     * Wraps rotateArc as the no-argument function that TerminalConsoleView.start takes; it spins
     * the view returned by isStorageMounted, which is arcView.
     */
    final class ArcSpinAction extends Lambda implements Function0 {
        ArcSpinAction() {
            super(0);
        }

        public final void spinArc() {
            rotateArc(isStorageMounted());
        }

        @Override
        public Object invoke() {
            spinArc();
            return Unit.INSTANCE;
        }
    }
}
