/*
 * Stand-in for beloo ChipsLayoutManager: a RecyclerView.LayoutManager that puts items side by side
 * in rows, wrapping to a new row when the next item does not fit, and scrolls the rows vertically.
 * Only the row flow (HORIZONTAL) is built; the builder's orientation is kept for reference.
 */
package com.beloo.widget.chipslayoutmanager;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class ChipsLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 1;
    public static final int VERTICAL = 2;

    /**
     * The layout never reads this field, so VERTICAL still gives wrapped rows that scroll up and
     * down, whereas the library lays items out in columns that scroll sideways.
     */
    private final int orientation;
    private final List<Rect> frames = new ArrayList<>();
    private int contentHeight;
    private int scrollY;

    private ChipsLayoutManager(int orientation) {
        this.orientation = orientation;
    }

    /**
     * The context is never read here, so a null context is accepted as well; the library builds
     * the manager from the context it is given.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private int orientation = HORIZONTAL;

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public ChipsLayoutManager build() {
            return new ChipsLayoutManager(orientation);
        }
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        frames.clear();
        int count = state.getItemCount();
        if (count == 0) {
            contentHeight = 0;
            scrollY = 0;
            return;
        }
        // Measure every item once to know where it goes.
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        if (getWidthMode() == View.MeasureSpec.UNSPECIFIED) right = Integer.MAX_VALUE;
        int x = left;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < count; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int w = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            int h = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            if (x > left && x + w > right) {
                x = left;
                y += rowHeight;
                rowHeight = 0;
            }
            frames.add(new Rect(x, y, x + w, y + h));
            x += w;
            rowHeight = Math.max(rowHeight, h);
            detachAndScrapView(view, recycler);
        }
        contentHeight = y + rowHeight + getPaddingBottom();
        scrollY = Math.max(0, Math.min(scrollY, maxScroll()));
        fill(recycler);
    }

    private int visibleHeight() {
        if (getHeightMode() == View.MeasureSpec.UNSPECIFIED) return Integer.MAX_VALUE / 2;
        return getHeight();
    }

    private int maxScroll() {
        if (getHeightMode() == View.MeasureSpec.UNSPECIFIED) return 0;
        return Math.max(0, contentHeight - getHeight());
    }

    /** Adds the items whose frames fall in the visible window and recycles the rest. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int top = scrollY;
        int bottom = scrollY + visibleHeight();
        for (int i = 0; i < frames.size(); i++) {
            Rect f = frames.get(i);
            if (f.bottom <= top || f.top >= bottom) continue;
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            layoutDecoratedWithMargins(view, f.left, f.top - scrollY, f.right, f.bottom - scrollY);
        }
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(maxScroll(), scrollY + dy));
        int consumed = target - scrollY;
        if (consumed == 0) return 0;
        scrollY = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= frames.size()) return;
        scrollY = Math.max(0, Math.min(maxScroll(), frames.get(position).top));
        requestLayout();
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollY;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return Math.min(getHeight(), contentHeight);
    }
}
