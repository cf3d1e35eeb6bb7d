/*
 * Sends each input event to exactly one consumer, checked in a fixed order: the text monitor
 * first, then a pending line or character callback, then a held pipe whose key starts the line,
 * and only then a search in the pipe manager. The searched flag records whether the manager's
 * current results belong to currentText. Every mode switch and every reset clears that flag, so
 * Enter cannot run a selection left over from other text. One-shot callbacks are cleared before
 * they are called, so a callback may register a new wait from inside itself. The launcher is
 * called back to clear the line, echo text and show results.
 */
package indi.shinado.piping.console;

import com.ss.aris.open.console.CharacterInputCallback;
import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.impl.IConsole;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Instruction;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.util.Logger;

import indi.shinado.piping.pipes.core.AbsPipeManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Sits between the input device and the pipe manager of a launcher. What is typed is searched
 * (the results go to the launcher's result view), Enter runs the selected result, the arrows move
 * the selection. Instead of searching, the typed text can go elsewhere for a while:
 * <ul>
 * <li>{@link #monitorUserInput}: every change of the text, and "\n" on Enter, goes to a
 * callback until {@link #quitMonitor()};</li>
 * <li>{@link #waitForSingleLine}: the next line entered goes to a callback;</li>
 * <li>{@link #waitForCharacter}: the next character typed goes to a callback;</li>
 * <li>{@link #hold}: lines starting with a key go to a pipe, as its input.</li>
 * </ul>
 */
public class ConsoleHelper implements IConsole, IConsoleHelper, AbsPipeManager.SearchResultCallback,
        OnConnectionListener {

    private static final String TAG = "ConsoleHelper";

    public static final String FROM_ENTER = "Enter";
    public static final String FROM_RESULT = "Result";
    public static final String FROM_SCRIPT = "Script";

    private final DefaultInputLauncher launcher;
    private final AbsPipeManager pipeManager;

    /**
     * Never null: onSearching maps a null text to the empty string, and reset sets it back to
     * empty.
     */
    private String currentText = "";
    /**
     * Whether the pipe manager's results are those of the current text.
     */
    private boolean searched = false;

    private OnTextInputCallback monitor;

    private SingleLineInputCallback lineCallback;
    private boolean lineEcho;
    private boolean linePassword;

    private CharacterInputCallback characterCallback;

    /**
     * Insertion-ordered, so heldKey tries keys in the order they were first held, and when two
     * keys both start a line the earlier one wins. Holding an existing key again replaces its pipe
     * but keeps its place in the order.
     */
    private final Map<String, Pipe> holds = new LinkedHashMap<>();

    public ConsoleHelper(DefaultInputLauncher launcher, AbsPipeManager pipeManager) {
        this.launcher = launcher;
        this.pipeManager = pipeManager;
    }

    // ------------------------------------------------------------------ input modes

    /**
     * Every change of the typed text goes to the callback (not searched), and "\n" on Enter,
     * until {@link #quitMonitor()}.
     */
    public void monitorUserInput(OnTextInputCallback callback) {
        this.monitor = callback;
        // Cleared so that, after quitMonitor, Enter runs nothing until the text has been searched
        // again.
        searched = false;
    }

    public void quitMonitor() {
        this.monitor = null;
    }

    /**
     * The next line entered goes to the callback.
     *
     * @param echo     the line is shown on the console too
     * @param password the input device masks the line; it is told when the line is in
     */
    public void waitForSingleLine(SingleLineInputCallback callback, boolean echo, boolean password) {
        this.lineCallback = callback;
        this.lineEcho = echo;
        this.linePassword = password;
        // Results shown before the wait must not be run by a later Enter, so the flag is cleared.
        searched = false;
    }

    public void waitForCharacter(CharacterInputCallback callback) {
        this.characterCallback = callback;
        searched = false;
    }

    /**
     * Lines starting with the key go to the pipe, as its input, instead of being run.
     */
    public void hold(Pipe pipe, String bindKey) {
        // An empty key is refused because every text starts with the empty string, so it would
        // capture every line.
        if (pipe == null || bindKey == null || bindKey.isEmpty()) return;
        holds.put(bindKey, pipe);
    }

    public boolean isWaitingForInput() {
        // A held pipe does not count as waiting; only the three callback modes do.
        return monitor != null || lineCallback != null || characterCallback != null;
    }

    /**
     * Forgets the typed text, as after Enter or when the input line was cleared.
     */
    public void reset() {
        currentText = "";
        searched = false;
    }

    public String getCurrentText() {
        return currentText;
    }

    public int currentSelection() {
        return pipeManager.getSelection();
    }

    // ------------------------------------------------------------------ IConsole

    @Override
    public void onSearching(String previous, String current) {
        currentText = current == null ? "" : current;

        // The monitor comes before every other mode: while it is set, text goes to it unsearched,
        // even if a line or character callback is also pending.
        if (monitor != null) {
            searched = false;
            monitor.onTextInput(currentText);
            return;
        }

        // The text is kept for Enter but not searched. For example, with key "x" held, typing "x
        // a" produces no results and leaves the previous results unrunnable.
        if (lineCallback != null || characterCallback != null || heldPipe(currentText) != null) {
            searched = false;
            return;
        }

        pipeManager.search(currentText);
        searched = true;
    }

    @Override
    public void onInput(String key) {
        // Fires only when no monitor is set, and is cleared before the call so the callback may
        // wait for another character. Keys with no pending callback are ignored here; typing
        // reaches the helper through onSearching.
        if (characterCallback != null && monitor == null) {
            CharacterInputCallback callback = characterCallback;
            characterCallback = null;
            launcher.clearInputLine();
            callback.onCharacterInput(key);
        }
    }

    @Override
    public void onEnter() {
        if (monitor != null) {
            monitor.onTextInput("\n");
            return;
        }

        // Captured first, because launcher.clearInputLine calls reset, which empties currentText.
        String text = currentText;

        if (lineCallback != null) {
            SingleLineInputCallback callback = lineCallback;
            boolean echo = lineEcho;
            boolean password = linePassword;
            // Cleared before the callback runs, so the callback can ask for another line without
            // having it wiped afterwards.
            lineCallback = null;
            launcher.clearInputLine();
            // The device is told the masked entry is over before any echo, and the callback
            // receives the line only after both steps.
            if (password) {
                launcher.onPasswordOver();
            }
            if (echo) {
                launcher.display(text);
            }
            callback.onUserInput(text);
            return;
        }

        // Held keys are checked only after the monitor and line callbacks have declined the Enter.
        String key = heldKey(text);
        if (key != null) {
            Pipe pipe = holds.get(key);
            launcher.clearInputLine();
            // The key and the surrounding spaces are cut off: with key "t" and text "t hello ",
            // the pipe receives "hello".
            runHeld(pipe, text.substring(key.length()).trim());
            return;
        }

        // Runs only results produced for this exact text. Otherwise the launcher still hears of
        // Enter, with a null pipe, so the line is cleared.
        Pipe selected = searched ? pipeManager.getSelected() : null;
        launcher.onEnter(selected, FROM_ENTER);
        if (selected != null) {
            pipeManager.execute(selected);
        }
    }

    @Override
    public void onUpArrow() {
        moveSelection(-1);
    }

    @Override
    public void onDownArrow() {
        moveSelection(1);
    }

    private void moveSelection(int delta) {
        List<Pipe> results = pipeManager.getResults();
        if (results.isEmpty()) return;
        // No range check is made here; selection plus delta goes to select as it is. The selection
        // is read back afterwards, so the view shows the index the manager actually kept, and the
        // results are copied before display.
        pipeManager.select(pipeManager.getSelection() + delta);
        launcher.displayResult(new ArrayList<>(results), pipeManager.getLastInstruction(), pipeManager.getSelection());
    }

    // ------------------------------------------------------------------ IConsoleHelper

    @Override
    public void execute(Pipe pipe) {
        if (pipe == null) return;
        launcher.onEnter(pipe, FROM_RESULT);
        pipeManager.execute(pipe);
    }

    @Override
    public void selectOnLongPress(Pipe pipe) {
        if (pipe == null) return;
        // When the pipe is not among the results, the selection is left alone but the connection
        // is still built.
        int index = pipeManager.getResults().indexOf(pipe);
        if (index >= 0) pipeManager.select(index);
        launcher.buildConnection(pipe);
    }

    // ------------------------------------------------------------------ search results

    @Override
    public void onSearchResult(List<Pipe> results, Instruction instruction, int selection) {
        launcher.displayResult(results, instruction, selection);
    }

    @Override
    public void onNothing() {
        launcher.onNothing();
    }

    // ------------------------------------------------------------------ connections

    /**
     * A '&gt;' was added to the input: the search of the new text connects its pipes; the
     * selection starts again from the first result.
     */
    @Override
    public void onConnected() {
        Logger.d(TAG, "connected: " + currentText);
        pipeManager.select(0);
    }

    // ------------------------------------------------------------------ held pipes

    private String heldKey(String text) {
        // A linear scan in insertion order; the first key that starts the text wins.
        for (String key : holds.keySet()) {
            if (text.startsWith(key)) return key;
        }
        return null;
    }

    private Pipe heldPipe(String text) {
        String key = heldKey(text);
        return key == null ? null : holds.get(key);
    }

    private void runHeld(Pipe pipe, String input) {
        BasePipe base = pipe.getBasePipe();
        // Returns without notifying the launcher when the pipe has no base pipe; the caller has
        // already cleared the line.
        if (base == null) return;
        launcher.onEnter(pipe, FROM_ENTER);
        // The pipe gets the text as input with empty previous pipes, so it runs as the head of a
        // new chain and reports through its own console callback.
        base.acceptInput(pipe, input, new Pipe.PreviousPipes(), base.getConsoleCallback());
    }

    /**
     * Receives the typed text while the console is monitored.
     */
    public interface OnTextInputCallback {
        void onTextInput(String text);
    }
}
