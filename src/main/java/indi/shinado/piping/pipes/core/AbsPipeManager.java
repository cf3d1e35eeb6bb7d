/*
 * Keeps a registry of pipes keyed by id and turns each change of the typed text into a ranked
 * result list. Loading wires every pipe to this manager, context, console, translator and icon
 * pack, then counts the pipes' item reports so the listener is told exactly once. Searching splits
 * the input at its last '>' and resolves the text before it pipe by pipe. It then asks each
 * accepting pipe for matches and records the instruction, results and selection that execute and
 * getSelected read later.
 */
package indi.shinado.piping.pipes.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.icons.AbsIconPackManager;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.IPipeManager;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ScriptExecutor;
import com.ss.aris.open.pipes.impl.interfaces.ClipboardWatcher;
import com.ss.aris.open.pipes.impl.interfaces.Configurable;
import com.ss.aris.open.pipes.search.translator.AbsTranslator;
import com.ss.aris.open.util.Logger;

import indi.shinado.piping.pipes.Exclusive;
import indi.shinado.piping.pipes.IPipesLoader;
import indi.shinado.piping.pipes.search.translator.KoreanTranslator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TreeSet;

/**
 * Holds the pipes of a console and runs the typed commands through them.
 * <p>
 * Use by the console:
 * <ol>
 * <li>{@code new PipeManager(context, console)}, {@link #setIconPackManager}, then
 * {@link #load(IPipesLoader, String, OnPipesLoadedListener)}: every pipe of the loader is
 * registered and loaded; the listener hears when all of them are.</li>
 * <li>{@link #addDefaultPipe(int)} for the pipes shown while nothing is typed;
 * {@link #start()} shows them (again).</li>
 * <li>{@link #search(String)} for every change of the input: the results, best first, go to the
 * {@link SearchResultCallback} (the console's result view). "a&gt;b" connects pipes: b runs on
 * a's output; "a.b" looks for b with pipe a before it.</li>
 * <li>{@link #select(int)} / {@link #getSelected()} and {@link #execute(Pipe)} (or the pipe's
 * {@code startExecution()}) to run one; the console hears back through the pipes' console
 * callback.</li>
 * </ol>
 * Scripts (pipe://id=N/exe=...) find and run pipes by id: {@link #getPipeByScript(String)},
 * {@link #execute(String)}.
 */
public abstract class AbsPipeManager implements IPipeManager {

    private static final String TAG = "PipeManager";
    /**
     * Milliseconds load waits for item reports before telling its listener anyway.
     */
    private static final long LOAD_TIMEOUT = 10000;

    protected final Context context;
    protected final Console console;
    protected AbsTranslator translator;
    protected AbsIconPackManager ipManager;
    /**
     * Package passed to each pipe's setContext; the context's own until load is given a non-null
     * one.
     */
    protected String packageName;

    /**
     * Registered pipes by id, in the order they came.
     */
    protected final LinkedHashMap<Integer, BasePipe> pipes = new LinkedHashMap<>();
    /**
     * Shown while nothing is typed.
     */
    protected final List<Pipe> defaultPipes = new ArrayList<>();

    private SearchResultCallback searchResultCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Search state, rewritten by every searchResults call and reset by start: the raw input, the
     * instruction for the text after the last '>', the shown results and the selected index.
     */
    private String lastInput = "";
    private Instruction lastInstruction = new Instruction("");
    private final List<Pipe> results = new ArrayList<>();
    private int selection = 0;
    /**
     * Pipe whose output the next search runs on; while set, it stands for the text before the '>'.
     */
    private Pipe connected;

    public AbsPipeManager(Context context, Console console) {
        this.context = context;
        this.console = console;
        this.packageName = context.getPackageName();
        // Default translator; setTranslator later reaches only pipes loaded after it, since
        // loadPipe hands the translator over at load time.
        this.translator = KoreanTranslator.getInstance(context);
    }

    public Context getContext() {
        return context;
    }

    public Console getConsole() {
        return console;
    }

    public void setTranslator(AbsTranslator translator) {
        this.translator = translator;
    }

    public AbsTranslator getTranslator() {
        return translator;
    }

    public void setIconPackManager(AbsIconPackManager ipManager) {
        // Pushed to pipes already registered, and loadPipe passes it to later ones, so it may be
        // set before or after load.
        this.ipManager = ipManager;
        for (BasePipe pipe : pipes.values()) {
            pipe.setIpManager(ipManager);
        }
    }

