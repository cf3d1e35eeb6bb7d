/*
 * BasePipe is the base of every console command. The pipe manager wires each one by calling
 * setContext, setConsole, setPipeManager, setIpManager and setTranslator, then load and onCreate.
 * After that, search and getByValue hand out Pipe items that point back to this object. Running an
 * item goes through startExecution. It counts the run, then either calls execute or first gathers
 * the output of the connected chain through the recursive getChainOutput and feeds it to
 * acceptInput. Output meant for the console always passes through the single
 * ConsoleOutputCallback. That callback marks the running item as having a result and forwards the
 * text to the console's own callback or display.
 */
package com.ss.aris.open.pipes;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.icons.AbsIconPackManager;
import com.ss.aris.open.icons.FolderItemLayout;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.pri.PRI;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;
import com.ss.aris.open.util.Logger;

import androidx.core.content.ContextCompat;

import indi.shinado.piping.pipes.system.AppManager;

import indi.shinado.piping.config.InternalConfigs;

import java.util.TreeSet;

/**
 * A command of the console. A base pipe owns the pipes (items) it can run, finds them for typed
 * input and runs them:
 * <ul>
 * <li>{@link #execute(Pipe)} runs an item on its own, output going to the console;</li>
 * <li>{@link #getOutput(Pipe, OutputCallback)} gives an item's output to another pipe;</li>
 * <li>{@link #acceptInput(Pipe, String, Pipe.PreviousPipes, OutputCallback)} runs an item on the
 * output of the pipes connected before it ("a&gt;b").</li>
 * </ul>
 * Ids are fixed per pipe; scripts (pipe://id=N/exe=...) name a pipe by its id.
 */
public abstract class BasePipe {

    /**
     * The tag comes from the runtime class, so each subclass logs under its own name.
     */
    private final String TAG = getClass().getSimpleName();

    protected int id;
    protected Context context;
    protected Console console;
    protected IPipeManager pipeManager;
    protected InternalConfigs configurations;
    protected AbsTranslator translator;
    protected AbsIconPackManager ipManager;
    /**
     * The package of the theme the pipe was loaded for.
     */
    protected String packageName;

    /**
     * The last item that startExecution started. It is shared across runs, so output that arrives
     * late from an earlier run marks whichever item was started most recently.
     */
    private Pipe executing;
    /**
     * One instance per base pipe. Each base pipe has its own, but isConsoleCallback matches any of
     * them by type.
     */
    private final OutputCallback consoleCallback = new ConsoleOutputCallback();

