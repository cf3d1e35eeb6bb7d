/* Stand-in for BaseRecyclerViewAdapterHelper 2.x's SimpleClickListener: a
   RecyclerView.OnItemTouchListener that watches taps and long presses (GestureDetector) on the rows
   of a RecyclerView and reports them with the adapter, the touched view and the adapter position;
   a touch on a child registered with BaseViewHolder.addOnClickListener is reported as a child
   click. It never consumes the touch stream. */
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {

    private RecyclerView recyclerView;
    private GestureDetector gestureDetector;

    public abstract void onItemClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemLongClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildClick(BaseQuickAdapter adapter, View view, int position);

    public abstract void onItemChildLongClick(BaseQuickAdapter adapter, View view, int position);

    /** Long press on a row, with the touch event; by default forwards to onItemLongClick. */
    public void onItemLongClick(BaseQuickAdapter adapter, View view, int position, MotionEvent event) {
        onItemLongClick(adapter, view, position);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        feed(rv, e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        feed(rv, e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void feed(RecyclerView rv, MotionEvent e) {
        if (recyclerView != rv || gestureDetector == null) {
            recyclerView = rv;
            gestureDetector = new GestureDetector(rv.getContext(), new Gestures());
            gestureDetector.setIsLongpressEnabled(true);
        }
        gestureDetector.onTouchEvent(e);
    }

    /** The row holder under the event, or null when the touch is not on a bound row. */
    private RecyclerView.ViewHolder holderAt(MotionEvent e) {
        if (recyclerView == null) return null;
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child == null) return null;
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
        if (holder == null || holder.getAdapterPosition() == RecyclerView.NO_POSITION) return null;
        return holder;
    }

    private BaseQuickAdapter adapter() {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        return adapter instanceof BaseQuickAdapter ? (BaseQuickAdapter) adapter : null;
    }

    /** The registered child view of the row that contains the touch point, or null. */
    private View childAt(RecyclerView.ViewHolder holder, MotionEvent e) {
        if (!(holder instanceof BaseViewHolder)) return null;
        for (Integer id : ((BaseViewHolder) holder).getChildClickViewIds()) {
            View v = holder.itemView.findViewById(id);
            if (v == null || !v.isShown() || !v.isEnabled()) continue;
            Rect r = new Rect();
            // Tapped rows get no pressed-state feedback from this stub; the library marks the
            // touched view as pressed while the tap is shown.
            if (v.getGlobalVisibleRect(r) && r.contains((int) e.getRawX(), (int) e.getRawY())) {
                return v;
            }
        }
        return null;
    }

    private class Gestures extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            RecyclerView.ViewHolder holder = holderAt(e);
            if (holder == null) return false;
            // The raw adapter position is reported; the library subtracts the header count first.
            int position = holder.getAdapterPosition();
            View child = childAt(holder, e);
            if (child != null) {
                onItemChildClick(adapter(), child, position);
            } else {
                onItemClick(adapter(), holder.itemView, position);
            }
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            RecyclerView.ViewHolder holder = holderAt(e);
            if (holder == null) return;
            int position = holder.getAdapterPosition();
            View child = childAt(holder, e);
            if (child != null) {
                onItemChildLongClick(adapter(), child, position);
            } else {
                onItemLongClick(adapter(), holder.itemView, position, e);
            }
        }
    }
}
