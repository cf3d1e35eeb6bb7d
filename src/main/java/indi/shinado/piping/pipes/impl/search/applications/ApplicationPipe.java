/*
 * Builds one searchable item per launchable activity of the installed apps, skipping the
 * launcher's own package, and keeps that list current as apps are installed or removed. setContext
 * must run first, because it creates the AppManager that refresh, onCreate and the install
 * callbacks all rely on. onCreate registers this pipe for app changes and onDestroy unregisters
 * it. Each item's executable joins the package and the activity through AppManager.toExecutable,
 * and the lookup, output, sharing and icon paths split it back apart with getPackageName and
 * getClassName. Installs and removals both update the item map and post an AppInstallChangeEvent
 * on the default EventBus.
 */
package indi.shinado.piping.pipes.impl.search.applications;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ss.aris.open.icons.FolderItemLayout;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;
import com.ss.aris.open.pipes.pri.PRI;

import indi.shinado.piping.pipes.search.FrequentPipe;
import indi.shinado.piping.pipes.system.AppInstallChangeEvent;
import indi.shinado.piping.pipes.system.AppManager;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps, found by their names (and package names) and launched when run. An app's
 * item has the executable "package,activity".
 * <ul>
 * <li>run: starts the app;</li>
 * <li>output: the app's package name;</li>
 * <li>input ("text &gt; app"): shares the text with the app.</li>
 * </ul>
 * Installed and removed apps come and go while the pipe lives ({@link AppInstallChangeEvent}).
 */
public class ApplicationPipe extends FrequentPipe implements AppManager.OnAppChangeListener {

    /**
     * Created in setContext and null until then, so every method that reads it needs setContext to
     * have run first.
     */
    protected AppManager appManager;

    public ApplicationPipe(int id) {
        super(id);
    }

    @Override
    public void setContext(Context context, String packageName) {
        super.setContext(context, packageName);
        appManager = new AppManager(context);
    }

    @Override
    public Pipe getDefaultPipe() {
        Pipe pipe = super.getDefaultPipe();
        // Fills in only a blank display name, so a name the superclass already set is kept.
        if (pipe.getDisplayName().isEmpty()) pipe.setDisplayName("apps");
        return pipe;
    }

