/*
 * Differs from a plain LinearLayoutManager in two ways only: a failing layout pass is caught and
 * logged, and predictive item animations are off.
 */
package com.ss.berris.impl;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ss.aris.open.util.Logger;

/**
 * A linear layout manager for lists whose data changes while they lay out (results, output): the
 * inconsistency RecyclerView throws then is logged instead of crashing the launcher.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // The caught pass ends part way and nothing is rethrown; only IndexOutOfBoundsException is
        // caught, so other errors still propagate.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.e("WrapContentLinearLayoutManager", "inconsistent data: " + e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false means RecyclerView runs no pre-layout pass for predictive animations,
        // which is one less pass over data that may be changing.
        return false;
    }
}
