/*
 * Turns the memory tutorial into an overlay. shouldShowTutorial shows the overlay and runs a
 * terminal effect whose follow-up action makes a view blink, and a click on the overlay requests a
 * memory clean. When onMemoryUpdated reports a clean, the blink is cleared and the overlay hidden.
 * Subclasses supply the content view, which must contain the overlay and blink views.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;

import com.ss.aris.open.console.Console;
import com.ss.arison.R;
import com.ss.arison.plugins.SystemStatusPlugin;
import com.ss.views.TerminalConsoleView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public abstract class InsufficientMemoryPlugin extends SystemStatusPlugin {

    public InsufficientMemoryPlugin(Context context, Console console, ViewGroup parent) {
        super(context, console, parent);
    }

    @Override
    public void onMemoryUpdated(final int percent, final boolean cleaned) {
        // Only a call after a memory clean does anything: the blinking stops and the overlay is
        // hidden. A call with cleaned false leaves the overlay exactly as it was.
        if(cleaned) {
            View view = getContentView().findViewById(R.id.bling);
            view.clearAnimation();
            final View overlayView = getContentView()
                    .findViewById(R.id.button_insufficient_memory);
            overlayView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isTutorialDue() {
        // This is always true, so the tutorial counts as due every time it is checked.
        return true;
    }

    @Override
    public void shouldShowTutorial() {
        final View overlayView = getContentView().findViewById(R.id.button_insufficient_memory);
        overlayView.setVisibility(View.VISIBLE);

        TerminalConsoleView effectView = overlayView.findViewById(R.id.terminalConsoleView);
        // ShowBlingAction is passed to the effect's start as its follow-up action, and it keeps
        // the overlay so it can find the button and blink views inside it.
        effectView.start(true, new ShowBlingAction(overlayView));

        overlayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Calls the superclass cleanMemory with true.
                cleanMemory(true);
            }
        });
    }

    /**
     * Keeps the overlay view; when invoked, it shows the overlay's button and starts an endless
     * blink on its bling view.
     */
    static final class ShowBlingAction extends Lambda implements Function0 {
        private final View view;

        public final void startBling() {
            final View button = this.view.findViewById(R.id.button);
            button.setVisibility(View.VISIBLE);
            // Fades from opaque to clear over 500 ms while accelerating, and REVERSE plays it
            // back, so one blink cycle lasts 1000 ms; INFINITE repeats it until onMemoryUpdated
            // clears it.
            final AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
            animation.setInterpolator(new AccelerateInterpolator());
            animation.setDuration(500);
            animation.setRepeatMode(AlphaAnimation.REVERSE);
            animation.setRepeatCount(AlphaAnimation.INFINITE);
            View bling = this.view.findViewById(R.id.bling);
            bling.startAnimation(animation);
        }

        @Override
        public Object invoke() {
            startBling();
            return Unit.INSTANCE;
        }

        ShowBlingAction(final View overlayView) {
            super(0);
            this.view = overlayView;
        }
    }

}
