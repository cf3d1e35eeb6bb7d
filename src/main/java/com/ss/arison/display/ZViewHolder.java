/*
 * Holds one row view of the console output list and adds nothing to BaseViewHolder.
 */
package com.ss.arison.display;

import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;

/**
 * A row of the console's output.
 */
public class ZViewHolder extends BaseViewHolder {

    public ZViewHolder(View view) {
        super(view);
    }
}
