/*
 * Recycler view that registers its own scroll listener once and, on each scroll, calls
 * animateImage on every attached child whose holder is a ParallaxViewHolder. Listeners set from
 * outside are kept aside and forwarded after that work.
 */
package com.ss.berris.views.parallax;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class ParallaxRecyclerView  extends RecyclerView {
    private OnScrollListener userScrollListener;

    public ParallaxRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ParallaxRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The field initializer has already run by this point, so the listener passed here is
        // non-null and goes straight to super.
        setOnScrollListener(scrollListener);
    }

    private OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only attached children are visited, so recycled or off-screen holders are not
            // animated.
            for(int i = 0; i < recyclerView.getChildCount(); i++) {
                RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i));
                if(viewHolder instanceof ParallaxViewHolder) {
                    ((ParallaxViewHolder) viewHolder).animateImage();
                }
            }
            if (userScrollListener != null) {
                userScrollListener.onScrolled(recyclerView, dx, dy);
            }
        }
    };

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Only the internal listener reaches super. Any other listener, including null, replaces
        // the single forwarded listener.
        if (listener == scrollListener) {
            super.setOnScrollListener(listener);
        } else {
            userScrollListener = listener;
        }
    }
}
