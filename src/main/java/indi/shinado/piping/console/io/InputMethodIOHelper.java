/*
 * Input helper backed by the system soft keyboard; connect also fetches the InputMethodManager.
 * Hiding and showing move focus and the keyboard, and blocking or releasing also toggles whether
 * the field is enabled and focusable before hiding or forcing the keyboard. buildConnection
 * appends '>' to the typed text and notifies the connection listener.
 */
package indi.shinado.piping.console.io;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.console.impl.IConsole;
import com.ss.aris.open.console.impl.IInputView;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.aris.open.util.Logger;

public class InputMethodIOHelper extends BaseIOHelper{

    private android.view.inputmethod.InputMethodManager mInputMethodManager;

    @Override
    public boolean canHideStatusBar() {
        return false;
    }

    @Override
    public void connect(Context context, View view, boolean wrapEnabled, IInputView inputView, IConsole console) {
        super.connect(context, view, wrapEnabled, inputView, console);

        // Must come after super.connect, which sets mContext.
        mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void destroy() {
        super.destroy();
        hideInput(false);
    }

    @Override
    public void hideInput(boolean animation) {
        // mInputTextView is set only by connect, which also sets the manager, so this one check
        // covers both.
        if (mInputTextView != null) {
            mInputTextView.clearFocus();

            mInputMethodManager.hideSoftInputFromWindow(mInputTextView.getWindowToken(), 0);
        }
    }

    @Override
    public void showInput(boolean animation) {
        Logger.d("DefaultLauncher", "IOHelper show input");
        if (mInputTextView != null) {
            mInputTextView.setEnabled(true);
            mInputTextView.setFocusableInTouchMode(true);
            mInputTextView.requestFocus();
            mInputMethodManager.showSoftInput(mInputTextView, InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void buildConnection(Pipe connectedPipe) {
        String text = mInputTextView.getText().toString();

        // "abc" becomes "abc>" with or without a pipe; "abc>" without a pipe is left alone and
        // nobody is notified, while with a pipe it becomes "abc>>".
        if (connectedPipe != null) {
            // With a connected pipe, '>' is appended here once and the listener is notified once.
            mInputTextView.setText(mInputTextView.getText().toString() + ">");

            if (onConnectionListener != null) {
                onConnectionListener.onConnected();
            }
            return;
        } else {
            if (text.endsWith(">")) {
                return;
            }
        }

        // This setText also goes through the text watcher, so the console gets '>' as the last
        // typed key.
        mInputTextView.setText(text + ">");
        if (onConnectionListener != null) {
            onConnectionListener.onConnected();
        }
    }

    @Override
    public void blockInput() {
        super.blockInput();

        if (mInputTextView != null) {
            mInputTextView.setEnabled(false);
            mInputTextView.setFocusable(false);
        }
        hideInput(true);
    }

    @Override
    public void releaseInput() {
        super.releaseInput();

        if (mInputTextView != null) {
            mInputTextView.setEnabled(true);
            mInputTextView.setFocusableInTouchMode(true);
        }
        showInput(true);
    }

    @Override
    public void setInputType(DeviceConsole.InputType type) {

    }
}
