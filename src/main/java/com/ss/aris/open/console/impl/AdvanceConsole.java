/*
 * Adds view handling to DeviceConsole. Overlays can be found by pipe and removed by view, so
 * getOverlayByPipe, removeOverlay and clearOverlays act on what displayOverlay added. Tabs come
 * back as an ITab the caller can title or close.
 */
package com.ss.aris.open.console.impl;

import android.view.View;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * A device console that also shows views: windows (overlays) over the terminal and tabs in it.
 */
public interface AdvanceConsole extends DeviceConsole {

    /**
     * Shows the view in a window over the terminal. Sizes are in dp; 0 or less are layout
     * constants (MATCH_PARENT, WRAP_CONTENT).
     */
    Overlay displayOverlay(View view, Pipe pipe, int width, int height, ViewEventCallback callback);

    /**
     * The view shown for the pipe in a window, or null.
     */
    View getOverlayByPipe(Pipe pipe);

    void clearOverlays();

    void removeOverlay(View view);

    /**
     * Shows the view in a tab of the terminal; null when the terminal has no tabs (the view is then
     * shown in the output).
     */
    ITab displayViewInTerminal(View view, Pipe pipe);

    /**
     * The pipe's items changed: lines it displayed are taken off the output.
     */
    void notify(Pipe pipe);

    /**
     * Turns off the typed-out effect for output; enableAutoTypingEffect turns it back on.
     */
    void disableAutoTypingEffect();

    void enableAutoTypingEffect();

    /**
     * Reports on a displayed view: onViewClosed returning false keeps the view, and onFocusChange
     * follows its focus.
     */
    interface ViewEventCallback {
        /**
         * @return true when the view may be removed
         */
        boolean onViewClosed();

        void onFocusChange(boolean hasFocus);
    }
}
