/*
 * Console tab whose title bar, close button and boundary all follow one color. createTabView must
 * run first to capture the TerminalConsoleView. setTextColor2 then stores the color, paints the
 * bar and hands the color to the console view. setTabActive later reuses the stored color to
 * switch the bar between a filled and an outlined style, and show starts the console view before
 * it reveals the bar.
 */
package com.ss.aris.tabs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.a2is.aron.R;
import com.ss.arison.views.BoundaryView;
import com.ss.views.TerminalConsoleView;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ClassicConsoleTab extends ConsoleTabHost {

    /**
     * Holds the last color from setTextColor2; until that call, setTabActive paints with -1.
     */
    private int color = -1;

    private TerminalConsoleView consoleView;

    @Override
    public int getTabLayoutId() {
        return R.layout.layout_console_classic_tab;
    }


    @Override
    public View createTabView(Context context, ViewGroup parent) {
        View view = LayoutInflater
                .from(context)
                .inflate(R.layout.layout_console_classic, parent, false);

        View terminalTab = view.findViewById(R.id.terminalConsoleView);

        // consoleView stays null until createTabView runs, so show and setTextColor2 must
        // come after it.
        consoleView = (TerminalConsoleView) terminalTab;

        return view;
    }

    @Override
    public void onResize(int width, int height) {

    }


    @Override
    public void setTypeface2(Typeface typeface) {
    }

    @Override
    public void setTabActive(View view, boolean active) {
        // An active tab gets a bar filled with the color and a black label and close icon, the
        // same look setTextColor2 gives. An inactive tab gets a transparent bar with the label and
        // icon in the color.
        if (active) {
            view.setBackgroundColor(color);
            ((TextView) view.findViewById(R.id.titlebar_label)).setTextColor(Color.BLACK);
            ((ImageView) view.findViewById(R.id.titlebar_btn_close)).setColorFilter(Color.BLACK);
        } else {
            ((TextView) view.findViewById(R.id.titlebar_label)).setTextColor(color);
            ((ImageView) view.findViewById(R.id.titlebar_btn_close)).setColorFilter(color);
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        ((BoundaryView) view.findViewById(R.id.boundary)).setBoundaryColor(color);
    }

    @Override
    public void show(Function0<Unit> then) {
        consoleView.start(true, new Function0<Unit>() {
            @Override
            public Unit invoke() {
                // The bar becomes fully opaque only in the start completion, and the caller's
                // continuation runs after that, so then fires once the console view has started.
                findViewInTab(R.id.bar).setAlpha(1f);
                then.invoke();
                return Unit.INSTANCE;
            }
        });
    }

    @Override
    public void setTextColor2(int color) {
        // Stored so that later setTabActive calls use this color.
        this.color = color;
        findViewInTab(R.id.titlebar).setBackgroundColor(color);
        ((BoundaryView) findViewInTab(R.id.boundary)).setBoundaryColor(color);
        ((TextView) findViewInTab(R.id.titlebar_label)).setTextColor(Color.BLACK);
        ((ImageView) findViewInTab(R.id.titlebar_btn_close)).setColorFilter(Color.BLACK);
        consoleView.setColor(color);
    }
}
