package com.ss.berris.store.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that pages vertically by feeding it axis-swapped touch events and cancelling its
 * horizontal page offset.
 */
public class VerticalViewPager extends ViewPager {
    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        setPageTransformer(false, new FadeSlidePageTransformer());
    }

    // Swaps the axes so that vertical swipes drive the horizontal pager logic.
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // Scales rather than just swaps, so a point 25% down a 1000x2000 view maps to x = 250 on
        // the horizontal scale.
        float newX =  (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        // Mutates the passed event in place, so callers must swap it back if it is reused.
        ev.setLocation(newX, newY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Applying the same swap again restores the original coordinates, because the mapping is
        // its own inverse.
        swapXY(ev); // return touch coordinates to original reference frame for any child views
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The event is left swapped here since it is not dispatched further by this view.
        return super.onTouchEvent(swapXY(ev));
    }

}