    public BasePipe(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Called by the pipe manager before the pipe is loaded.
     */
    public void setContext(Context context, String packageName) {
        this.context = context;
        this.packageName = packageName;
        // Without a package name the configs are read for the context alone.
        this.configurations = packageName == null ? new InternalConfigs(context) : new InternalConfigs(context, packageName);
    }

    public Context getContext() {
        return context;
    }

    public void setConsole(Console console) {
        this.console = console;
    }

    public Console getConsole() {
        return console;
    }

    public void setPipeManager(IPipeManager pipeManager) {
        this.pipeManager = pipeManager;
    }

    public IPipeManager getPipeManager() {
        return pipeManager;
    }

    public void setIpManager(AbsIconPackManager ipManager) {
        this.ipManager = ipManager;
    }

    public void setTranslator(AbsTranslator translator) {
        this.translator = translator;
    }

    /**
     * The callback that shows output on the console. It is the same object for every call, so
     * pipes can tell "output to the console" from "output to another pipe" by identity.
     */
    public OutputCallback getConsoleCallback() {
        return consoleCallback;
    }

    /**
     * Called once after the pipe is registered and loaded.
     */
    public void onCreate() {
    }

    /**
     * Called when the pipe manager is destroyed or the pipe removed.
     */
    public void onDestroy() {
    }

    /**
     * Reloads what the pipe searches in.
     */
    public void refresh() {
    }

    /**
     * The item that stands for this pipe itself (e.g. in the dock or a folder).
     */
    public abstract Pipe getDefaultPipe();

    public String getDisplayName() {
        Pipe pipe = getDefaultPipe();
        // Falls back to the class name for a pipe that has no default item.
        return pipe == null ? getClass().getSimpleName() : pipe.getDisplayName();
    }

    /**
     * Loads the items of the pipe, making their searchable names with the translator, then tells
     * the listener (with the total the manager passed in).
     */
    public abstract void load(AbsTranslator translator, OnItemsLoadedListener listener, int total);

    /**
     * The items matching the typed text (a command without its pre), best first.
     */
    public abstract TreeSet<Pipe> search(String input);

    /**
     * The item a script names (pipe://id=N/exe=EXE?params): a copy of the default pipe with the
     * script's executable and parameters as its executable. Null when the value is no PRI.
     */
    public Pipe getByValue(String value) {
        // A value that PRI cannot parse gives null, so callers can try the next pipe.
        PRI pri = PRI.parse(value);
        if (pri == null) return null;
        Pipe def = getDefaultPipe();
        Pipe pipe = def == null ? new Pipe(id) : new Pipe(def);
        pipe.setBasePipe(this);
        // A fresh, empty previous holder detaches the copy from any chain the default pipe had, so
        // the item runs on its own.
        pipe.setPrevious(new Pipe.PreviousPipes());
        String query = pri.getQuery();
        // When the script carries neither an executable nor a query, the copy keeps the default
        // pipe's executable. Otherwise the executable is the script's executable followed by its
        // query, for example "x" with an empty query gives "x".
        if (pri.hasExecutable() || !query.isEmpty()) {
            pipe.setExecutable(pri.getExecutable() + query);
        }
        return pipe;
    }

    /**
     * Runs the item, output going to the console.
     */
    protected abstract void execute(Pipe pipe);

    /**
     * Gives the item's output to the callback (another pipe, or the console).
     */
    public abstract void getOutput(Pipe pipe, OutputCallback callback);

    /**
     * Runs the item on input, the output of the pipes before it.
     */
    public abstract void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback);

    /**
     * Whether this pipe takes the output of the given pipe as its input ("previous&gt;this").
     */
    protected boolean acceptable(Pipe previous) {
        return true;
    }

    /**
     * How the pipe shows right after a connection ('&gt;') while nothing is typed yet: 0 means not
     * listed; other values list the default pipe, higher values first.
     */
    protected int getAcceptTypeOnConnect() {
        return 0;
    }

    public final boolean isAcceptable(Pipe previous) {
        return acceptable(previous);
    }

    public final int acceptTypeOnConnect() {
        return getAcceptTypeOnConnect();
    }

    /**
     * Runs an item: on its own when nothing is connected before it, otherwise on the output of
     * the chain before it. Every run is counted in the execution statistics.
     */
    public void startExecution(final Pipe pipe) {
        if (pipe == null) return;
        // This is set before anything runs, so that output reaching the console callback marks
        // this item and not the one before.
        executing = pipe;
        pipe.setHasResult(false);
        if (context != null) {
            // The run is counted before the pipe runs, even if it later gives no output. Without a
            // context nothing is counted.
            ExecutionStatistics.getInstance(context).onExecuted(pipe);
        }

        final Pipe previous = pipe.getPrevious().get();
        if (previous == null) {
            execute(pipe);
        } else {
            // For "a>b>c" started on c, the previous pipe is b. getChainOutput(b) recurses to a
            // and calls a.getOutput, b.acceptInput takes a's output, and c.acceptInput takes b's
            // output with the console callback.
            getChainOutput(previous, new OutputCallback() {
                @Override
                public void onOutput(String output) {
                    // Only the last pipe of the chain writes to the console; the earlier ones hand
                    // their output on.
                    acceptInput(pipe, output, pipe.getPrevious(), getConsoleCallback());
                }
            });
        }
    }

    /**
     * The output of a pipe with everything connected before it.
     */
    public static void getChainOutput(final Pipe pipe, final OutputCallback callback) {
        final BasePipe base = pipe.getBasePipe();
        // A chain member with no base pipe, such as plain text, contributes its executable as its
        // output, unchanged.
        if (base == null) {
            callback.onOutput(pipe.getExecutable());
            return;
        }
        final Pipe previous = pipe.getPrevious().get();
        if (previous == null) {
            // The start of the chain gives its output directly, and each later stage waits for the
            // output before it. The recursion depth equals the chain's length.
            base.getOutput(pipe, callback);
        } else {
            getChainOutput(previous, new OutputCallback() {
                @Override
                public void onOutput(String output) {
                    base.acceptInput(pipe, output, pipe.getPrevious(), callback);
                }
            });
        }
    }

