/*
 * Runs shell commands through "sh -c" on a background thread and delivers their combined stdout
 * and stderr to the callback on the main thread. doExecute and acceptInput hand a one-off command
 * to run. An empty command on the console instead starts readCommands, which loops by rearming
 * itself only after each command's output has arrived. execute bounds every command: the
 * main-thread handler destroys the process after TIMEOUT_MILLIS, and output beyond MAX_OUTPUT
 * characters is read but dropped.
 */
package indi.shinado.piping.pipes.impl.shell;

import android.os.Handler;
import android.os.Looper;

import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.entity.SearchableName;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * "shell COMMAND" (or "x &gt; shell"): runs the command in the device's shell and shows what it
 * prints. "shell" alone reads commands line by line until "exit".
 */
public class ShellPipe extends SimpleActionPipe {

    /**
     * 15 seconds, after which a running command is destroyed.
     */
    private static final long TIMEOUT_MILLIS = 15000;
    /**
     * Checked before each line is appended, so the last line kept can push the total past this.
     * For example, a 2,000-character line arriving at 65,000 characters is still kept.
     */
    private static final int MAX_OUTPUT = 64 * 1024;

    /**
     * Bound to the main looper: it delivers results and also fires the timeout.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public ShellPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "shell";
    }

    @Override
    public SearchableName getSearchable() {
        SearchableName name = super.getSearchable();
        name.addKey("sh");
        return name;
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        String command = pipe.getInstruction().paramsString();
        if (command.isEmpty()) {
            // Interactive mode needs both a console and a callback that writes to it; otherwise
            // only a usage hint is printed.
            if (console == null || !isConsoleCallback(callback)) {
                callback.onOutput("Nothing to run. Use: shell COMMAND");
            } else {
                // The "$" indicator marks interactive mode, and readCommands resets it to null on
                // "exit".
                console.setIndicator("$");
                readCommands(callback);
            }
            return;
        }
        run(command, callback, null);
    }

    @Override
    public void acceptInput(Pipe pipe, String input, Pipe.PreviousPipes previous, OutputCallback callback) {
        if (input == null || input.trim().isEmpty()) {
            callback.onOutput("Nothing to run.");
        } else {
            run(input.trim(), callback, null);
        }
    }

    /**
     * Interactive: every line entered runs, until "exit".
     */
    private void readCommands(final OutputCallback callback) {
        console.waitForSingleLineInput(new SingleLineInputCallback() {
            @Override
            public void onUserInput(String input) {
                // A null line counts as empty, which simply asks for the next line.
                String command = input == null ? "" : input.trim();
                if (command.equals("exit")) {
                    console.setIndicator(null);
                    return;
                }
                if (command.isEmpty()) {
                    readCommands(callback);
                    return;
                }
                // The next prompt is armed only after this command's output is shown, so
                // interactive commands never overlap.
                run(command, callback, new Runnable() {
                    @Override
                    public void run() {
                        readCommands(callback);
                    }
                });
            }
        }, true);
    }

    /**
     * Runs the command off the main thread; its output (and errors) go to the callback on the
     * main thread, then "then" runs.
     */
    private void run(final String command, final OutputCallback callback, final Runnable then) {
        // Each call starts its own thread named "shell", which keeps the blocking read and waitFor
        // off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String output = execute(command);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onOutput(output);
                        if (then != null) then.run();
                    }
                });
            }
        }, "shell").start();
    }

    private String execute(String command) {
        Process process = null;
        // An array so the anonymous timeout Runnable can set it; it tells a process destroyed by
        // the timeout apart from one that ended normally.
        final boolean[] timedOut = {false};
        Runnable timeout = null;
        try {
            // stderr is merged into stdout so one reader sees both in order. The app's files
            // directory is the working directory when it exists.
            ProcessBuilder builder = new ProcessBuilder("sh", "-c", command).redirectErrorStream(true);
            File dir = context.getFilesDir();
            if (dir != null) builder.directory(dir);
            process = builder.start();
            // Closing stdin at once makes commands that read input see end of input instead of
            // waiting for it.
            process.getOutputStream().close();

            // a command that does not end is stopped after a while
            final Process running = process;
            timeout = new Runnable() {
                @Override
                public void run() {
                    timedOut[0] = true;
                    running.destroy();
                }
            };
            handler.postDelayed(timeout, TIMEOUT_MILLIS);

            StringBuilder sb = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Reading continues past the limit so the process is not blocked on a full pipe; the
            // extra lines are simply discarded.
            while ((line = reader.readLine()) != null) {
                if (sb.length() < MAX_OUTPUT) {
                    if (sb.length() > 0) sb.append('\n');
                    sb.append(line);
                }
            }
            reader.close();
            int exit = process.waitFor();
            // A timed-out command returns whatever it printed plus a final line, e.g. "a\nshell:
            // yes: timed out".
            if (timedOut[0]) {
                return sb + (sb.length() > 0 ? "\n" : "") + "shell: " + command + ": timed out";
            }
            // A failure that printed nothing is reported by exit code, e.g. "shell: false: exit
            // 1". A failing command that did print something returns only its output.
            if (sb.length() == 0 && exit != 0) return "shell: " + command + ": exit " + exit;
            return sb.toString();
        } catch (IOException e) {
            // Destroying the process can make readLine throw, and the flag turns that exception
            // into the timeout message.
            return timedOut[0] ? "shell: " + command + ": timed out" : "shell: " + e.getMessage();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return "shell: " + command + ": interrupted";
        } finally {
            // On every path out, this cancels a pending timeout and destroys the process.
            if (timeout != null) handler.removeCallbacks(timeout);
            if (process != null) process.destroy();
        }
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return android.R.drawable.ic_menu_manage;
    }
}
