/*
 * Sets up activity windows so content draws behind transparent system bars. setUp hides an
 * AppCompat action bar and then applies setupWindow. setupWindow and initActivity both clear
 * translucent flags, ask the window to draw bar backgrounds, make the bars transparent and add
 * layout flags; they differ only in whether the navigation bar is included. enterFullscreen and
 * dimStatusBar each add one more flag and can be stacked on top, since every method adds to the
 * existing flags rather than replacing them.
 */
package com.ss.common.launcher;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Window set-ups shared by the activities of the app.
 */
public final class ActivityUtils {

    private ActivityUtils() {
    }

    /**
     * Start-up screens: no action bar, and the window of the home screen (see setupWindow).
     */
    public static void setUp(Activity activity) {
        // Only AppCompat activities have a support action bar to hide; any other activity still
        // gets the window set-up below.
        if (activity instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        setupWindow(activity);
    }

    /**
     * The home screen's window: content laid out behind transparent status and navigation bars,
     * so the launcher and its wallpaper fill the whole screen.
     */
    public static void setupWindow(Activity activity) {
        Window window = activity.getWindow();
        // An activity that has no window is left untouched.
        if (window == null) return;
        // Transparent bar colours only take effect when the translucent flags are off and the
        // window draws the bar backgrounds itself, so both steps come before the colour calls.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // OR-ing into the current visibility keeps flags set elsewhere, and LAYOUT_STABLE keeps
        // the insets fixed as the bars show and hide.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
    }

    /**
     * Full-bleed screens (campaign, upload): a transparent status bar over the content.
     */
    public static void initActivity(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) return;
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    /** Hides the status bar. */
    public static void enterFullscreen(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) return;
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Dims the status bar icons (low-profile mode). */
    public static void dimStatusBar(Activity activity) {
        Window window = activity.getWindow();
        if (window == null) return;
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
