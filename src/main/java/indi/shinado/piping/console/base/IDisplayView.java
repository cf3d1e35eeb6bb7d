/*
 * Contract for the view that renders console output. It is connected to a console and a pipe
 * manager. It shows text lines, views, overlays and dialog messages, asks for input with a hint,
 * and exposes styling and pause/resume hooks.
 */
package indi.shinado.piping.console.base;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.ss.aris.open.console.Console;
import com.ss.aris.open.console.impl.AdvanceConsole;
import com.ss.aris.open.console.impl.Overlay;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.pipes.core.AbsPipeManager;

public interface IDisplayView {
    void connect(Context context, Console console, AbsPipeManager apm, View view);
    void stop();
    void scrollDown();
    void clear(boolean deepClear);

    void changeNotificationStyle(int style);

    void input(String hint, OnMessageDisplayedCallback callback);
    String getLastInput(int position);

    /**
     * The display overloads differ by what is shown: a text line tied to its source pipe, a view
     * or overlay whose events go to the callback, or a dialog message.
     */
    void display(String line, Pipe fromPipe);

    void onPause();
    void onResume();

    void display(View view, AdvanceConsole.ViewEventCallback callback);

    void display(Overlay.IDisplayable displayable, AdvanceConsole.ViewEventCallback callback);

    void display(DialogMessage dialogMessage);

    void notify(Pipe pipe);

    void setTextColor(int color);

    void setTypeface(Typeface typeface);

    void setTextSize(int size);
}
