/* Stand-in for the app's drag callback (com.ss.berris.impl.drag.ItemDragCallback, paired with
   BaseRecyclerViewAdapterHelper 2.x's BaseItemDraggableAdapter): an androidx ItemTouchHelper.Callback
   that lets the rows of a BaseItemDraggableAdapter be dragged (no swipe) and forwards drag start,
   moves, offsets and end to the adapter. */
package com.ss.berris.impl.drag;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;

/**
 * Each step of a touch drag is passed to the adapter, which keeps its own data in order while
 * ItemTouchHelper moves the views.
 */
public class ItemDragCallback extends ItemTouchHelper.Callback {

    private final BaseItemDraggableAdapter<?, ?> adapter;
    /**
     * The holder whose drag started in onSelectedChanged; clearView ends a drag only for this same
     * holder, so every onItemDragEnd follows an onItemDragStart.
     */
    private RecyclerView.ViewHolder dragging;

    public ItemDragCallback(BaseItemDraggableAdapter<?, ?> adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return adapter.isItemDraggable() && !adapter.hasToggleView();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // When the adapter disallows dragging, no direction is allowed, so ItemTouchHelper never
        // starts a drag on the holder.
        if (!adapter.isItemDraggable()) return makeMovementFlags(0, 0);
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        int dragFlags;
        // Grids move in all four directions and horizontal lists left and right; anything else,
        // including a null layout manager, moves up and down.
        if (lm instanceof GridLayoutManager || lm instanceof StaggeredGridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (lm instanceof LinearLayoutManager
                && ((LinearLayoutManager) lm).getOrientation() == RecyclerView.HORIZONTAL) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // Swipe flags are always 0, which matches isItemViewSwipeEnabled.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Rows only swap with rows of the same view type; returning false keeps ItemTouchHelper
        // from calling onMoved, so the adapter never sees that swap.
        return source.getItemViewType() == target.getItemViewType();
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder source, int fromPos,
                        RecyclerView.ViewHolder target, int toPos, int x, int y) {
        // The default handling runs first, and the adapter is told of the swap after it.
        super.onMoved(recyclerView, source, fromPos, target, toPos, x, y);
        adapter.onItemDragMoving(source, target);
    }

    /**
     * Never called, because no swipe direction is ever allowed.
     */
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only the start is handled here, because the idle call that ends a drag passes a null
        // holder; the end is caught in clearView, where the holder is known again.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder != null) {
            dragging = viewHolder;
            adapter.onItemDragStart(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // Holders that were never recorded as dragging here, such as one released after an
        // animation, do not trigger onItemDragEnd.
        if (dragging == viewHolder) {
            dragging = null;
            adapter.onItemDragEnd(viewHolder);
        }
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        // Reported only while the finger is down, so the settle animation after release is left
        // out.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && isCurrentlyActive) {
            // This is the row's middle after the drag offset. A 100px row at top 500 dragged by dY
            // 120 has its centre at 500 + 120 + 50 = 670.
            float centreY = viewHolder.itemView.getTop() + dY + viewHolder.itemView.getHeight() / 2f;
            // The bottom quarter of the list is the bottom area: in an 800px list a centre at 670
            // is in it, since 670 >= 600.
            boolean inBottomArea = centreY >= recyclerView.getHeight() * 0.75f;
            adapter.onItemDragging(viewHolder, dX, dY, inBottomArea);
        }
    }
}
