/*
 * Shows a MatrixEffect view as the plugin content and ties its animation to the plugin lifecycle:
 * onStart and onResume start it, while onPause and detach stop it.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.arison.plugins.AbstractPluginView;
import com.ss.aris.open.console.Console;

public final class MatrixPlugin extends AbstractPluginView {

    /**
     * Created in code with a null attribute set in the constructor, so it exists before
     * createContentView, which returns this same instance on every call.
     */
    private final MatrixEffect matrixView;

    public MatrixPlugin(Context context, Console console, ViewGroup parent) {
        super(context, console, parent);
        matrixView = new MatrixEffect(context, null);
    }

    @Override
    public String getTitle() {
        return "matrix";
    }

    /**
     * The animation is stopped on detach and only runs between onStart or onResume and the next
     * pause.
     */
    @Override
    public void detach() {
        super.detach();
        matrixView.stopAnimation();
    }

    @Override
    public View createContentView(ViewGroup parent) {
        return matrixView;
    }

    @Override
    public void onStart() {
        super.onStart();
        matrixView.startAnimation();
    }

    @Override
    public void onPause() {
        super.onPause();
        matrixView.stopAnimation();
    }

    @Override
    public void onResume() {
        super.onResume();
        matrixView.startAnimation();
    }


}
