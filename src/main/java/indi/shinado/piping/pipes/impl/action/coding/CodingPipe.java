package indi.shinado.piping.pipes.impl.action.coding;

import android.graphics.Color;

import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.pipes.action.OverlayPipe;
import com.ss.aris.open.pipes.entity.Pipe;

/**
 * "coding": a window over the console in which code keeps typing itself ({@link CodingView}).
 */
public class CodingPipe extends OverlayPipe {

    public CodingPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "coding";
    }

    @Override
    public void onParamsEmpty(Pipe pipe, OutputCallback callback) {
        if (!(console instanceof AdvanceConsole)) {
            callback.onOutput("This console shows no windows.");
            return;
        }
        AdvanceConsole advanceConsole = (AdvanceConsole) console;
        // one window per pipe
        if (advanceConsole.getOverlayByPipe(pipe) != null) return;

        int color = advanceConsole.getTextColor();
        final CodingView view = new CodingView(context, null, Color.argb(0xAA, Color.red(color), Color.green(color), Color.blue(color)));
        advanceConsole.displayOverlay(view, pipe, 200, 200, new AdvanceConsole.ViewEventCallback() {
            @Override
            public boolean onViewClosed() {
                view.destroy();
                return true;
            }

            @Override
            public void onFocusChange(boolean hasFocus) {
            }
        });
        view.resume();
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return android.R.drawable.ic_menu_edit;
    }
}