    public void setSearchResultCallback(SearchResultCallback callback) {
        this.searchResultCallback = callback;
    }

    // ------------------------------------------------------------------ loading

    /**
     * Registers and loads every pipe of the loader. The listener is told once all pipes have
     * reported their items (on the main thread).
     */
    public void load(IPipesLoader loader, String packageName, final OnPipesLoadedListener listener) {
        // A null package keeps the one already held.
        if (packageName != null) this.packageName = packageName;
        Collection<BasePipe> loaded = loader.load(context, console);
        final List<BasePipe> list = new ArrayList<>();
        for (BasePipe pipe : loaded) {
            if (pipe == null) continue;
            BasePipe old = pipes.get(pipe.getId());
            // Same id twice, in this batch or from an earlier load: the older pipe is destroyed
            // and dropped from the batch, so it is not counted. Ids 1, 2, 1 give a batch of two,
            // with the later 1 last.
            if (old != null) {
                list.remove(old);
                old.onDestroy();
            }
            pipes.put(pipe.getId(), pipe);
            list.add(pipe);
        }

        // Nothing to wait for, so the listener is told at once on the calling thread.
        if (list.isEmpty()) {
            if (listener != null) listener.onPipesLoaded();
            return;
        }

        final int total = list.size();
        // One-element arrays, so the anonymous classes can change them; count also serves as the
        // lock.
        final int[] count = {0};
        final boolean[] told = {false};
        final Runnable tell = new Runnable() {
            @Override
            public void run() {
                synchronized (count) {
                    // Whichever comes first, the timeout or the last report, tells the listener;
                    // the other one returns here.
                    if (told[0]) return;
                    told[0] = true;
                }
                if (listener != null) listener.onPipesLoaded();
            }
        };
        // a pipe that never reports its items does not keep the console waiting for ever
        handler.postDelayed(tell, LOAD_TIMEOUT);
        for (BasePipe pipe : list) {
            loadPipe(pipe, this.packageName, new BasePipe.OnItemsLoadedListener() {
                // Kept per pipe, so a second report from the same pipe is not counted again, such
                // as one from the failure path after the pipe had already reported.
                private boolean done = false;

                @Override
                public void onItemsLoaded(BasePipe basePipe, int t) {
                    synchronized (count) {
                        if (done) return;
                        done = true;
                        count[0]++;
                        // Only the report that brings the count to total goes on; with total 3,
                        // the third distinct pipe's report does.
                        if (count[0] != total) return;
                    }
                    // Cancels the pending timeout, then tells the listener on the main thread,
                    // directly when already on it.
                    handler.removeCallbacks(tell);
                    runOnMain(tell);
                }
            }, total);
        }
    }

    /**
     * Everything the pipe may use is set before load, so load and onCreate can use it. A throw
     * from either is logged and reported as loaded, so one broken pipe cannot hold back the count.
     */
    private void loadPipe(BasePipe pipe, String pkg, BasePipe.OnItemsLoadedListener listener, int total) {
        pipe.setContext(context, pkg);
        pipe.setConsole(console);
        pipe.setPipeManager(this);
        pipe.setTranslator(translator);
        if (ipManager != null) pipe.setIpManager(ipManager);
        try {
            pipe.load(translator, listener, total);
            pipe.onCreate();
        } catch (Exception e) {
            Logger.e(TAG, "failed to load " + pipe.getClass().getSimpleName() + ": " + e);
            listener.onItemsLoaded(pipe, total);
        }
    }

    /**
     * Registers one more pipe (replacing one with the same id) and loads it.
     */
    @Override
    public void addNewPipe(BasePipe pipe, String packageName, BasePipe.OnItemsLoadedListener listener) {
        // Unlike load, nothing counts reports here: the total passed on is 1, and a null listener
        // becomes a no-op because loadPipe's failure path calls it.
        BasePipe old = pipes.get(pipe.getId());
        if (old != null) old.onDestroy();
        pipes.put(pipe.getId(), pipe);
        BasePipe.OnItemsLoadedListener l = listener != null ? listener : new BasePipe.OnItemsLoadedListener() {
            @Override
            public void onItemsLoaded(BasePipe basePipe, int total) {
            }
        };
        loadPipe(pipe, packageName == null ? this.packageName : packageName, l, 1);
    }

