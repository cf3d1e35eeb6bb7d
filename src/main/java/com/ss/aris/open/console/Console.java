/*
 * The interface pipes program against to talk to their host terminal. Output goes through display
 * and input, typing is steered by blockInput, releaseInput and the waitFor methods, and hold or
 * held send later lines to a pipe. Calls that need the activity (requestResult, requestOnResume
 * and requestPermission) answer through callbacks rather than return values.
 */
package com.ss.aris.open.console;

import android.content.Intent;

import com.ss.aris.open.console.impl.PermissionCallback;
import com.ss.aris.open.console.impl.ResultCallback;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.IPipeManager;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * What a pipe sees of the terminal it runs in: text output, the input line, and requests that
 * need the hosting activity (activity results, permissions).
 */
public interface Console {

    /**
     * Ignores typing until {@link #releaseInput()}.
     */
    void blockInput();

    /**
     * Ends a blockInput, so typing reaches the console again.
     */
    void releaseInput();

    /**
     * Shows the text before the input line ("user:indicator"); null shows the home path.
     */
    void setIndicator(String indicator);

    /**
     * Runs the runnable once the console has loaded its pipes (at once when it has).
     */
    void waitUntilReady(Runnable runnable);

    /**
     * Shows a line of output.
     */
    void display(String str);

    /**
     * Shows a line of output that came from a pipe; the pipe may be null.
     */
    void display(String str, Pipe outPipe);

    /**
     * Types a message out on the console.
     */
    void input(String str);

    /**
     * Types a message out on the console and tells the callback (may be null) once it is shown.
     */
    void input(String str, OnMessageDisplayedCallback callback);

    /**
     * Runs a command as if it had been typed and entered.
     */
    void start(String command);

    /**
     * Starts the intent for a result; the answer comes back through the callback as a result code
     * and data.
     */
    void requestResult(Intent intent, ResultCallback callback);

    /**
     * Starts the intent and reports back when the console resumes.
     */
    void requestOnResume(Intent intent, ResultCallback callback);

    /**
     * Asks for the permissions; the callback learns whether all were granted and whether the
     * system dialog was shown.
     */
    void requestPermission(String[] permissions, PermissionCallback callback);

    /**
     * Lines typed after the key go to the pipe, as its input.
     */
    void hold(Pipe from, String bindKey);

    /**
     * Like {@link #hold(Pipe, String)}, and puts the key on the input line so that the user types
     * after it.
     */
    void held(Pipe from, String bindKey);

    /**
     * Stops what the console is doing with the current input (typing, results) so that the
     * running pipe has the screen.
     */
    void intercept();

    /**
     * The next line entered goes to the callback instead of being run as a command.
     *
     * @param submitOnEnter true to show the entered line on the console as well
     */
    void waitForSingleLineInput(SingleLineInputCallback callback, boolean submitOnEnter);

    /**
     * The next character typed goes to the callback.
     */
    void waitForCharacterInput(CharacterInputCallback callback);

    /**
     * Like {@link #waitForSingleLineInput}, with the typed text masked.
     */
    void waitForPasswordInput(SingleLineInputCallback callback, boolean submitOnEnter);

    /**
     * Where pipes put output meant for this console.
     */
    BasePipe.OutputCallback getOutputCallback();

    /**
     * The manager of the pipes this console runs.
     */
    IPipeManager getPipeManager();

    /**
     * A line shown before: 0 is the last one, 1 the one before it...
     */
    String getLastInput(int index);

    void showInputMethod(boolean resetIME);

    void hideInputMethod(boolean releaseIME);
}