    /**
     * The default icon of an item, 0 for none.
     */
    public int resolveDefaultIcon(Pipe pipe) {
        return 0;
    }

    /**
     * Whether the icon is tinted with the text color.
     */
    protected boolean shouldApplyColor() {
        return true;
    }

    /**
     * The icon of an item: the icon pack's, else the pipe's default icon, else, for an item whose
     * executable is an installed app, the app's icon. Null for none.
     */
    public Drawable getIcon(Pipe pipe) {
        // Without a context no icon can be resolved, so every item shows none.
        if (context == null) return null;
        if (ipManager != null) {
            try {
                Drawable d = ipManager.loadIcon(pipe);
                if (d != null) return d;
            } catch (Exception e) {
                // A failing icon pack is logged and the lookup falls through to the default icon.
                Logger.e(TAG, "load icon: " + e.getMessage());
            }
        }
        int res = resolveDefaultIcon(pipe);
        if (res != 0) {
            try {
                return ContextCompat.getDrawable(context, res);
            } catch (Exception e) {
                Logger.e(TAG, "default icon: " + e.getMessage());
            }
        }
        String exe = pipe.getExecutable();
        if (!exe.isEmpty() && exe.indexOf('/') < 0 && exe.indexOf(':') < 0 && exe.contains(".")) {
            return new AppManager(context).resolveDrawable(exe);
        }
        return null;
    }

    /**
     * Shows the item's icon in a folder/dock item: the icon pack's icon when it has one, otherwise
     * the default icon, tinted with the color unless the pipe keeps its own colors.
     */
    public void displayIcon(Pipe pipe, FolderItemLayout layout, int color) {
        // Unlike getIcon, this never falls back to an installed app's icon.
        ImageView iconView = layout.getIconView();
        // A layout without an icon view is left as it is.
        if (iconView == null) return;

        Drawable drawable = null;
        if (ipManager != null) {
            try {
                drawable = ipManager.loadIcon(pipe);
            } catch (Exception e) {
                Logger.e(TAG, "load icon: " + e.getMessage());
            }
        }

        if (drawable != null) {
            iconView.setImageDrawable(drawable);
            // For an icon-pack icon, the pack decides per item whether it is tinted.
            if (ipManager.shouldApplyColor(pipe)) {
                iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                iconView.clearColorFilter();
            }
            return;
        }

        int res = resolveDefaultIcon(pipe);
        if (res != 0) {
            iconView.setImageResource(res);
            // For a default icon, the pipe decides through shouldApplyColor.
            if (shouldApplyColor()) {
                iconView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            } else {
                iconView.clearColorFilter();
            }
        } else {
            // Setting a null drawable removes any icon the view still showed from before.
            iconView.setImageDrawable(null);
        }
    }

    public interface OutputCallback {
        void onOutput(String output);
    }

    public interface OnItemsLoadedListener {
        void onItemsLoaded(BasePipe pipe, int total);
    }

    /**
     * Output of a pipe run by the console: shown on the console, and marks the running item as
     * having a result.
     */
    private class ConsoleOutputCallback implements OutputCallback {
        @Override
        public void onOutput(String output) {
            // Output arriving here is what makes hasResult true for the running item.
            if (executing != null) {
                executing.setHasResult(true);
            }
            if (console == null) return;
            OutputCallback out = console.getOutputCallback();
            // The console may redirect output through its own callback. The out != this check
            // stops the callback from calling itself endlessly when the console returns this very
            // object.
            if (out != null && out != this) {
                out.onOutput(output);
            } else {
                console.display(output);
            }
        }
    }

    /**
     * This is true for the console callback of any base pipe, since the check is by type and not
     * by identity.
     */
    public static boolean isConsoleCallback(OutputCallback callback) {
        return callback instanceof ConsoleOutputCallback;
    }
}
