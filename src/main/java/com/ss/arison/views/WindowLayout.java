/*
 * Lets the user drag child views around freely, like windows. ViewDragHelper captures any touched
 * child, brings it to the front and moves it without bounds, saving its left and top under its id
 * on each move. addView gives children sequential ids and records their left and top margins.
 * onLayout reapplies the saved positions after RelativeLayout's own pass, so a relayout does not
 * send dragged children back. Every touch event goes to the helper, and a DOWN outside all
 * children passes on to views beneath.
 */
package com.ss.arison.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.MotionEventCompat;
import androidx.customview.widget.ViewDragHelper;

import com.ss.aris.open.util.Logger;

public class WindowLayout extends RelativeLayout {

    private ViewDragHelper dragHelper;
    /**
     * Saved drag positions as {left, top}, keyed by the id that addView assigned.
     */
    private SparseArray<Integer[]> positions;
    /**
     * Left and top margins from each child's layout parameters, keyed by the same ids.
     */
    private SparseArray<Integer[]> margins;
    /**
     * Ids start at 0 and only increase, so removing a child does not free its id for reuse.
     */
    private int nextId = 0;

    private FocusEventCallback focusCallback;

    interface FocusEventCallback {

    }

    public WindowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        positions = new SparseArray<>();
        margins = new SparseArray<>();
        initDragHelper();
    }

    private void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, 1.0f, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                Logger.d("WindowLayout", "tryCaptureView@" + child.getId());
                // Bringing the child to the front draws it above its siblings while dragged;
                // returning true lets any child be captured.
                child.bringToFront();
                return true;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // Both clamps return the proposed coordinate unchanged, so children can be dragged
                // past the layout's edges.
                return top;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {

                int childCount = getChildCount();
                // The loop only logs the dragged child's index.
                for(int i = 0; i<childCount; i++){
                    if(child == getChildAt(i)){
                        Logger.d("WindowLayout", "horizontal@"+i+"->"+left);
                    }
                }

                return left;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                Integer[] pos = {left, top};
                // Saved on every move so onLayout can restore the spot after the next layout pass.
                positions.put(changedView.getId(), pos);
            }
        });
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        // Overwrites any id the child already had; the new id keys both positions and margins.
        child.setId(nextId);
        super.addView(child, params);

        Logger.d("WindowLayout", "addView@" + nextId +": "+ child.getLeft());

        if(params instanceof MarginLayoutParams){
            margins.put(nextId,
                    new Integer[]{((MarginLayoutParams)params).leftMargin,
                            ((MarginLayoutParams)params).topMargin});
        }

        nextId++;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = dragHelper.shouldInterceptTouchEvent(ev);

        Logger.d("WindowLayout", "onInterceptTouchEvent -> "+intercepted);
        return intercepted;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int childCount = getChildCount();
        for(int i = 0; i < childCount; i++){
            View view = getChildAt(i);

            // Only children that have been dragged have a saved position; the others keep
            // RelativeLayout's placement.
            Integer[] xy = positions.get(view.getId());
            if(xy != null){
                Logger.d("WindowLayout", "onLayout@"+i+"->"+xy[0]+","+xy[1]);
                Integer[] margin = margins.get(view.getId());

                view.offsetLeftAndRight(xy[0]);
                view.offsetTopAndBottom(xy[1]);
                // Example: saved (120, 300), width 200, margins 20 and 10 give left 120, right
                // 300, top 300 and bottom 300 plus height minus 10.
                view.setLeft(xy[0]);
                view.setRight(xy[0] + view.getWidth() - margin[0]);
                view.setTop(xy[1]);
                view.setBottom(xy[1] + view.getHeight() - margin[1]);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        Logger.d("WindowLayout", "onTouchEvent@"+event.getAction());

        // Every event goes to the helper so a drag started in onInterceptTouchEvent continues
        // here.
        dragHelper.processTouchEvent(event);

        // Keep receiving events unless a DOWN lands outside every child.
        return MotionEventCompat.getActionMasked(event) != MotionEvent.ACTION_DOWN
                || dragHelper.findTopChildUnder((int) event.getX(), (int) event.getY()) != null;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        // Saved drag positions are cleared together with the children.
        positions.clear();
    }

    @Override
    public void removeView(View view) {
        super.removeView(view);
        // Drops the saved position kept under the removed child's id.
        positions.remove(view.getId());
    }

    public void setFocuseEventCallback(FocusEventCallback callback){
        focusCallback = callback;
    }
}
