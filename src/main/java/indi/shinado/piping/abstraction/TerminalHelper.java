/*
 * Builds an explicit intent to a fixed activity class name inside a chosen package. The screen tag
 * is passed as a string extra and the theme as an int. The short overload uses the caller's own
 * package and no extra bundle.
 */
package indi.shinado.piping.abstraction;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens a screen of the host's TerminalActivity (settings, store ...) from a launcher, which may
 * run inside another package.
 */
public final class TerminalHelper {

    private static final String TERMINAL_ACTIVITY = "com.ss.berris.terminal.TerminalActivity";

    private TerminalHelper() {
    }

    /**
     * @param tag   the screen: 1 settings, 2 store, 3 instant runs, 4 theme preview
     * @param theme flags of the activity's look (see TerminalActivity2)
     */
    public static void go(Context context, int tag, int theme) {
        go(context, null, tag, null, theme);
    }

    /**
     * @param packageName the package of the host; null for the context's own
     * @param bundle      extras passed to the screen, may be null
     */
    public static void go(Context context, String packageName, int tag, Bundle bundle, int theme) {
        String pkg = packageName == null ? context.getPackageName() : packageName;
        Intent intent = new Intent();
        // The activity is named by a string, so a package without it makes startActivity throw
        // ActivityNotFoundException.
        intent.setComponent(new ComponentName(pkg, TERMINAL_ACTIVITY));
        // TerminalActivity reads a number in "fragment" as the tag of a screen
        intent.putExtra("fragment", String.valueOf(tag));
        intent.putExtra("theme", theme);
        // The bundle is added after "fragment" and "theme", so the same keys in the bundle replace
        // the values set above.
        if (bundle != null) intent.putExtras(bundle);
        context.startActivity(intent);
    }
}
