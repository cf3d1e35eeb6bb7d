/* Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseItemDraggableAdapter: a BaseQuickAdapter
   whose rows can be reordered by dragging with an androidx ItemTouchHelper (whose callback calls
   the onItemDrag* methods below), either by long-pressing the row or from a toggle (handle) view,
   and which reports the drag to an OnItemDragListener. */
package com.chad.library.adapter.base;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.listener.OnItemDragListener;

import java.util.Collections;
import java.util.List;

/**
 * Only dragging is built in this stub; the library class also offers swipe-to-dismiss, through
 * enableSwipeItem and an OnItemSwipeListener.
 */
public abstract class BaseItemDraggableAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private static final int NO_TOGGLE_VIEW = 0;

    private ItemTouchHelper itemTouchHelper;
    private boolean itemDragEnabled;
    private int toggleViewId = NO_TOGGLE_VIEW;
    private boolean dragOnLongPress = true;
    private OnItemDragListener onItemDragListener;

    public BaseItemDraggableAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    public BaseItemDraggableAdapter(List<T> data) {
        super(data);
    }

    public BaseItemDraggableAdapter(int layoutResId) {
        super(layoutResId);
    }

    /** Rows are dragged by long-pressing them. The helper must be attached to the RecyclerView. */
    public void enableDragItem(ItemTouchHelper itemTouchHelper) {
        enableDragItem(itemTouchHelper, NO_TOGGLE_VIEW, true);
    }

    /**
     * Rows are dragged from the child view toggleViewId: on touch-down, or on long press of that
     * view when dragOnLongPress is true. The helper must be attached to the RecyclerView.
     */
    public void enableDragItem(ItemTouchHelper itemTouchHelper, int toggleViewId, boolean dragOnLongPress) {
        this.itemDragEnabled = true;
        this.itemTouchHelper = itemTouchHelper;
        this.toggleViewId = toggleViewId;
        this.dragOnLongPress = dragOnLongPress;
        notifyDataSetChanged();
    }

    public void setOnItemDragListener(OnItemDragListener listener) {
        this.onItemDragListener = listener;
    }

    public boolean isItemDraggable() {
        return itemDragEnabled;
    }

    /** True when drags start from a handle view rather than from a long press on the row. */
    public boolean hasToggleView() {
        return toggleViewId != NO_TOGGLE_VIEW;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        super.onBindViewHolder(holder, position);
        if (itemTouchHelper == null || !itemDragEnabled || !hasToggleView()) return;
        View toggle = holder.getView(toggleViewId);
        if (toggle == null) return;
        final RecyclerView.ViewHolder vh = holder;
        if (dragOnLongPress) {
            toggle.setOnTouchListener(null);
            toggle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!itemDragEnabled) return false;
                    itemTouchHelper.startDrag(vh);
                    return true;
                }
            });
        } else {
            toggle.setOnLongClickListener(null);
            toggle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (itemDragEnabled && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        itemTouchHelper.startDrag(vh);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    private static boolean valid(int position, int size) {
        return position >= 0 && position < size;
    }

    // ---- called by the ItemTouchHelper callback ----

    public void onItemDragStart(RecyclerView.ViewHolder viewHolder) {
        if (onItemDragListener != null) {
            // The raw adapter position is passed here; the library subtracts its header count
            // first, and does the same in the move and end callbacks.
            onItemDragListener.onItemDragStart(viewHolder, viewHolder.getAdapterPosition());
        }
    }

    /** Moves the source row to the target row's position in the data and on screen. */
    public void onItemDragMoving(RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The adapter positions are used directly as indexes into mData; the library first
        // subtracts the header count, so a list with headers moves different rows here than it
        // would there.
        int from = source.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (!valid(from, mData.size()) || !valid(to, mData.size()) || from == to) return;
        if (from < to) {
            for (int i = from; i < to; i++) Collections.swap(mData, i, i + 1);
        } else {
            for (int i = from; i > to; i--) Collections.swap(mData, i, i - 1);
        }
        notifyItemMoved(from, to);
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragMoving(source, from, target, to);
        }
    }

    public void onItemDragging(RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isInBottomArea) {
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragging(viewHolder, dX, dY, isInBottomArea);
        }
    }

    public void onItemDragEnd(RecyclerView.ViewHolder viewHolder) {
        if (onItemDragListener != null) {
            onItemDragListener.onItemDragEnd(viewHolder, viewHolder.getAdapterPosition());
        }
    }
}
