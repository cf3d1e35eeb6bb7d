/*
 * Overlay pipe named "widgets" that, when run without parameters, opens a folder overlay of ten
 * fixed pipes on an AdvanceConsole. The pipes are the default entries of base pipes looked up by
 * id in the PipeManager, shown in the order they are added, and tapping one starts it through
 * FolderOverlay.
 */
package com.ss.arison.folder;

import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.action.OverlayPipe;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.pipes.core.PipeManager;

import java.util.ArrayList;
import java.util.List;

public class WidgetsPipe extends OverlayPipe {

    public WidgetsPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "widgets";
    }

    @Override
    public void onParamsEmpty(Pipe pipe, BasePipe.OutputCallback callback) {
        // On a console that isn't an AdvanceConsole nothing is shown; the output callback isn't
        // called in either case.
        if (console instanceof AdvanceConsole) {

            PipeManager pipeManager = (PipeManager) getPipeManager();

            // The order of these additions is the order of the overlay's items; each id must name
            // a registered base pipe, because getBasePipeById's result is used directly.
            List<Pipe> list = new ArrayList<>();
            list.add(pipeManager.getBasePipeById(40).getDefaultPipe());
            list.add(pipeManager.getBasePipeById(38).getDefaultPipe());
            list.add(pipeManager.getBasePipeById(55).getDefaultPipe());
            list.add(pipeManager.getBasePipeById(39).getDefaultPipe());
            list.add(pipeManager.getBasePipeById(54).getDefaultPipe());
            list.add(pipeManager.getBasePipeById(101).getDefaultPipe());
            list.add(pipeManager.getBasePipeById(31).getDefaultPipe());
            list.add(pipeManager.getBasePipeById(33).getDefaultPipe());
            list.add(pipeManager.getBasePipeById(32).getDefaultPipe());
            list.add(pipeManager.getBasePipeById(16).getDefaultPipe());

            // The running pipe serves as the callback pipe, so a second run while the overlay is
            // open does nothing; the event callback ignores focus and returns true on close.
            FolderOverlay.showFolderOverlay(context, pipe, (AdvanceConsole) console, list, new AdvanceConsole.ViewEventCallback() {
                @Override
                public void onFocusChange(boolean focused) {

                }

                @Override
                public boolean onViewClosed() {
                    return true;
                }
            });
        }
    }
}
