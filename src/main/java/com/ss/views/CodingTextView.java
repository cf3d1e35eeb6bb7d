/*
 * Animates a TextView by posting a self-rescheduling Runnable on a main-thread Handler; each tick
 * either shows a random glyph after the typed prefix or settles the next character. Only one
 * animation runs at a time, because every entry point cancels the stored task first. The task
 * field is cleared when an animation ends, when a new one starts and when the view is detached.
 * setMessageSource chains a spinner poll into typeMessage, and the other typing methods are
 * shorthands for typeMessage.
 */
package com.ss.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Random;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Text view that types its text one character at a time, each character flickering through random
 * "code" glyphs before it settles. A new typing request replaces the one running.
 */
public class CodingTextView extends TextView {

    private static final String GLYPHS = "0123456789ABCDEF#$%&*+<>/\\=?@";
    /**
     * Spinner frames, advanced one per poll.
     */
    private static final String SPINNER = "|/-\\";
    private static final long POLL_DELAY = 300L;

    public interface OnTypingDone {
        void onDone();
    }

    public interface OnTypingStep {
        void step();
    }

    /**
     * A message that is not known yet: while it is pending the view shows a spinner; then its text
     * is typed and its onDone callback runs.
     */
    public interface MessageSource {
        boolean isPending();

        String text();

        OnTypingDone onDone();
    }

    /**
     * How fast to type: the delay per step in ms and how many random glyphs each character shows
     * before it settles.
     */
    public static final class TypingStyle {
        /**
         * Shared by defaults() and getDefault(), which return the same instance.
         */
        private static final TypingStyle DEFAULT = new TypingStyle(15L, 1);

        public final long stepDelay;
        public final int codingRounds;

        public TypingStyle(long stepDelay, int codingRounds) {
            this.stepDelay = stepDelay;
            this.codingRounds = codingRounds;
        }

        public static TypingStyle defaults() {
            return DEFAULT;
        }

        public static TypingStyle getDefault() {
            return DEFAULT;
        }
    }

    /**
     * Bound to the main looper, so every tick and the step and done callbacks run on the UI
     * thread, whichever thread calls in.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    /**
     * The runnable currently scheduled, or null; cancel uses it to remove pending posts.
     */
    private Runnable task;

    public CodingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Types the message; step runs after each settled character and done once all are shown.
     */
    public void typeMessage(final String message, TypingStyle style, final OnTypingStep step, final OnTypingDone done) {
        cancel();
        // A null message becomes empty, so the first tick finishes at once and done still runs.
        final String text = message == null ? "" : message;
        final TypingStyle typing = style == null ? TypingStyle.defaults() : style;
        final StringBuilder typed = new StringBuilder();
        setText("");
        task = new Runnable() {
            private int index = 0;
            private int round = 0;

            @Override
            public void run() {
                if (index >= text.length()) {
                    setText(text);
                    // Cleared before done runs, so done may start a new typing without cancel
                    // removing anything.
                    task = null;
                    if (done != null) done.onDone();
                    return;
                }
                char c = text.charAt(index);
                // Whitespace settles on its first tick without glyphs. With codingRounds 1, "Hi"
                // takes five ticks: a glyph, "H", "H" plus a glyph, "Hi", then the finishing tick;
                // at 15 ms per step, done fires about 60 ms after the first tick.
                if (round < typing.codingRounds && !Character.isWhitespace(c)) {
                    round++;
                    setText(typed.toString() + GLYPHS.charAt(random.nextInt(GLYPHS.length())));
                } else {
                    round = 0;
                    typed.append(c);
                    index++;
                    setText(typed.toString());
                    if (step != null) step.step();
                }
                handler.postDelayed(this, typing.stepDelay);
            }
        };
        // The first tick is posted rather than run inline, so the text stays empty until the
        // looper picks it up.
        handler.post(task);
    }

    public void typeText(String message, TypingStyle style, OnTypingDone done) {
        typeMessage(message, style, null, done);
    }

    public void startTyping(String message, OnTypingDone done) {
        typeMessage(message, TypingStyle.defaults(), null, done);
    }

    public void setCodingText(String message) {
        typeMessage(message, TypingStyle.defaults(), null, null);
    }

    public void setTextAutoTyping(String message, final Function0<Unit> then) {
        typeMessage(message, TypingStyle.defaults(), null, new OnTypingDone() {
            @Override
            public void onDone() {
                if (then != null) then.invoke();
            }
        });
    }

    /**
     * Shows a spinner after the current text until the source stops pending, then types its text.
     */
    public void setMessageSource(final MessageSource source) {
        cancel();
        // Captured once, so each spinner frame is drawn after this text and replaces only the
        // previous frame.
        final CharSequence prefix = getText();
        task = new Runnable() {
            private int frame = 0;

            @Override
            public void run() {
                if (source.isPending()) {
                    setText(prefix.toString() + SPINNER.charAt(frame++ % SPINNER.length()));
                    handler.postDelayed(this, POLL_DELAY);
                } else {
                    task = null;
                    // The source's onDone is read only at this point, once its text is ready.
                    typeMessage(source.text(), TypingStyle.defaults(), null, source.onDone());
                }
            }
        };
        handler.post(task);
    }

    /**
     * Stops any typing and clears the text.
     */
    public void reset() {
        cancel();
        setText("");
    }

    private void cancel() {
        if (task != null) {
            handler.removeCallbacks(task);
            task = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Posting stops on detach, so the step and done callbacks never fire for a detached view.
        super.onDetachedFromWindow();
        cancel();
    }
}
