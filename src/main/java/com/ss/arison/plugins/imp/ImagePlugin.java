/*
 * Shows a fixed inflated layout with an empty title; it adds no callbacks, so color, lifecycle and
 * console behaviour all come from AbstractPluginView.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.arison.AppResources;
import com.ss.arison.plugins.AbstractPluginView;
import com.ss.aris.open.console.Console;

public final class ImagePlugin extends AbstractPluginView {
    public ImagePlugin(Context context, Console console, ViewGroup insertHere) {
        super(context, console, insertHere);
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public View createContentView(ViewGroup parent) {
        // attachToRoot is false, so the caller adds the returned view to the parent.
        return LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.layout_image_plugin, parent, false);
    }
}
