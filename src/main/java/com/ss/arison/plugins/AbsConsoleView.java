/*
 * A subclass supplies only a layout; setup inflates it against the parent and looks up the title,
 * config button, content area and console animation view. Title, button, animation view and bar
 * are each null-checked, so a layout may leave them out. The content area is used without a check
 * in addView, start and reveal, so every layout must have it. start hides the content while the
 * animation plays, then reveal shows it, notifies the terminal and runs the callback.
 */
package com.ss.arison.plugins;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.arison.AppResources;
import com.ss.views.TerminalConsoleView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * A console-styled frame (title, config button, start-up console animation and a content area)
 * around a view that is not a plugin, such as a banner. setup must run before the other methods.
 */
public abstract class AbsConsoleView {

    /**
     * All of these are set by setup; the optional views may stay null.
     */
    private ITerminal terminal;
    private View view;
    private ViewGroup content;
    private TextView titleView;
    private ImageView button;
    private TerminalConsoleView terminalView;

    protected abstract int getLayoutRes();

    public void setup(final ITerminal terminal, ViewGroup parent) {
        this.terminal = terminal;
        // Inflated with attachToRoot false: the parent supplies layout params, but the caller must
        // add getView to a container itself.
        view = LayoutInflater.from(terminal.getContext()).inflate(getLayoutRes(), parent, false);
        titleView = view.findViewById(AppResources.IdRes.title);
        button = view.findViewById(AppResources.IdRes.btn_config);
        content = view.findViewById(AppResources.IdRes.content);
        terminalView = view.findViewById(AppResources.IdRes.terminal_console);

        // Missing optional parts are skipped, not treated as errors.
        if (titleView != null) {
            titleView.setText(terminal.getTerminalTitle());
        }
        if (button != null) {
            // The default tap forwards to the terminal; setupConfigButton later replaces this
            // listener.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    terminal.onConfigButtonClick();
                }
            });
        }
    }

    public void applyColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
        if (terminalView != null) {
            terminalView.setColor(color);
        }
        if (button != null) {
            button.setColorFilter(color);
        }
        // The bar is not cached; it is looked up again on every call.
        View bar = view.findViewById(AppResources.IdRes.bar);
        if (bar != null) {
            bar.setBackgroundColor(color);
        }
    }

    /**
     * Shows the config button with the icon and makes a tap run the action instead of
     * ITerminal.onConfigButtonClick.
     */
    public void setupConfigButton(int iconRes, final Function0<Unit> onClick) {
        if (button == null) return;
        button.setImageResource(iconRes);
        // Made visible whatever visibility the layout gave it.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.invoke();
            }
        });
    }

    public void addView(View child) {
        content.addView(child);
    }

    /**
     * Plays the console animation, then reveals the content, tells the terminal it started and
     * runs then.
     */
    public void start(final Function0<Unit> then) {
        // Without an animation view the content is revealed at once, in the same order as after
        // the animation.
        if (terminalView == null) {
            reveal(then);
            return;
        }
        // INVISIBLE keeps the content's layout space while the animation plays.
        content.setVisibility(View.INVISIBLE);
        terminalView.start(false, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                reveal(then);
                return Unit.INSTANCE;
            }
        });
    }

    /**
     * The order is fixed: the content is shown, the terminal is told it started, then the caller's
     * callback runs.
     */
    private void reveal(Function0<Unit> then) {
        content.setVisibility(View.VISIBLE);
        terminal.onTerminalStart();
        then.invoke();
    }

    public View getView() {
        return view;
    }
}
