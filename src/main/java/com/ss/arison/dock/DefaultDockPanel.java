/*
 * Implements the dock panel with two text views and a terminal line view looked up from an
 * inflated layout. createView must run first: it inflates the layout without attaching it, stores
 * the three child views in fields and returns the root. Later calls to style or show the dock read
 * those fields. They throw an uninitialized-property exception if createView has not stored them
 * yet. Screen size changes are ignored.
 */
package com.ss.arison.dock;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.arison.R;
import com.ss.views.TerminalLineView;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

@Metadata
public final class DefaultDockPanel implements DockPanel {

    /**
     * These fields stay null until createView assigns them, and every method that reads them
     * checks for null first.
     */
    private TextView dockTv1;
    private TextView dockTv2;
    private TerminalLineView dockLine;

    @Override
    public void onResize(int screenWidth, int screenHeight) {}

    @Override
    public void setTypeface2(Typeface typeface) {
        Intrinsics.checkParameterIsNotNull(typeface, "typeface");
        // Only the two text views get the typeface; the line view keeps its own.
        TextView textView = this.dockTv1;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dockTv1");
        }

        textView.setTypeface(typeface);
        textView = this.dockTv2;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dockTv2");
        }

        textView.setTypeface(typeface);
    }

    @Override
    public void show(Function0<Unit> then) {
        Intrinsics.checkParameterIsNotNull(then, "then");
        // Sets both text views to full opacity, whatever alpha they had, before the line view is
        // started.
        TextView textView = this.dockTv1;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dockTv1");
        }

        textView.setAlpha(1.0F);
        textView = this.dockTv2;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dockTv2");
        }

        textView.setAlpha(1.0F);
        TerminalLineView line = this.dockLine;
        if(line == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dockLine");
        }

        // The then callback is handed to the line view's start, so when it runs is decided by that
        // view rather than by this method.
        line.start(then);
    }

    @Override
    public View createView(Context context, ViewGroup parent) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Passing false for attachToRoot means the parent only supplies layout parameters, so the
        // caller must add the returned view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_dock, parent, false);
        View child = view.findViewById(R.id.text_dock1);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.text_dock1)");
        this.dockTv1 = (TextView)child;
        child = view.findViewById(R.id.text_dock2);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.text_dock2)");
        this.dockTv2 = (TextView)child;
        child = view.findViewById(R.id.dockLine);
        Intrinsics.checkExpressionValueIsNotNull(child, "view.findViewById(R.id.dockLine)");
        this.dockLine = (TerminalLineView)child;
        // The inflated root is checked as non-null before it is returned.
        Intrinsics.checkExpressionValueIsNotNull(view, "view");
        return view;
    }

    @Override
    public void setTextColor2(int color) {
        // Applies one color to both text views and the line, unlike setTypeface2, which leaves the
        // line untouched.
        TextView textView = this.dockTv1;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dockTv1");
        }

        textView.setTextColor(color);
        textView = this.dockTv2;
        if(textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dockTv2");
        }

        textView.setTextColor(color);
        TerminalLineView line = this.dockLine;
        if(line == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dockLine");
        }

        line.setColor(color);
    }

    public DefaultDockPanel() {
    }
}
