/*
 * Opens an overlay of pipes in a chip-style layout on an AdvanceConsole, where tapping an entry
 * starts that pipe. showAliasPipes and showFolder both end in showFolderOverlay. The first gathers
 * alias pipes from the base pipe with id 18 and filters them; the second passes a given list with
 * no callback. showFolderOverlay opens at most one overlay per callback pipe, binds each pipe's
 * icon and name in the console's text color, and hands the view to the console.
 */
package com.ss.arison.folder;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.icons.FolderItemLayout;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.pipes.impl.ScriptExecutor;
import com.ss.arison.R;

import indi.shinado.piping.pipes.core.AbsPipeManager;
import indi.shinado.piping.pipes.impl.manage.AliasPipe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class FolderOverlay {

    static void showAliasPipes(Context context, Pipe callbackPipe, AdvanceConsole console, AdvanceConsole.ViewEventCallback callback) {

        AbsPipeManager pipeManager = (AbsPipeManager) console.getPipeManager();
        AliasPipe pipe = (AliasPipe) pipeManager.getBasePipeById(18);
        ArrayList<Pipe> list = pipe.getAll();

        // leave out aliases whose script resolves to pipe 101
        Iterator<Pipe> iterator = list.iterator();
        while (iterator.hasNext()) {
            Pipe next = iterator.next();
            // ScriptExecutor.convert maps the alias's executable to a pipe; a null result keeps
            // the alias in the list.
            Pipe pipe1 = ScriptExecutor.convert(pipeManager, next.getExecutable());
            if (pipe1 != null && pipe1.getId() == 101) {
                iterator.remove();
            }
        }
        // The alias pipe's own default entry is removed too, so only the aliases themselves are
        // listed.
        list.remove(pipe.getDefaultPipe());

        showFolderOverlay(context, callbackPipe, console, list, callback);
    }

    static void showFolder(Context context, Pipe callbackPipe, AdvanceConsole console, List<Pipe> list) {

        showFolderOverlay(context, callbackPipe, console, list, null);
    }

    public static void showFolderOverlay(Context context, Pipe callbackPipe, AdvanceConsole console, List<Pipe> list, AdvanceConsole.ViewEventCallback callback) {

        // If an overlay is already open for this callback pipe the call does nothing, so repeated
        // requests don't stack overlays.
        if (console.getOverlayByPipe(callbackPipe) != null) return;

        // Read once here, and items bound later use this value, so a color change while the
        // overlay is open doesn't recolor it.
        final int textColor = console.getTextColor();

        FolderOverlayView view = new FolderOverlayView(context, null);
        view.setBackgroundColor(Color.TRANSPARENT);

        view.setLayoutManager(ChipsLayoutManager.newBuilder(context).setOrientation(1).build());

        final BaseQuickAdapter<Pipe, BaseViewHolder> adapter = new BaseQuickAdapter<Pipe, BaseViewHolder>(R.layout.item_folder_pipe, list) {

            @Override
            protected void convert(BaseViewHolder helper, Pipe item) {
                bindPipe(helper, item);
            }

            protected void bindPipe(BaseViewHolder helper, Pipe item) {
                FolderItemLayout itemView = (FolderItemLayout) helper.itemView;
                BasePipe basePipe = item.getBasePipe();
                // A pipe without a base pipe gets no icon, but its label is still set.
                if (basePipe != null) {
                    basePipe.displayIcon(item, itemView, textColor);
                }

                itemView.getLabelView().setText(item.getDisplayName());
                itemView.getLabelView().setTextColor(textColor);
            }
        };

        view.setAdapter(adapter);
        view.addOnItemTouchListener(new OnItemClickListener() {
            @Override
            public void onSimpleItemClick(BaseQuickAdapter clickedAdapter, View view, int position) {
                // Looks up the item through the adapter built above rather than the clicked one,
                // and does nothing for a null item.
                Pipe item = adapter.getItem(position);
                if (item != null) {
                    item.startExecution();
                }
            }
        });

        // The callback may be null, as it is when called from showFolder.
        console.displayOverlay(view, callbackPipe, 260, 260, callback);
    }
}
