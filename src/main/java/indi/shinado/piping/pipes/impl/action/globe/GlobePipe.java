/*
 * Shows a globe view in a console overlay when the pipe runs with no parameters, and gives the
 * pipe the name "globe" and a drawable icon.
 */
package indi.shinado.piping.pipes.impl.action.globe;

import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.OverlayPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.globe.view.GlobeView;

import indi.shinado.piping.pipes.R;

public class GlobePipe extends OverlayPipe {

    public GlobePipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "globe";
    }

    @Override
    public void onParamsEmpty(Pipe pipe, BasePipe.OutputCallback callback) {
        // A new view is built and loaded on every call, so each parameterless run opens its own
        // globe.
        GlobeView view = new GlobeView(context, null);
        view.loadGlobe();
        ((AdvanceConsole) console).displayOverlay(view, pipe, 200, 200, new AdvanceConsole.ViewEventCallback() {
            @Override
            public void onFocusChange(boolean focused) {

            }

            @Override
            public boolean onViewClosed() {
                return true;
            }
        });
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return R.drawable.ic_p_globe;
    }
}
