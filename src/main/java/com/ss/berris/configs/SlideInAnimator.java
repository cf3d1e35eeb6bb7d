/*
 * Animates RecyclerView rows in and out by sliding them a quarter of their width horizontally
 * while fading. An added row starts shifted right and transparent, then moves into place over 240
 * ms, and each row starts 70 ms after the one above it. A removed row slides back to the right and
 * fades out, delayed according to an integer tag stored on its view.
 */
package com.ss.berris.configs;

import android.view.animation.DecelerateInterpolator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.common.animator.BaseItemAnimator;

public class SlideInAnimator extends BaseItemAnimator {
    public SlideInAnimator() {
    }

    @Override
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {
        // Integer division on the width: a 1080 px row starts 270 px to the right, the same offset
        // the remove animation slides back to.
        holder.itemView.setTranslationX((float) (holder.itemView.getWidth() / 4));
        holder.itemView.setAlpha(0.0f);
    }

    @Override
    protected void animateAddImpl(final RecyclerView.ViewHolder holder) {
        // The delay grows with adapter position; for example, position 3 starts after 210 ms,
        // which gives a staggered cascade.
        ViewCompat.animate(holder.itemView).setDuration(240).translationX(0.0f).alpha(1.0f).setStartDelay(holder.getAdapterPosition() * 70).setInterpolator(new DecelerateInterpolator()).start();
    }

    @Override
    protected void animateRemoveImpl(final RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).setDuration(240).translationX((float) (holder.itemView.getWidth() / 4)).alpha(0.0f).setStartDelay(getItemDelay(holder)).setInterpolator(new DecelerateInterpolator()).start();
    }

    /**
     * An Integer tag of n gives a delay of |n| times 60 ms, so tag -2 gives 120 ms. Any other tag,
     * or no tag, gives no delay.
     */
    private long getItemDelay(RecyclerView.ViewHolder holder) {
        Object tag = holder.itemView.getTag();
        if (tag instanceof Integer) {
            return (long) Math.abs(((Integer) tag).intValue() * 240 / 4);
        }
        return 0;
    }
}
