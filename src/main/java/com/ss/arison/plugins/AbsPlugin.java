/*
 * Adapts AbstractPluginView to simpler hooks. createContentView forwards to onCreateView.
 * setTextColor3 runs the base tinting and then applyColor. detach runs the base detach and then
 * onDestroy. onPause sets animationFinished. isVisible reports isResumed, and the title is always
 * empty.
 */
package com.ss.arison.plugins;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;

/**
 * Plugin base with hooks under their own names: onCreateView builds the content, applyColor takes
 * the theme text colour and onDestroy runs when the plugin is released. Repeating animations check
 * isVisible and set animationFinished aside for onResume once they stop.
 */
public abstract class AbsPlugin extends AbstractPluginView {

    protected final Context mContext;

    /**
     * Set when the plugin is paused, because looping animations stop at their next step then.
     */
    protected boolean animationFinished = false;

    public AbsPlugin(Context context, Console console, ViewGroup parent) {
        super(context, console, parent);
        this.mContext = context;
    }

    public abstract View onCreateView(ViewGroup parent);

    @Override
    public View createContentView(ViewGroup parent) {
        return onCreateView(parent);
    }

    /**
     * Hook for the theme text colour; the title and console frame are already tinted when it runs.
     */
    public void applyColor(int color) {
    }

    @Override
    public void setTextColor3(int color) {
        super.setTextColor3(color);
        // The hook runs after super, so it sees the already tinted frame.
        applyColor(color);
    }

    /**
     * Hook run when the plugin is released.
     */
    public void onDestroy() {
    }

    @Override
    public void detach() {
        super.detach();
        // onDestroy runs only after the base detach has finished.
        onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        animationFinished = true;
    }

    public boolean isVisible() {
        return isResumed();
    }

    @Override
    public String getTitle() {
        // Always empty, whatever the plugin.
        return "";
    }
}
