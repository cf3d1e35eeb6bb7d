/*
 * Runs the app in Robolectric from process start and gives tests a user's hands and eyes on Home.
 * start first resets process-wide state (animator scale, the FileProvider cache, the paused
 * Choreographer, this package's signature), then builds SplashActivity and the Home it starts, and
 * settles the console. The other members fall into three groups that tests combine: input (type,
 * tapResult, the tap overloads, pressBack, chooseFromMenu), waiting (idle moves the main looper's
 * clock only, while settle and waitFor mix real sleeps with looper idling for work done on the
 * app's own threads) and reading (screenText, consoleText, text, keys, withText, find). Console
 * views are found by the tags input, displayView, selections and inputAnchor.
 */
package com.ss.berris;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.ryg.dynamicload.DLPlugin;
import com.ss.a2is.aron.R;
import com.ss.berris.home2.Home;
import com.ss.berris.splash.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import indi.shinado.piping.console.DefaultInputLauncher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the app the way Android does (the Application, SplashActivity from its launch intent, then the
 * activity it starts) and works the home console as a user would: types a line into the input and
 * presses Enter, and reads what the screen shows.
 */
public class AppDriver {

    /**
     * Built once in start; every instance method reads the window and launcher through it.
     */
    public final Home home;

    /**
     * Private, so the only way to get an instance is start, which always settles first.
     */
    private AppDriver(Home home) {
        this.home = home;
    }

