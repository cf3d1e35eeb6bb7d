/* Stand-in for BaseRecyclerViewAdapterHelper 2.x's OnItemDragListener: callbacks a
   BaseItemDraggableAdapter reports while one of its rows is dragged by an ItemTouchHelper. */
package com.chad.library.adapter.base.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemDragListener {
    /** A drag started on the row at adapter position pos. */
    void onItemDragStart(RecyclerView.ViewHolder viewHolder, int pos);

    /** The dragged row (source) moved from position from to position to (where target was). */
    void onItemDragMoving(RecyclerView.ViewHolder source, int from, RecyclerView.ViewHolder target, int to);

    /** The drag ended with the row at adapter position pos. */
    void onItemDragEnd(RecyclerView.ViewHolder viewHolder, int pos);

    /**
     * The dragged row is drawn offset by dX/dY from its resting place. isInBottomArea is true when
     * the row's centre lies in the bottom quarter of the RecyclerView or below it.
     */
    void onItemDragging(RecyclerView.ViewHolder viewHolder, float dX, float dY, boolean isInBottomArea);
}
