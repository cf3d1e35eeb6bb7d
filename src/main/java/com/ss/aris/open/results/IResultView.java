/*
 * Declares what a view for pipe results must support. It is set up with a context, console,
 * console helper and root view group. It then shows result lists, restyles text color and
 * typeface, finds the view for a pipe or alias id, and clears itself.
 */
package com.ss.aris.open.results;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.IConsoleHelper;
import com.ss.aris.open.console.functionality.ITextureAris;
import com.ss.aris.open.pipes.entity.Pipe;

import java.util.List;

public interface IResultView {

    void setup(Context context, Console console, IConsoleHelper consoleHelper, ViewGroup root);

    void displayResult(List<Pipe> results);

    void setTextColor(ITextureAris.ColorType ct, int color);

    void setTypeface(Typeface typeface);

    View findViewByPipe(Pipe pipe);

    View findViewByAliasId(int aliasId);

    void clear(boolean keepTop);

}
