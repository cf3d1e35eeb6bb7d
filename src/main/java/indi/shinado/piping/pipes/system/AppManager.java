/*
 * Lists, labels, draws, launches and removes the device's launchable apps, and forwards package
 * install and removal broadcasts to one listener. Apps travel as executable strings:
 * getPackageName and getClassName split them and toExecutable joins them, so every lookup first
 * parses the string and then asks the PackageManager. The broadcast receiver and the listener
 * field are shared state. register must come before any callback, and unregister clears the
 * listener, which also serves as the flag that the receiver is registered. launch, uninstall and
 * info are static and need only a Context.
 */
package indi.shinado.piping.pipes.system;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The launchable apps of the device. An app is named by its executable, "package,activity" (';'
 * is read as a separator too; a package alone names the app's launch activity).
 */
public class AppManager {

    /**
     * Called on the main thread, since the receiver is registered without a handler. It is called
     * once per real install or removal, because updates of an app are filtered out first.
     */
    public interface OnAppChangeListener {
        void onAppInstalled(String packageName);

        void onAppRemoved(String packageName);
    }

    private final Context context;
    private OnAppChangeListener listener;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            Uri data = intent.getData();
            // A broadcast that arrives after unregister has cleared the listener is dropped here.
            if (data == null || listener == null) return;
            // The data is a package: URI, so its scheme-specific part is the bare package name,
            // e.g. com.x for package:com.x.
            String pkg = data.getSchemeSpecificPart();
            // an update is a removal followed by an addition, both with EXTRA_REPLACING
            if (intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) return;
            if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                listener.onAppInstalled(pkg);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                listener.onAppRemoved(pkg);
            }
        }
    };

    public AppManager(Context context) {
        this.context = context;
    }

    /**
     * Splits on either separator and trims the first piece: "com.a , com.a.Main" gives "com.a",
     * and null gives an empty string.
     */
    public static String getPackageName(String executable) {
        if (executable == null) return "";
        String[] parts = executable.split("[,;]");
        return parts.length > 0 ? parts[0].trim() : "";
    }

    /**
     * The activity of the executable, null when it names only a package.
     */
    public static String getClassName(String executable) {
        if (executable == null) return null;
        String[] parts = executable.split("[,;]");
        // split drops trailing empty pieces, so "com.a," has one part, while "com.a; " has a blank
        // second part. Both give null, as does "com.a".
        return parts.length > 1 && !parts[1].trim().isEmpty() ? parts[1].trim() : null;
    }

    /**
     * Joins with a comma, so getPackageName and getClassName read the pair back unchanged when
     * neither part contains a separator.
     */
    public static String toExecutable(String packageName, String className) {
        return packageName + "," + className;
    }

    /**
     * Every launchable activity.
     */
    public List<ResolveInfo> getLaunchables() {
        return queryLaunchables(null);
    }

    /**
     * The launchable activities of one package.
     */
    public List<ResolveInfo> getLaunchables(String packageName) {
        return queryLaunchables(packageName);
    }

    /**
     * Matches MAIN plus LAUNCHER, the same pair that launch uses, so only activities shown in a
     * launcher are listed. A null package leaves the query open across every package.
     */
    private List<ResolveInfo> queryLaunchables(String packageName) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (packageName != null) intent.setPackage(packageName);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        // Callers never need a null check, because a null answer becomes a fresh empty list.
        return list == null ? new ArrayList<ResolveInfo>() : list;
    }

    public String resolveLabel(ResolveInfo info) {
        CharSequence label = info.loadLabel(context.getPackageManager());
        // Falls back to the package name when no label loads.
        return label == null ? info.activityInfo.packageName : label.toString();
    }

    /**
     * The icon of the app's activity (or of the package), null when it is not installed.
     */
    public Drawable resolveDrawable(String executable) {
        PackageManager pm = context.getPackageManager();
        String pkg = getPackageName(executable);
        String cls = getClassName(executable);
        // An activity icon is tried first when the executable names an activity; a package alone
        // goes straight to the application icon.
        try {
            if (cls != null) {
                return pm.getActivityIcon(new ComponentName(pkg, cls));
            }
            return pm.getApplicationIcon(pkg);
        } catch (PackageManager.NameNotFoundException e) {
            // The named activity could not be found, so the package's icon is tried before giving
            // up with null.
            try {
                return pm.getApplicationIcon(pkg);
            } catch (PackageManager.NameNotFoundException e1) {
                return null;
            }
        }
    }

    /**
     * Asks for the package info only to see whether the lookup throws; the info itself is
     * discarded.
     */
    public boolean isInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Hears apps installed and removed until {@link #unregister()}.
     */
    public void register(OnAppChangeListener listener) {
        // Drops any earlier registration first, so the receiver holds only this filter and this
        // listener.
        unregister();
        this.listener = listener;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
    }

    public void unregister() {
        // The listener doubles as the registered flag: with none set, nothing is unregistered.
        if (listener == null) return;
        listener = null;
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }

    /**
     * Starts the app. With a view and animate, the app opens growing from the view.
     *
     * @return false when the app cannot be started
     */
    public static boolean launch(Context context, String executable, View from, boolean animate) {
        String pkg = getPackageName(executable);
        String cls = getClassName(executable);
        Intent intent;
        // A named activity gets an explicit MAIN/LAUNCHER intent. A package alone asks the system
        // for its launch intent, and false comes back when it has none.
        if (cls != null) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setComponent(new ComponentName(pkg, cls));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
            if (intent == null) return false;
        }
        // NEW_TASK is required here because the context need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        Bundle options = null;
        if (animate && from != null) {
            // Scales up from the view's own bounds, starting at its top-left (0,0) with its full
            // width and height.
            options = ActivityOptions.makeScaleUpAnimation(from, 0, 0, from.getWidth(), from.getHeight()).toBundle();
        }
        try {
            context.startActivity(intent, options);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            // The retry passes the package alone, so its class name is null and the call cannot
            // recurse again.
            if (cls != null) {
                // the activity may have gone with an update: open the package's launch activity
                return launch(context, pkg, from, animate);
            }
            return false;
        }
    }

    /**
     * Asks the system to uninstall the app.
     */
    public static void uninstall(Context context, String executable) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName(executable)));
        // A non-Activity context can only start an activity in a new task, hence the flag there.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens the system's details page of the app.
     */
    public static void info(Context context, String executable) {
        // Uses the same package: URI form as uninstall, so the page is for the package even when
        // the executable names an activity.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + getPackageName(executable)));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