    /**
     * Unregisters the pipe with this id; its items leave the results.
     */
    @Override
    public void removePipe(int id) {
        // An unknown id does nothing; default items carrying this id are dropped, so start no
        // longer shows them.
        BasePipe pipe = pipes.remove(id);
        if (pipe != null) {
            pipe.onDestroy();
            Iterator<Pipe> it = defaultPipes.iterator();
            while (it.hasNext()) {
                if (it.next().getId() == id) it.remove();
            }
        }
    }

    /**
     * Adds the default pipe of the pipe with this id to the pipes shown while nothing is typed.
     * False when no such pipe is registered.
     */
    public boolean addDefaultPipe(int id) {
        BasePipe base = getBasePipeById(id);
        if (base == null) return false;
        // A pipe with no default item also gives false.
        Pipe pipe = base.getDefaultPipe();
        if (pipe == null) return false;
        // Linked to its base so execute can run it; an item equal to one already listed is not
        // added twice.
        if (pipe.getBasePipe() == null) pipe.setBasePipe(base);
        if (!defaultPipes.contains(pipe)) defaultPipes.add(pipe);
        return true;
    }

    public List<Pipe> getDefaultPipes() {
        // The live list: changes show at the next start or empty search.
        return defaultPipes;
    }

    public void clearDefaultPipes() {
        defaultPipes.clear();
    }

    // ------------------------------------------------------------------ IPipeManager

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BasePipe> T getBasePipeById(int id) {
        // Unchecked: asking for the wrong subtype fails with ClassCastException where the caller
        // assigns the result; an unknown id gives null.
        return (T) pipes.get(id);
    }

    @Override
    public Pipe getPipeByScript(String script) {
        return ScriptExecutor.convert(this, script);
    }

    @Override
    public Collection<BasePipe> getAllPipes() {
        return new ArrayList<>(pipes.values());
    }

    // ------------------------------------------------------------------ search

    /**
     * Clears the input state and shows the default pipes.
     */
    @Override
    public void start() {
        lastInput = "";
        lastInstruction = new Instruction("");
        connected = null;
        selection = 0;
        results.clear();
        for (Pipe p : defaultPipes) {
            // a search may have left its instruction on a shared item
            p.setInstruction(null);
            results.add(p);
        }
        if (searchResultCallback != null) {
            searchResultCallback.onSearchResult(new ArrayList<>(results), lastInstruction, selection);
        }
    }

    /**
     * Searches the typed text and gives the results to the search result callback. Empty input
     * shows the default pipes (or, right after a connection, the pipes taking its output); input
     * matching nothing gives {@link SearchResultCallback#onNothing()}.
     */
    public void search(String input) {
        List<Pipe> found = searchResults(input);
        results.clear();
        results.addAll(found);
        // Each search moves the selection back to the first result.
        selection = 0;
        if (searchResultCallback == null) return;
        // onNothing is used only for typed text. An empty instruction with no results still gives
        // an empty result list, as for "x>" when x matches nothing.
        if (found.isEmpty() && !lastInstruction.isEmpty()) {
            searchResultCallback.onNothing();
        } else {
            searchResultCallback.onSearchResult(new ArrayList<>(found), lastInstruction, selection);
        }
    }

    /**
     * The results for typed text, best first, without telling the callback. Segments separated
     * by '&gt;' are connected: each one runs on the output of the best match of the one before
     * (or of the pipe given to {@link #connect(Pipe)}).
     */
    public List<Pipe> searchResults(String input) {
        if (input == null) input = "";
        lastInput = input;

        String current = input;
        // Only the text after the last '>' is searched; for "news>share", current is "share" and
        // the best match of "news" becomes its previous pipe.
        int gt = input.lastIndexOf('>');
        if (gt < 0) {
            // the connection mark was deleted: nothing is connected any more
            connected = null;
        }
        // When a pipe is connected, it stands for everything before the '>', which is not searched
        // again.
        Pipe previous = connected;
        if (gt >= 0) {
            current = input.substring(gt + 1);
            if (connected == null) {
                // typed "a>b": a is the best match of the text before the '>'
                previous = resolveChain(input.substring(0, gt));
                if (previous == null) {
                    // A broken chain yields no results; the instruction still records the text
                    // after the '>' so search can choose onNothing.
                    lastInstruction = new Instruction(current);
                    return new ArrayList<>();
                }
            }
        }

        Instruction instruction = new Instruction(current);
        lastInstruction = instruction;

        if (instruction.isEmpty()) {
            if (previous != null) {
                // Right after a '>' with nothing typed, the pipes that take the previous output
                // are offered.
                return connectables(previous, instruction);
            }
            return new ArrayList<>(defaultPipes);
        }

        // "a.b": b with the best match of a before it, when a matches a pipe
        if (!instruction.isPreEmpty()) {
            // The text before the dot is searched on its own, with the same previous pipe.
            List<Pipe> pre = search(new Instruction(instruction.pre), previous);
            // only an item found by its name ranks below zero; offers for any word (the chat's
            // "Agent@word", the saved searches) name no pipe
            if (!pre.isEmpty() && pre.get(0).getKeyIndex() < 0) {
                Instruction body = instruction.withoutPre();
                // A copy, so the instruction set next does not land on the shared item.
                Pipe before = new Pipe(pre.get(0));
                before.setInstruction(new Instruction(instruction.pre));
                List<Pipe> list = search(body, before);
                // Each result carries the whole typed instruction, dot part included.
                for (Pipe p : list) p.setInstruction(instruction);
                return list;
            }
            // no pipe by that name: the dot is part of the text (e.g. a web address)
            instruction = new Instruction(current, false);
            lastInstruction = instruction;
        }

        return search(instruction, previous);
    }

