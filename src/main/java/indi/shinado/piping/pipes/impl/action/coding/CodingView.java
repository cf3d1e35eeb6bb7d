/*
 * A non-scrollable view that types a block of code into an AutoTypeTextView it holds. start writes
 * the given text at the given size, and when typing finishes it starts again with the same text
 * only while isVisible is true. resume sets that flag and restarts with the built-in snippet;
 * pause and destroy clear it and pause the text view. A start call made without an earlier resume
 * therefore types the text once and stops.
 */
package indi.shinado.piping.pipes.impl.action.coding;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.arison.views.AutoTypeTextView;

public class CodingView extends ScrollView {


    private AutoTypeTextView codingTextView;

    /**
     * Starts false, so typing repeats only after resume has been called.
     */
    private boolean isVisible = false;

    private boolean hasFinished = false;
    /**
     * The built-in text that start() and resume() type.
     */
    private String CODE = "structgroup_infoinit_groups = {.usage = ATOMIC_INIT(2)\n};\n" +
            "structgroup_info * groups_alloc(intgidsetsize) {\n" +
            "  structgroup_info * group_info;\n" +
            "  intnblocks;\n" +
            "  inti;\n" +
            "  nblocks = (gidsetsize + NGROUPS_PER_BLOCK - 1) / NGROUPS_PER_BLOCK;\n" +
            "  /*Makesurewealwaysallocateatleastoneindirectblockpointer*/\n" +
            "  nblocks = nblocks ? : 1;\n" +
            "  group_info = kmalloc(sizeof( * group_info) + nblocks * sizeof(gid_t * ), GFP_USER);\n" +
            "  if (!group_info)\n" +
            "    returnNULL;\n";



    public CodingView(Context context, AttributeSet attrs) {
        // The default color is a translucent white, alpha 0x55.
        this(context, attrs, Color.parseColor("#55FFFFFF"));
    }

    public CodingView(Context context, AttributeSet attrs, int textColor) {
        super(context, attrs);
        // The hidden scrollbar and the touch handling below keep the view passive.
        setVerticalScrollBarEnabled(false);

        final int pad = dip2px(context, 5);

        codingTextView = new AutoTypeTextView(context, attrs);
        // Not focusable, so the typed text never takes focus from the console.
        codingTextView.setFocusable(false);
        codingTextView.setFocusableInTouchMode(false);
        codingTextView.setPadding(pad, pad, pad, pad);
        codingTextView.setTextColor(textColor);
        codingTextView.setTextSize(9f);

        // Fills the height of the scroll view and wraps its width.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        addView(codingTextView, params);
    }

    /**
     * Rounds by adding 0.5 before truncation: 5 dp at density 2.0 gives 10.5, which becomes 10 px,
     * and at 1.5 gives 8.0, which becomes 8.
     */
    private int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void start() {
        start(CODE, 9);
    }

    public void start(String code) {
        start(code, 9);
    }

    public void start(final String code, final int textSize) {
        // Each start sets the size again, replacing the 9 set in the constructor.
        codingTextView.setTextSize(textSize);

        // restart typing once the text is fully shown, while still visible
        codingTextView.start(code, new OnMessageDisplayedCallback() {
            @Override
            public void onMessageDisplayed() {
                // The flag is checked when the text finishes typing, so after pause the current
                // pass ends without starting another.
                if (isVisible) start(code, textSize);
            }
        });
    }

    /**
     * Does the same as pause; the child view is not released.
     */
    public void destroy() {
        pause();
    }

    public void pause() {
        isVisible = false;
        codingTextView.pause();
    }

    public void resume() {
        isVisible = true;
        // Always restarts with the built-in snippet at size 9, whatever text an earlier start call
        // used.
        start();
    }

    public void setTextColor(int color) {
        codingTextView.setTextColor(color);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means the view never takes a touch, so the user cannot scroll it and the
        // touch goes back to the parent.
        return false;
    }
}
