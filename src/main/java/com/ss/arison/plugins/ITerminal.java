/*
 * The callbacks an AbsConsoleView uses: a context for inflating, the title, config button taps and
 * a start notice.
 */
package com.ss.arison.plugins;

import android.content.Context;

import com.ss.aris.open.console.Console;

/**
 * What a console-styled frame needs from whatever it shows.
 */
public interface ITerminal {

    void onConfigButtonClick();

    String getTerminalTitle();

    Context getContext();

    Console getConsole();

    void onTerminalStart();
}
