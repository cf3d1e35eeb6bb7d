/*
 * Filters a text field's change callbacks before subclasses see them. Every before-change notice
 * goes straight through. After-change notices are held to a minimum length and can be debounced on
 * the main thread's Handler. Only one delayed notice is pending at a time, and each new change
 * cancels it.
 */
package indi.shinado.piping.console.io;

import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;

/**
 * A text watcher that passes a change on only once the text has at least a minimum length, and,
 * with a delay, only once typing has paused for that long (later changes replace a pending one).
 */
public abstract class ThresholdTextWatcher implements TextWatcher {

    private final int minLength;
    private final long delayMillis;
    /**
     * Bound to the main looper, so delayed notices always run on the UI thread, whatever thread
     * built the watcher.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    /**
     * @param minLength   shorter texts are not passed on (0 passes every change)
     * @param delayMillis how long typing must pause before the change is passed on (0 at once)
     */
    public ThresholdTextWatcher(int minLength, int delayMillis) {
        this.minLength = minLength;
        this.delayMillis = delayMillis;
    }

    /**
     * The text before the change.
     */
    public abstract void fireBeforeTextChanged(CharSequence charSequence);

    /**
     * The text after the change, once it passes the threshold.
     */
    abstract void fireOnTextChanged(CharSequence charSequence);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        fireBeforeTextChanged(s);
    }

    @Override
    public void onTextChanged(final CharSequence s, int start, int before, int count) {
        // Cancelled before the length check, so shortening the text below minLength also drops a
        // notice that was waiting.
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
        if (s.length() < minLength) return;

        if (delayMillis <= 0) {
            fireOnTextChanged(s);
        } else {
            // A String snapshot, because the Editable behind s keeps changing; with minLength 2
            // and 300 ms, typing a, b, c quickly fires once with "abc", 300 ms after the c.
            final String text = s.toString();
            pending = new Runnable() {
                @Override
                public void run() {
                    pending = null;
                    fireOnTextChanged(text);
                }
            };
            handler.postDelayed(pending, delayMillis);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