    @Override
    public void refresh() {
        // FrequentPipe.refresh clears the items and rereads the frequents first, so the loop below
        // rebuilds the app list from scratch.
        super.refresh();
        String own = context.getPackageName();
        for (ResolveInfo info : appManager.getLaunchables()) {
            // the launcher itself is not one of the apps it launches
            if (own.equals(info.activityInfo.packageName)) continue;
            putItemInMap(toPipe(info));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appManager.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        appManager.unregister();
    }

    /**
     * The item is found by the translated label when a translator is set, by the plain label
     * otherwise, and always also by its package name. For example, an app labelled "Maps" in
     * package a.b.maps is found by typing either one. The item carries this pipe's id, which is
     * what getAll filters on.
     */
    private Pipe toPipe(ResolveInfo info) {
        String label = appManager.resolveLabel(info);
        String pkg = info.activityInfo.packageName;
        SearchableName name = translator != null ? translator.getName(label) : new SearchableName(label);
        name.addKey(pkg);
        Pipe pipe = new Pipe(id, label, name, AppManager.toExecutable(pkg, info.activityInfo.name));
        pipe.setBasePipe(this);
        return pipe;
    }

    /**
     * Every installed app (a new list).
     */
    public ArrayList<Pipe> getAll() {
        ArrayList<Pipe> list = new ArrayList<>();
        for (Pipe pipe : getItems()) {
            // Keeps only items with this pipe's id and a non-empty executable, so other ids and
            // executable-less items in the same store are left out.
            if (pipe.getId() == id && !pipe.getExecutable().isEmpty()) list.add(pipe);
        }
        return list;
    }

    /**
     * The item of an app: pipe://id=2/exe=package (or package,activity). Null when the app is not
     * installed.
     */
    @Override
    public Pipe getByValue(String value) {
        PRI pri = PRI.parse(value);
        if (pri == null) return null;
        String exe = pri.getExecutable();
        if (exe.isEmpty()) return null;
        // A null class, which the checks below allow, matches the first loaded item or system
        // activity of that package.
        String pkg = AppManager.getPackageName(exe);
        String cls = AppManager.getClassName(exe);

        Pipe found = null;
        // Loaded items are searched first: the package must match exactly, and the class must be
        // equal unless no class was asked for.
        for (Pipe pipe : getAll()) {
            String e = pipe.getExecutable();
            if (!pkg.equals(AppManager.getPackageName(e))) continue;
            if (cls == null || cls.equals(AppManager.getClassName(e))) {
                found = pipe;
                break;
            }
        }
        if (found == null) {
            // not loaded (yet): ask the system
            List<ResolveInfo> list = appManager.getLaunchables(pkg);
            for (ResolveInfo info : list) {
                if (cls == null || cls.equals(info.activityInfo.name)) {
                    found = toPipe(info);
                    break;
                }
            }
        }
        if (found == null) return null;
        // Returns a new Pipe built from the found one, with this pipe as its base and fresh empty
        // PreviousPipes, so the result starts with no history whatever the found item held.
        Pipe pipe = new Pipe(found);
        pipe.setBasePipe(this);
        pipe.setPrevious(new Pipe.PreviousPipes());
        return pipe;
    }

    /**
     * Tries three things in order: a Runnable in pendingIntent, then a PendingIntent, then the
     * executable. A cancelled PendingIntent is printed and falls through to launching by
     * executable.
     */
    @Override
    protected void execute(Pipe pipe) {
        // a notification's card: the link found in its text, or the notification's own intent
        if (pipe.pendingIntent instanceof Runnable) {
            ((Runnable) pipe.pendingIntent).run();
            return;
        }
        if (pipe.pendingIntent instanceof PendingIntent) {
            try {
                ((PendingIntent) pipe.pendingIntent).send();
                return;
            } catch (PendingIntent.CanceledException e) {
                e.printStackTrace();
            }
        }
        // An item with no executable names no app, so only a hint is printed.
        if (pipe.getExecutable().isEmpty()) {
            getConsoleCallback().onOutput("Type the name of an app to launch it.");
            return;
        }
        // launch returning false is reported to the console by the item's display name.
        if (!AppManager.launch(context, pipe.getExecutable(), null, false)) {
            getConsoleCallback().onOutput(pipe.getDisplayName() + " can't be launched.");
        }
    }

    @Override
    public void getOutput(Pipe pipe, OutputCallback callback) {
        // Drops the activity part, so "pkg,Activity" outputs just "pkg".
        callback.onOutput(AppManager.getPackageName(pipe.getExecutable()));
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        // Sends the text as a plain-text ACTION_SEND limited to the app's package.
        // queryIntentActivities first checks that some activity of that package accepts it, and
        // then the first match is targeted explicitly.
        String pkg = AppManager.getPackageName(pipe.getExecutable());
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, input);
        intent.setPackage(pkg);
        List<ResolveInfo> targets = context.getPackageManager().queryIntentActivities(intent, 0);
        if (targets == null || targets.isEmpty()) {
            callback.onOutput(pipe.getDisplayName() + " does not take text.");
            return;
        }
        ResolveInfo target = targets.get(0);
        intent.setComponent(new ComponentName(target.activityInfo.packageName, target.activityInfo.name));
        // NEW_TASK is required by Android when an activity is started from a context that is not
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached if the resolved activity cannot be started after all; it gives the same
            // message as having no match.
            callback.onOutput(pipe.getDisplayName() + " does not take text.");
        }
    }

    @Override
    protected boolean acceptable(Pipe previous) {
        // Rejects a missing previous pipe and any item of this pipe itself, so "app > app" is not
        // accepted.
        return previous != null && previous.getBasePipe() != this;
    }

    /**
     * The app's own icon when the icon pack has none.
     */
    @Override
    public void displayIcon(Pipe pipe, FolderItemLayout layout, int color) {
        super.displayIcon(pipe, layout, color);
        ImageView iconView = layout.getIconView();
        // Stops when there is no icon view, or when the superclass has already put a drawable
        // there.
        if (iconView == null || iconView.getDrawable() != null) return;
        Drawable drawable = appManager.resolveDrawable(pipe.getExecutable());
        if (drawable != null) {
            // Removes any color filter on the view, so the app's icon is drawn in its own colours.
            iconView.clearColorFilter();
            iconView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onAppInstalled(String packageName) {
        // Adds one item and posts one event per launchable activity of the new package; a package
        // with none adds nothing.
        for (ResolveInfo info : appManager.getLaunchables(packageName)) {
            Pipe pipe = toPipe(info);
            putItemInMap(pipe);
            EventBus.getDefault().post(new AppInstallChangeEvent(AppInstallChangeEvent.FLAG_INSTALLED, pipe));
        }
    }

    @Override
    public void onAppRemoved(String packageName) {
        // Walks a fresh list from getAll, so removeItemInMap never changes the list being
        // iterated. Every activity of the removed package is dropped and reported.
        for (Pipe pipe : getAll()) {
            if (packageName.equals(AppManager.getPackageName(pipe.getExecutable()))) {
                removeItemInMap(pipe);
                EventBus.getDefault().post(new AppInstallChangeEvent(AppInstallChangeEvent.FLAG_REMOVED, pipe));
            }
        }
    }
}