    private List<Pipe> search(Instruction instruction, Pipe previous) {
        // A TreeSet orders by Pipe's own comparison and keeps only one of any items that compare
        // equal.
        TreeSet<Pipe> set = new TreeSet<>();
        boolean exclusive = false;
        for (BasePipe base : pipes.values()) {
            // In a chain, pipes that do not take the previous pipe's output are skipped.
            if (previous != null && !base.isAcceptable(previous)) continue;
            TreeSet<Pipe> r = safeSearch(base, instruction.fullBody());
            if (r == null || r.isEmpty()) continue;
            // With plain pipes A and C and exclusive B, searched in the order A, B, C: A's items
            // go in, B clears them, and C is skipped; a second exclusive pipe adds to B's items.
            if (base instanceof Exclusive) {
                // an exclusive pipe's results are the only ones shown
                if (!exclusive) set.clear();
                exclusive = true;
            } else if (exclusive) {
                continue;
            }
            for (Pipe p : r) {
                // Items are linked to the pipe that found them when that pipe left the link unset.
                if (p.getBasePipe() == null) p.setBasePipe(base);
                set.add(p);
            }
        }
        List<Pipe> list = new ArrayList<>();
        for (Pipe p : set) {
            if (previous != null) {
                // the found item is shared by every search: the connected one is a copy
                p = new Pipe(p);
                p.setPrevious(previous);
            }
            if (!list.contains(p)) list.add(p);
        }
        return list;
    }

    /**
     * A throwing pipe is logged and counts as finding nothing, so the other pipes are still
     * searched.
     */
    private TreeSet<Pipe> safeSearch(BasePipe base, String input) {
        try {
            return base.search(input);
        } catch (Exception e) {
            Logger.e(TAG, "search failed in " + base.getClass().getSimpleName() + ": " + e);
            return null;
        }
    }

    /**
     * The default pipes of the pipes that list themselves after a connection from this pipe,
     * highest accept type first.
     */
    private List<Pipe> connectables(Pipe previous, Instruction instruction) {
        List<BasePipe> bases = new ArrayList<>();
        for (BasePipe base : pipes.values()) {
            // Only pipes with a positive accept type that also take the previous output.
            if (base.acceptTypeOnConnect() > 0 && base.isAcceptable(previous)) bases.add(base);
        }
        Collections.sort(bases, new Comparator<BasePipe>() {
            @Override
            public int compare(BasePipe o1, BasePipe o2) {
                // Descending: accept types 1, 3, 2 are ordered 3, 2, 1.
                return o2.acceptTypeOnConnect() - o1.acceptTypeOnConnect();
            }
        });
        List<Pipe> list = new ArrayList<>();
        for (BasePipe base : bases) {
            Pipe def = base.getDefaultPipe();
            if (def == null) continue;
            // Each default item is copied, so the instruction and previous set here stay off the
            // shared original.
            Pipe p = new Pipe(def);
            if (p.getBasePipe() == null) p.setBasePipe(base);
            p.setInstruction(instruction);
            p.setPrevious(previous);
            list.add(p);
        }
        return list;
    }

