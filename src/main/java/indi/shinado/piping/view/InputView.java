/*
 * Draws the typed line into a TextView and blinks an underscore after it. A main-looper Handler
 * reposts the tick runnable every 500 ms while ticking is set, and each tick toggles cursorShown.
 * Every entry point ends in refresh, which shows the cursor only when both ticking and cursorShown
 * are true. startTicking must be called before any cursor appears, and stopTicking removes the
 * pending tick and hides the cursor.
 */
package indi.shinado.piping.view;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.impl.IInputView;

/**
 * Shows the line being typed in a text view, after the indicator ("user:~"), with a blinking
 * cursor at its end.
 */
public class InputView implements IInputView {

    private static final long TICK = 500;
    private static final String CURSOR = "_";

    private final TextView inputDisplay;
    private final TextView indicator;
    private final Console console;
    /**
     * Uses the main looper, so the ticks run on the UI thread, where the TextView may be touched.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private CharSequence text = "";
    private boolean ticking = false;
    private boolean cursorShown = true;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after stopTicking does nothing and does not repost itself.
            if (!ticking) return;
            cursorShown = !cursorShown;
            refresh();
            handler.postDelayed(this, TICK);
        }
    };

    public InputView(TextView inputDisplay, TextView indicator, Console console) {
        this.inputDisplay = inputDisplay;
        this.indicator = indicator;
        this.console = console;
    }

    public Console getConsole() {
        return console;
    }

    @Override
    public void validateInput(CharSequence text) {
        this.text = text == null ? "" : text;
        // the cursor stays on while typing
        cursorShown = true;
        // Resetting cursorShown shows the cursor at once on each keystroke while ticking; the
        // blink resumes from the next tick.
        refresh();
    }

    @Override
    public void onEnter() {
        cursorShown = true;
        refresh();
    }

    @Override
    public void startTicking() {
        // Guards against posting a second tick chain, whose toggles would interleave with the
        // first.
        if (ticking) return;
        ticking = true;
        // There is no immediate refresh. After stopTicking has left cursorShown false, the first
        // tick 500 ms later flips it to true and shows the cursor.
        handler.postDelayed(tick, TICK);
    }

    @Override
    public void stopTicking() {
        ticking = false;
        handler.removeCallbacks(tick);
        cursorShown = false;
        refresh();
    }

    public void setTextColor(int color) {
        if (inputDisplay != null) inputDisplay.setTextColor(color);
        if (indicator != null) indicator.setTextColor(color);
    }

    public void setTextSize(int size) {
        if (inputDisplay != null) inputDisplay.setTextSize(size);
        if (indicator != null) indicator.setTextSize(size);
    }

    private void refresh() {
        if (inputDisplay == null) return;
        if (ticking && cursorShown) {
            inputDisplay.setText(text + CURSOR);
        } else {
            inputDisplay.setText(text);
        }
    }
}
