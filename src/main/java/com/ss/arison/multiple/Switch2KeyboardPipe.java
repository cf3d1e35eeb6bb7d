package com.ss.arison.multiple;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.GhostActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.arison.AppResources;
import com.ss.berris.BillingState;

/**
 * Ghost action pipe that hides the dock and shows the keyboard when the console has a BillingState;
 * otherwise it does nothing.
 */
public class Switch2KeyboardPipe extends GhostActionPipe{

    public Switch2KeyboardPipe(int where) {
        super(where);
    }

    @Override
    protected void doExecute(Pipe pipe, BasePipe.OutputCallback callback) {
        // Consoles without BillingState make this a no-op, and the callback is never called.
        if (console instanceof BillingState){
            BillingState state = (BillingState) console;
            state.showKeyboardPanel();
        }
    }

    @Override
    public String getDisplayName() {
        return context.getString(AppResources.StringRes.p_switch_to_keyboard);
    }

    @Override
    public int resolveDefaultIcon(Pipe placeholder) {
        return AppResources.DrawableRes.ic_p_keyboard;
    }
}
