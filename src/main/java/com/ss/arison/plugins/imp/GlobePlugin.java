/*
 * Wraps a GlobeView built in code as the plugin's whole content, with a display title, the theme
 * color passed through, and the globe loaded on each start. globeView is set only in
 * createContentView, so setTextColor3 and onStart need that call to come first.
 */
package com.ss.arison.plugins.imp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.arison.plugins.AbstractPluginView;
import com.ss.aris.open.console.Console;
import com.ss.globe.view.GlobeView;

public final class GlobePlugin extends AbstractPluginView {

    private GlobeView globeView;

    public GlobePlugin(Context context, Console console, ViewGroup insertHere) {
        super(context, console, insertHere);
    }

    @Override
    public String getTitle() {
        return "GLOBAL TRACKING SYSTEM";
    }

    @Override
    public View createContentView(ViewGroup parent) {
        globeView = new GlobeView(getContext(), null);
        return globeView;
    }

    @Override
    public void setTextColor3(int textColor3) {
        super.setTextColor3(textColor3);
        globeView.setThemeColor(textColor3);
    }

    @Override
    public void onStart() {
        super.onStart();
        globeView.loadGlobe();
    }
}
