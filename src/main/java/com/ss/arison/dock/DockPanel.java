/*
 * Defines a dock panel: it creates its view inside a parent, reacts to screen size, and applies a
 * typeface and text color. Its show step takes a callback.
 */
package com.ss.arison.dock;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

@Metadata
public interface DockPanel {

    void onResize(int screenWidth, int screenHeight);

    void setTypeface2(Typeface typeface);

    void show(Function0<Unit> then);

    View createView(Context context, ViewGroup parent);

    void setTextColor2(int color);

}
