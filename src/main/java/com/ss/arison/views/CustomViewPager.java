/*
 * A ViewPager whose swiping can be switched off; while disabled, it neither intercepts nor handles
 * touch events.
 */
package com.ss.arison.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts enabled, so the pager behaves like a normal ViewPager.
     */
    private boolean pagingEnabled = true;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(event);
        }

        // Returning false lets children keep receiving touches instead of the pager.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pagingEnabled) {
            return super.onTouchEvent(event);
        }

        // Returning false reports the event as not consumed.
        return false;
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }
}
