/*
 * Overlay event callback for NoneConsoleTab that ignores focus changes and answers true whenever
 * its view closes.
 */
package com.ss.aris.tabs;

import com.ss.aris.open.console.impl.AdvanceConsole;

public final class NoneConsoleTabCallback implements AdvanceConsole.ViewEventCallback {
    NoneConsoleTabCallback() {

    }

    @Override
    public void onFocusChange(boolean gainFocus) {

    }

    @Override
    public boolean onViewClosed() {
        return true;
    }


}
