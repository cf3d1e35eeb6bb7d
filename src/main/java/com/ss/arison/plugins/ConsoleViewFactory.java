/*
 * Maps a console style number to a new, unattached console frame; every call builds a fresh
 * instance. The two nested frames differ only in the layout they inflate.
 */
package com.ss.arison.plugins;

import com.ss.arison.AppResources;

/**
 * Picks the console frame that matches the console style, the same frames the plugin slots use:
 * style 0 is the classic frame, any other style the terminal frame.
 */
public final class ConsoleViewFactory {

    private ConsoleViewFactory() {
    }

    public static AbsConsoleView getPluginView(int consoleStyle) {
        // Only 0 picks the classic frame; 1, 2 or a negative value all give the terminal frame.
        if (consoleStyle == 0) {
            return new ClassicConsoleView();
        }
        return new TerminalStyleConsoleView();
    }

    static final class ClassicConsoleView extends AbsConsoleView {
        @Override
        protected int getLayoutRes() {
            return AppResources.LayoutRes.layout_new_plugin;
        }
    }

    static final class TerminalStyleConsoleView extends AbsConsoleView {
        @Override
        protected int getLayoutRes() {
            return AppResources.LayoutRes.layout_new_plugin_terminal;
        }
    }
}
