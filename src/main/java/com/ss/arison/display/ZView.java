package com.ss.arison.display;

/**
 * The console's output as a feed: a {@link ConsoleDisplayView} for views other than the
 * launcher's own (widgets).
 */
public class ZView extends ConsoleDisplayView {
}
