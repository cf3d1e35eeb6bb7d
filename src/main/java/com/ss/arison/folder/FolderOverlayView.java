/*
 * Keeps an open folder list in step with added and removed apps by changing the attached adapter's
 * data. Both operations do nothing unless the adapter is a BaseQuickAdapter and the pipe is
 * non-null. A pipe counts as present when it is the same object or equals an item, which stops
 * duplicates from being added.
 */
package com.ss.arison.folder;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.List;

/**
 * The list of a folder overlay; it keeps its items in step with the apps added and removed while
 * it is open.
 */
public class FolderOverlayView extends RecyclerView {

    public FolderOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds the pipe at the end, unless the folder shows it already.
     */
    @SuppressWarnings("unchecked")
    public void addPipe(Pipe pipe) {
        BaseQuickAdapter<Pipe, ?> adapter = getFolderAdapter();
        // An unsupported adapter or a null pipe is ignored without an error.
        if (adapter == null || pipe == null) return;
        if (indexOf(adapter.getData(), pipe) < 0) {
            adapter.addData(pipe);
        }
    }

    /**
     * Removes the pipe from the folder, if it is shown.
     */
    public void removePipe(Pipe pipe) {
        BaseQuickAdapter<Pipe, ?> adapter = getFolderAdapter();
        if (adapter == null || pipe == null) return;
        int index = indexOf(adapter.getData(), pipe);
        if (index >= 0) {
            // Only the first match is removed; the scan stops at it.
            adapter.remove(index);
        }
    }

    /**
     * A linear scan that returns the first index whose item is the same object or equal to the
     * pipe, or -1 when none matches.
     */
    private static int indexOf(List<Pipe> list, Pipe pipe) {
        for (int i = 0; i < list.size(); i++) {
            Pipe p = list.get(i);
            if (p == pipe || p.equals(pipe)) return i;
        }
        return -1;
    }

    @SuppressWarnings("unchecked")
    private BaseQuickAdapter<Pipe, ?> getFolderAdapter() {
        Adapter adapter = getAdapter();
        // The element type is not checked by the cast; any adapter that is not a BaseQuickAdapter
        // gives null.
        return adapter instanceof BaseQuickAdapter ? (BaseQuickAdapter<Pipe, ?>) adapter : null;
    }
}
