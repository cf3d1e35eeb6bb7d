/*
 * Shared singleton that maps a theme number to a new tab panel on each call.
 */
package com.ss.aris.tabs;

import com.ss.arison.dock.TabDockPanel;

public final class ConsoleTabFactory {

    public static final ConsoleTabFactory INSTANCE = new ConsoleTabFactory();

    private ConsoleTabFactory() {
    }

    public final TabDockPanel createTab(int theme) {
        switch (theme) {
            case 1:
                return new TerminalTab();
            case 2:
                return new NoneConsoleTab();
            // Theme 0 and any unlisted number, such as 5 or -1, give the classic tab.
            default:
            case 0:
                return new ClassicConsoleTab();
        }
    }

}
