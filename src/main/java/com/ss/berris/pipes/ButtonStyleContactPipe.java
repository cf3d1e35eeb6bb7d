/*
 * Overrides execute only. When the pipe has an executable, is not asking for a message and the
 * console is an AdvanceConsole, it builds a small view in code and shows it as an overlay on the
 * console. The two buttons close that overlay and then call the inherited call or message. Text
 * colour and typeface come from the console, so the window matches it.
 */
package com.ss.berris.pipes;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.pipes.impl.search.ContactPipe;

/**
 * Contacts as in {@link ContactPipe}, but running a contact shows it in a window with a CALL and a
 * MESSAGE button instead of calling at once (typed "NAME sms" still writes a message directly).
 */
public class ButtonStyleContactPipe extends ContactPipe {

    public ButtonStyleContactPipe(int id) {
        super(id);
    }

    @Override
    protected void execute(final Pipe pipe) {
        // An empty executable, a message request or a console without overlays all fall back to
        // the inherited behaviour unchanged.
        if (pipe.getExecutable().isEmpty() || asksForMessage(pipe) || !(console instanceof AdvanceConsole)) {
            super.execute(pipe);
            return;
        }
        final AdvanceConsole advanceConsole = (AdvanceConsole) console;
        // Read once and shared by the name and both buttons; a null typeface keeps the default
        // font.
        int color = advanceConsole.getTextColor();
        Typeface typeface = advanceConsole.getTypeface();
        int pad = dp(8);

        final LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(pad, pad, pad, pad);

        TextView name = new TextView(context);
        // The executable is shown on a second line under the display name.
        name.setText(pipe.getDisplayName() + "\n" + pipe.getExecutable());
        name.setTextColor(color);
        if (typeface != null) name.setTypeface(typeface);
        view.addView(name);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setPadding(0, pad, 0, 0);
        // Both buttons get width 0 and weight 1, so they split the row evenly.
        view.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        buttons.addView(button("[ CALL ]", color, typeface, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is removed first, so the window does not stay over the console while
                // the call runs.
                advanceConsole.removeOverlay(view);
                call(pipe, getConsoleCallback());
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button("[ MESSAGE ]", color, typeface, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advanceConsole.removeOverlay(view);
                message(pipe, "", getConsoleCallback());
            }
        }), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        advanceConsole.displayOverlay(view, pipe, 240, ViewGroup.LayoutParams.WRAP_CONTENT,
                new AdvanceConsole.ViewEventCallback() {
                    @Override
                    public boolean onViewClosed() {
                        return true;
                    }

                    @Override
                    public void onFocusChange(boolean hasFocus) {
                    }
                });
    }

    /**
     * Builds one clickable, centred text button in the console's colour and typeface, with 6dp
     * padding on all sides.
     */
    private TextView button(String text, int color, Typeface typeface, View.OnClickListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        if (typeface != null) button.setTypeface(typeface);
        button.setGravity(Gravity.CENTER);
        int pad = dp(6);
        button.setPadding(pad, pad, pad, pad);
        button.setOnClickListener(listener);
        return button;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: 6dp at density 2.625 is 15.75, plus 0.5 is 16.25, which the
        // cast makes 16.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
