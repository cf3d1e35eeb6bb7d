/*
 * View event callback that answers true when its view is closed and ignores focus changes.
 */
package com.ss.arison.tutorial;

import com.ss.aris.open.console.impl.AdvanceConsole;

public final class ViewCloseCallback implements AdvanceConsole.ViewEventCallback {
    ViewCloseCallback() {
    }

    @Override
    public boolean onViewClosed() {
        return true;
    }

    @Override
    public void onFocusChange(boolean hasFocus) {

    }
}