    public static AppDriver start() {
        // The console's decorations repeat their animations for ever; with the device's animator scale at 0
        // (developer options: animations off) each ends at once, as the framework does on such a phone.
        ValueAnimator.setDurationScale(0f);
        // A new process: FileProvider's static cache holds the folders of an earlier test's device.
        try {
            // The static cache field is read by reflection and emptied; any reflection failure
            // becomes an AssertionError that fails the test.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Frames come at the display's pace as the clock moves, not at once on every request.
        ShadowChoreographer.setPaused(true);
        // A device signs every installed package; this build is not signed with the release key, so Home's
        // signature check finds a different one (and says so), as it would on a phone.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures =
                new Signature[]{new Signature("0123456789abcdef")};
        // The same intent the package manager resolves for a launcher icon, so SplashActivity
        // starts as it does on a device.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Home is built from the intent Splash started during setup, so it gets whatever extras
        // Splash put on it.
        Intent next = shadowOf(splash).getNextStartedActivity();
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        // One second of idling lets Home's first posted work run before settling.
        idle(1);
        AppDriver app = new AppDriver(home);
        app.settle();
        return app;
    }

    public static void idle(int seconds) {
        // Moves the paused main looper's clock forward and runs what falls due; no real time
        // passes, so other threads make no progress here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    public DefaultInputLauncher launcher() {
        // Home's remote activity is the console; the cast throws ClassCastException if it is not a
        // DefaultInputLauncher.
        DLPlugin plugin = home.getMRemoteActivity();
        return (DefaultInputLauncher) plugin;
    }

    /** The home screen opens on the dock; its keyboard switch brings the input panel up. */
    public void showKeyboard() {
        ((BillingState) launcher()).showKeyboardPanel();
        // One second lets the panel open before the input is looked up.
        idle(1);
    }

    /** A new user's first taps end the first-run tutorial, whose overlay covers Home's window. */
    public void endTutorial() {
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        // At most four taps, stopping once the decor view's topmost child is no longer a
        // SpotlightView; only the last child is checked.
        for (int i = 0; i < 4 && decor.getChildAt(decor.getChildCount() - 1).getClass().getSimpleName().equals("SpotlightView"); i++) {
            tap(decor, 10, 10);
            idle(2);
        }
    }

    /** Types the line into the console's input and presses Enter. */
    public void type(String line) {
        showKeyboard();
        // Looked up by tag over the whole window each time, since the panel may have rebuilt its
        // views.
        EditText input = (EditText) home.getWindow().getDecorView().findViewWithTag("input");
        input.requestFocus();
        input.setText(line);
        idle(1);
        // The output before Enter, so settle waits for a reply that differs from it.
        String before = consoleText();
        // GO is the editor action sent when the keyboard's Enter key is pressed.
        input.onEditorAction(EditorInfo.IME_ACTION_GO);
        settle(before);
    }

    public void settle() {
        // With no starting text, settle only waits for the output to hold still.
        settle(null);
    }

    /**
     * The console types its output from a thread of its own, in real time: waits until its output
     * differs from the given text (when one is given) and has then stayed the same for two seconds
     * (at most 20 seconds).
     */
    public void settle(String from) {
        String last = null;
        int same = 0;
        // Up to 100 rounds of 200 ms caps the wait at 20 s; 10 unchanged rounds in a row make 2 s
        // of steady output.
        for (int i = 0; i < 100 && same < 10; i++) {
            try {
                // A real sleep lets the console's own thread type; the idle after it runs the UI
                // updates that thread posted.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            String now = consoleText();
            // For example, with from = "A" and output staying "A", same never counts and all 100
            // rounds run; once the output turns to "A\nB" and holds, same reaches 10 after ten
            // rounds.
            same = now.equals(last) && !now.equals(from) ? same + 1 : 0;
            last = now;
        }
    }

    /**
     * Waits until the condition holds, for what the app's own threads do in wall-clock time: sleeps and
     * idles the main looper in turns, at most 30 seconds.
     */
    public static void waitFor(java.util.function.BooleanSupplier done) {
        // The condition is checked before each round, so a condition that already holds returns
        // without sleeping; the limit is 30 s of wall-clock time.
        for (long end = System.currentTimeMillis() + 30000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Moves the looper by the same 100 ms that was slept, keeping posted callbacks in step
            // with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Every text that the screen shows, one line a view, in layout order. */
    public String screenText() {
        StringBuilder out = new StringBuilder();
        // Walks from the decor view, so overlays attached to the window are read too.
        collect(home.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The lines that the console's output shows. */
    public String consoleText() {
        StringBuilder out = new StringBuilder();
        // Only the subtree under the view tagged displayView is read.
        collect(home.getWindow().getDecorView().findViewWithTag("displayView"), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not VISIBLE skips its whole subtree, so text under a hidden parent is
        // never read.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText is skipped so the typed input line is not taken for console output.
        if (view instanceof TextView && !(view instanceof EditText)) {
            CharSequence text = ((TextView) view).getText();
            // Non-breaking spaces become ordinary spaces so contains checks written with plain
            // spaces match.
            if (text != null && text.length() > 0) out.append(text.toString().replace((char) 160, (char) 32)).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    /** The keyboard's key labels, in layout order, a space between them. */
    public String keys() {
        StringBuilder out = new StringBuilder();
        // trim drops the space left after the last label.
        collectKeys(home.getWindow().getDecorView().findViewWithTag("inputAnchor"), out);
        return out.toString().trim();
    }

    private static void collectKeys(View view, StringBuilder out) {
        // Unlike collect, this reads every view regardless of visibility and includes EditText.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectKeys(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Every text of the visible text views under the view, a line each. */
    public static String text(View view) {
        // Visibility is checked at every level of the recursion; empty text views still add a line
        // break.
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The first text view under root, depth first, that holds this text; null when none. */
    public static View withText(View root, String text) {
        return withText(root, text, false);
    }

    /** As withText, among the views that are on screen. */
    public static View shownWithText(View root, String text) {
        return withText(root, text, true);
    }

    private static View withText(View view, String text, boolean shownOnly) {
        // The whole text must match exactly; isShown also needs every ancestor to be visible and
        // the view attached.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && (!shownOnly || view.isShown())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text, shownOnly);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The row of a settings list with this title. */
    public static View rowTitled(RecyclerView list, String title) {
        // Only rows that are laid out are searched, so a row scrolled off screen is not found and
        // fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.config_title);
            if (t != null && t.getText().toString().equals(title)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + title);
    }

    /** A finger tap on the list item at the position, scrolled into view first. */
    public static void tapItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(1);
        // After scrolling and one second of idling, a holder exists for the position.
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        // The item's centre in the list's coordinates, dispatched to the list.
        tap(list, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
        idle(1);
    }

    /** Back as the user presses it: the first closes the console's keyboard, the next asks to leave. */
    public void pressBack() {
        for (int i = 0; i < 2; i++) {
            // Only ACTION_DOWN is sent, straight to onKeyDown, each followed by one second of
            // idling.
            home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idle(1);
        }
    }

    /** The phone's own launcher is the default home: this app was opened from the app list. */
    public static void anotherLauncherIsTheHome() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // A second activity for MAIN with HOME and DEFAULT at priority 100 gives home resolution
        // another candidate besides this app.
        ComponentName other = new ComponentName("com.android.launcher3", "com.android.launcher3.Launcher");
        shadowOf(pm).addActivityIfNotPresent(other);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.setPriority(100);
        shadowOf(pm).addIntentFilterForActivity(other, filter);
    }

    /** Types the word (no Enter) and taps the result whose row shows this name. */
    public void tapResult(String word, String name) {
        // The tutorial overlay would otherwise take the tap on the result row.
        endTutorial();
        showKeyboard();
        EditText input = (EditText) home.getWindow().getDecorView().findViewWithTag("input");
        input.requestFocus();
        input.setText(word);
        idle(1);
        RecyclerView results = (RecyclerView) home.getWindow().getDecorView().findViewWithTag("selections");
        View shown = null;
        // Scrolls to each position in turn so its row gets laid out, stopping at the first row
        // whose text contains the name.
        for (int i = 0; shown == null && i < results.getAdapter().getItemCount(); i++) {
            results.scrollToPosition(i);
            idle(1);
            View row = results.getLayoutManager().findViewByPosition(i);
            if (row != null && text(row).contains(name)) shown = row;
        }
        assertNotNull("no result " + name, shown);
        // The tap lands 20 px inside the row's top left corner through Home's window, then the
        // console settles.
        tap(home, shown);
        settle();
    }

    /** The first view of the type in the tree under root, depth first; null when none. */
    public static <T> T find(View root, Class<T> type) {
        // The root itself is checked before its children.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A finger's tap at x, y on the view. */
    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // The DOWN and UP share one down time and come 50 ms apart, read by the view as a single
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger's tap 20 px inside the view's top left corner, dispatched to the activity's window. */
    public static void tap(Activity activity, View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        // getLocationInWindow gives window coordinates, which is what the decor view expects for
        // dispatch.
        tap(activity.getWindow().getDecorView(), loc[0] + 20, loc[1] + 20);
    }

    /** A finger's tap at the view's centre, dispatched to the dialog's window. */
    public static void tap(Dialog dialog, View view) {
        int[] loc = new int[2];
        view.getLocationInWindow(loc);
        // Dialogs have their own window, so the tap goes to the dialog's decor view at the view's
        // centre.
        tap(dialog.getWindow().getDecorView(), loc[0] + view.getWidth() / 2f, loc[1] + view.getHeight() / 2f);
    }

    /** Installs an app with a launcher activity (pkg.Main) and this label on the device. */
    public static void installApp(String pkg, String label) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The launcher activity is always pkg + ".Main".
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(c, f);
        try {
            // Any exception here is ignored, leaving the app installed without this label.
            shadowOf(pm).getInternalMutablePackageInfo(pkg).applicationInfo.nonLocalizedLabel = label;
        } catch (Exception ignored) {
        }
    }

    /**
     * Taps the item with this title in the popup menu shown on top (appcompat's popups are windows
     * that Robolectric's popup shadows do not track, so the top window is looked up).
     */
    @SuppressWarnings("unchecked")
    public static void chooseFromMenu(String title) throws Exception {
        // Reads WindowManagerGlobal's mViews list of root views by reflection; the last root is
        // taken as the topmost window.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        List<View> roots = (List<View>) views.get(instance);
        ListView menu = find(roots.get(roots.size() - 1), ListView.class);
        assertNotNull(menu);
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Items are compared by their String.valueOf form against the title.
            if (String.valueOf(menu.getAdapter().getItem(i)).equals(title)) {
                // Clicks through the adapter with a null view, using the position as the id.
                menu.performItemClick(null, i, i);
                idle(1);
                return;
            }
        }
        // Fails when no item's text equals the title.
        fail("no menu item " + title);
    }

    public void savePicture(File file) throws IOException {
        View root = home.getWindow().getDecorView();
        // The bitmap is at least 1 by 1, since createBitmap rejects a zero size before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

}
