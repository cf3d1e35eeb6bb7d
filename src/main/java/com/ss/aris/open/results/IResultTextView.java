/*
 * Base for the views that each show one result. The constructor keeps the context and parent, and
 * subclasses build the view in getView(parent, msg), fill it with display, and style it with
 * setTypeface and setup.
 */
package com.ss.aris.open.results;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * One result of the result view: a view made for a parent, showing a pipe.
 */
public abstract class IResultTextView {

    protected Context context;
    protected ViewGroup parent;

    public IResultTextView(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
    }

    public abstract void display(Pipe pipe);

    public abstract View getView(ViewGroup parent, String msg);

    public View getView() {
        // Uses the parent given at construction and an empty message.
        return getView(parent, "");
    }

    public abstract void setTypeface(Typeface typeface);

    /**
     * @param color  the color of the result
     * @param filled drawn filled (selected or connected) instead of outlined
     * @param type   which sides connect to a neighbour in a chain ("a&gt;b")
     */
    public abstract void setup(int color, boolean filled, Type type);

    /**
     * Tells setup which sides of a result link to a neighbour in a chain of pipes.
     */
    public enum Type {
        /**
         * Connected on both sides.
         */
        BOTH,
        /**
         * Its output goes to the next result.
         */
        INPUT,
        /**
         * It takes the output of the result before it.
         */
        OUTPUT,
        /**
         * Stands alone, linked on neither side.
         */
        NONE
    }
}
