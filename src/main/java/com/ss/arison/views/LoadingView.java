/*
 * Drives a loading panel. The constructor tints its label, boundary and progress line with one
 * color. show makes the panel visible and starts the progress line, and hide sets the panel to
 * gone.
 */
package com.ss.arison.views;

import android.view.View;
import android.widget.TextView;

import com.ss.arison.R;
import com.ss.views.ProgressLineView;

public final class LoadingView {
    private final View view;
    private final ProgressLineView progressLine;
    /**
     * Records whether show or hide was called last.
     */
    private boolean visible;

    public LoadingView(View view, int color) {
        this.view = view;
        ((TextView) this.view.findViewById(R.id.text_loading)).setTextColor(color);
        ((BoundaryView) this.view.findViewById(R.id.boundary)).setBoundaryColor(color);
        this.progressLine = (ProgressLineView) this.view.findViewById(R.id.progress_loading);
        this.progressLine.setColor(color);
    }

    public final void show() {
        this.visible = true;
        this.view.setVisibility(View.VISIBLE);
        ProgressLineView.startProgress(this.progressLine, 100, null, 2, null);
    }

    public final void hide() {
        this.visible = false;
        this.view.setVisibility(View.GONE);
    }
}
