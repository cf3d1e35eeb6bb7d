/*
 * Contract for the helper that ties an input text field to an input view and a console. It covers
 * connecting, switching, disconnecting and destroying, scripted typing, joining to a pipe,
 * password and block modes, and showing or hiding the input. Configurable adds look and keyboard
 * settings on top of ITextColor.
 */
package indi.shinado.piping.console.io;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;

import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.console.impl.IConsole;
import com.ss.aris.open.console.impl.IInputView;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.console.OnConnectionListener;

public interface IOHelper {

    public interface Configurable extends ITextColor {

        void setBackgroundColor(int color);

        void setTypeface(Typeface font);

        void setButtonColor(int color);

        void displaySymbols(boolean show);

        void setKeyboardSoundEffectEnabled(boolean enable);

        void setKeyboardStyle(int style);

        void setKeyboardVibrate(int milliseconds);

        void setLayout(int layout);

    }

    public interface ITextColor {
        void setTextColor(int color);
    }

    void refresh();

    void connect(Context context, View rootView, boolean wrapEnabled, IInputView inputView, IConsole console);

    void disconnect();

    void switchInputView(IInputView inputView, IConsole console, boolean wrapEnabled);

    void destroy();

    /**
     * connectedPipe may be null; InputMethodIOHelper then appends '>' only if the text does not
     * already end with one.
     */
    void buildConnection(Pipe connectedPipe);

    /**
     * Typing may finish later than the call returns; onDisplayed, when not null, marks the end of
     * the display.
     */
    void input(String text, OnMessageDisplayedCallback onDisplayed);

    void onPassword();

    void passwordOver();

    void blockInput();

    void releaseInput();

    void setOnConnectionListener(OnConnectionListener onConnectionListener);

    void clearInput();

    void setInputType(DeviceConsole.InputType type);

    void hideInput(boolean animation);

    void showInput(boolean animation);

    boolean canHideStatusBar();

}
