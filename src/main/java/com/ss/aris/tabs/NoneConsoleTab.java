/*
 * Tab panel with no console view of its own. It inflates a plain layout and shows each created
 * tab's view as an overlay through the attached AdvanceConsole. attachConsole must be called
 * before createTab, because createTab uses the stored console.
 */
package com.ss.aris.tabs;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.a2is.aron.R;
import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.impl.ITab;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.arison.dock.TabDockPanel;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NoneConsoleTab implements TabDockPanel {

    private AdvanceConsole console;

    @Override
    public ITab createTab(View view, Pipe pipe) {
        // Passes the fixed values 300 and 500 and a fresh callback that ignores focus changes and
        // returns true when the view closes.
        console.displayOverlay(view, pipe,
                300, 500,
                new NoneConsoleTabCallback());

        // No ITab is produced, so callers always receive null.
        return null;
    }

    @Override
    public void onResize(int width, int height) {

    }

    @Override
    public void setTypeface2(Typeface typeface) {
    }

    @Override
    public void attachConsole(AdvanceConsole console) {
        this.console = console;
    }

    @Override
    public void show(Function0<Unit> then) {
        // Nothing needs to start here, so the continuation runs immediately.
        then.invoke();
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.layout_console_none, parent, false);

        return view;
    }

    @Override
    public void setTextColor2(int color) {

    }
}
