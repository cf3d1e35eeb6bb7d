/*
 * Wraps a single CodingView, built once in the constructor, as the content of a plugin titled
 * "system encryption" and passes the plugin's lifecycle on to it. onStart starts the view, onPause
 * and onResume pause and resume it, and detach destroys it.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;

import com.ss.aris.open.console.Console;
import com.ss.arison.plugins.AbstractPluginView;

import indi.shinado.piping.pipes.impl.action.coding.CodingView;

final public class CodingPlugin extends AbstractPluginView {
    private final CodingView codingView;

    @Override
    public String getTitle() {
        return "system encryption";
    }

    public CodingPlugin(Context context, Console console, ViewGroup parent) {
        super(context, console, parent);
        // Every createContentView call returns this same instance, so its state lasts as long as
        // the plugin.
        codingView = new CodingView(context, null);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        return codingView;
    }

    @Override
    public void setTextColor3(int color) {
        super.setTextColor3(color);
        // Alpha 0x88 is 136 of 255, about 53% opacity, so the text shows at roughly half strength
        // in the chosen colour.
        codingView.setTextColor(ColorUtils.setAlphaComponent(color, 0x88));
    }

    @Override
    public void detach() {
        super.detach();
        // The coding view is destroyed on every detach, and onStart starts it again afterwards, so
        // detach has to come before onStart.
        codingView.destroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        codingView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        codingView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        codingView.resume();
    }
}
