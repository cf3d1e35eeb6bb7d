/*
 * An action pipe that, when run, calls onComplete on the console if the console implements
 * ActionListener. It names itself with the app drawer string and a fixed drawer icon, and turns
 * off color application.
 */
package com.ss.arison.multiple;

import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.arison.ActionListener;
import com.ss.arison.AppResources;

public class AppDrawerPipe extends SimpleActionPipe {

    public AppDrawerPipe(int where) {
        super(where);
    }

    @Override
    protected void doExecute(Pipe pipe, BasePipe.OutputCallback callback) {
        // A console that is not an ActionListener makes running this pipe a no-op, and neither
        // path sends anything to the output callback.
        if (console instanceof ActionListener) {
            ((ActionListener) console).onComplete();
        }
    }

    @Override
    public String getDisplayName() {
        return context.getString(AppResources.StringRes.p_app_drawer);
    }

    @Override
    public int resolveDefaultIcon(Pipe placeholder) {
        return AppResources.DrawableRes.ic_p_app_drawer2;
    }

    @Override
    protected boolean shouldApplyColor() {
        // Returning false turns off color application for this pipe's icon.
        return false;
    }
}