    /**
     * The best match of every '&gt;' segment, each connected to the one before. Null when a
     * segment matches nothing.
     */
    private Pipe resolveChain(String text) {
        Pipe previous = null;
        for (String segment : text.split(">")) {
            // Empty segments are skipped, so "a>>b" resolves like "a>b"; text with no non-empty
            // segment gives null, as for ">b".
            if (segment.trim().isEmpty()) continue;
            Instruction ins = new Instruction(segment);
            List<Pipe> list = search(ins, previous);
            if (list.isEmpty()) return null;
            // The best match is copied and given its segment's instruction, then becomes the
            // previous pipe for the next segment.
            Pipe best = new Pipe(list.get(0));
            best.setInstruction(ins);
            previous = best;
        }
        return previous;
    }

    /**
     * Connects the next search to this pipe: what is typed next runs on its output. Null
     * disconnects.
     */
    public void connect(Pipe pipe) {
        // Cleared by searchResults once the input has no '>', by start, and by execute(Pipe).
        this.connected = pipe;
    }

    public Pipe getConnected() {
        return connected;
    }

    public String getLastInput() {
        return lastInput;
    }

    public Instruction getLastInstruction() {
        return lastInstruction;
    }

    public List<Pipe> getResults() {
        // The live list that select and getSelected index into.
        return results;
    }

    // ------------------------------------------------------------------ selection & execution

    public void select(int index) {
        if (results.isEmpty()) {
            selection = 0;
            return;
        }
        // Clamped into range: with three results, 5 selects 2 and -1 selects 0.
        selection = Math.max(0, Math.min(index, results.size() - 1));
    }

    public int getSelection() {
        return selection;
    }

    /**
     * The selected result, null when there is none.
     */
    public Pipe getSelected() {
        if (selection < 0 || selection >= results.size()) return null;
        return results.get(selection);
    }

    /**
     * Runs a pipe (with its previous chain). False when it has no base pipe.
     */
    public boolean execute(Pipe pipe) {
        if (pipe == null || pipe.getBasePipe() == null) return false;
        // An item from the current results with an empty instruction runs on the last typed text
        // instead, through a copy.
        if (pipe.getInstruction().isEmpty() && !lastInstruction.isEmpty() && results.contains(pipe)) {
            // the found item is shared by every search: the copy runs on the typed text
            pipe = new Pipe(pipe);
            pipe.setInstruction(lastInstruction);
        }
        // Running ends any connection, so the next search starts unconnected.
        connected = null;
        pipe.startExecution();
        return true;
    }

    /**
     * Runs a script (pipe://id=N/exe=...); false when it names no pipe.
     */
    public boolean execute(String script) {
        Pipe pipe = getPipeByScript(script);
        if (pipe == null) return false;
        pipe.startExecution();
        return true;
    }

    /**
     * The items the pipes offer for copied text ("Go &lt;url&gt;" ...).
     */
    public List<Pipe> onClipboard(String content) {
        List<Pipe> list = new ArrayList<>();
        // Null or empty text asks no pipe; otherwise each clipboard-watching pipe may offer one
        // item, in registration order.
        if (content == null || content.isEmpty()) return list;
        for (BasePipe base : pipes.values()) {
            if (base instanceof ClipboardWatcher) {
                Pipe p = ((ClipboardWatcher) base).onClipboard(content);
                if (p != null) {
                    if (p.getBasePipe() == null) p.setBasePipe(base);
                    list.add(p);
                }
            }
        }
        return list;
    }

    /**
     * Opens the settings of an item; false when its pipe has none.
     */
    public boolean config(Pipe pipe) {
        if (pipe == null) return false;
        BasePipe base = pipe.getBasePipe();
        // instanceof is false for a null base, so an item with no base pipe also gives false.
        if (base instanceof Configurable) {
            ((Configurable) base).config(pipe);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ aliases & folder

    /**
     * Saves the pipe as an alias (a named script) so that it shows in the folder and the dock.
     */
    public abstract void addAlias(Pipe pipe);

    /**
     * Removes the pipe's alias from the folder and the dock.
     */
    public abstract void removeFromFolder(Pipe pipe);

    public void destroy() {
        // Every pipe is destroyed and all lists emptied; the connection and the callback are kept.
        for (BasePipe pipe : pipes.values()) {
            pipe.onDestroy();
        }
        pipes.clear();
        defaultPipes.clear();
        results.clear();
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }

    public interface OnPipesLoadedListener {
        void onPipesLoaded();
    }

    /**
     * Where the results of a search go (the console's result view).
     */
    public interface SearchResultCallback {
        /**
         * @param results   best first; empty input gives the default pipes
         * @param selection index of the selected result
         */
        void onSearchResult(List<Pipe> results, Instruction instruction, int selection);

        /**
         * The input matched nothing.
         */
        void onNothing();
    }
}
