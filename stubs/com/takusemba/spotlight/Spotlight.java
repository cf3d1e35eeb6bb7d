/*
 * Stand-in for Spotlight 1.x's Spotlight: puts a dimming overlay on the activity's decor view, cuts
 * a growing hole around each target in turn with its title and description beside it, moves to the
 * next target on tap and removes itself after the last one, telling the listener at start and end.
 */
package com.takusemba.spotlight;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;

import com.takusemba.spotlight.target.Target;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Spotlight {
    private final Activity activity;
    private int overlayColor = 0xCC000000;
    private long duration = 1000L;
    private TimeInterpolator animation = new DecelerateInterpolator(2f);
    private final List<Target> targets = new ArrayList<>();
    private boolean closedOnTouchedOutside;
    private OnSpotlightStateChangedListener listener;

    private Spotlight(Activity activity) {
        this.activity = activity;
    }

    public static Spotlight with(Activity activity) {
        return new Spotlight(activity);
    }

    /** The overlay colour, given as a colour resource. */
    public Spotlight setOverlayColor(int colorRes) {
        overlayColor = ContextCompat.getColor(activity, colorRes);
        return this;
    }

    public Spotlight setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public Spotlight setAnimation(TimeInterpolator animation) {
        this.animation = animation;
        return this;
    }

    public Spotlight setTargets(Target... targets) {
        this.targets.clear();
        this.targets.addAll(Arrays.asList(targets));
        return this;
    }

    /** When true a tap anywhere moves on; otherwise only a tap inside the hole does. */
    public Spotlight setClosedOnTouchedOutside(boolean closedOnTouchedOutside) {
        this.closedOnTouchedOutside = closedOnTouchedOutside;
        return this;
    }

    public Spotlight setOnSpotlightStateListener(OnSpotlightStateChangedListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        if (activity.isFinishing()) return;
        View decor = activity.getWindow().getDecorView();
        if (!(decor instanceof ViewGroup)) return;
        final ViewGroup root = (ViewGroup) decor;
        SpotlightView view = new SpotlightView(activity, overlayColor, duration, animation,
                new ArrayList<>(targets), closedOnTouchedOutside, new SpotlightView.Callback() {
            @Override
            public void onFinished(SpotlightView v) {
                root.removeView(v);
                if (listener != null) listener.onEnded();
            }
        });
        root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (listener != null) listener.onStarted();
        view.begin();
    }
}
