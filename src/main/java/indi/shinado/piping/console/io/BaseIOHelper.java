/*
 * Drives the console's text field. connect binds the field tagged "input", a text watcher and an
 * editor-action listener; from then on, edits and Enter go to the current input view and console,
 * which switchInputView replaces and disconnect clears. The block, password and clear calls set
 * flags that change how the watcher reacts: blocking drops edits and Enter, password mode shows
 * the view asterisks, and a clear swallows one change event. input() replays a command part by
 * part from a background thread.
 */
package indi.shinado.piping.console.io;

import android.content.Context;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ss.aris.open.console.impl.IConsole;
import com.ss.aris.open.console.impl.IInputView;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.util.Logger;

import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.console.OnConnectionListener;

public abstract class BaseIOHelper implements IOHelper {
    protected Context mContext;
    protected EditText mInputTextView;

    private final String TAG = "BaseIOHelper";
    protected IInputView inputView;
    protected IConsole console;
    protected OnConnectionListener onConnectionListener;

    /**
     * Created when the helper is constructed, so posted runnables run on that thread's looper;
     * input() uses it to touch the field from its worker thread.
     */
    protected Handler mHandler = new Handler();

    protected InternalConfigs configurations;

    protected boolean mBlockInput = false;
    protected boolean mOnPassword = false;

    private void log(String text) {
        Logger.d(getClass().getSimpleName(), text);
    }

    @Override
    public void connect(Context context, View view, boolean wrapEnabled, IInputView inputView, IConsole console) {
        log("connect: ");
        mContext = context;
        this.inputView = inputView;
        this.console = console;
        configurations = new InternalConfigs(context);
        mInputTextView = view.findViewWithTag("input");
        mInputTextView.addTextChangedListener(textWatcher);
        mInputTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // While blocked, the action is reported as handled, so the editor does nothing
                // more and no Enter reaches the view or console.
                if (mBlockInput) {
                    return true;
                }
                log("onEditorAction: " + actionId);
                // IME_NULL is what a hardware Enter key delivers, so it acts like the soft Go or
                // Done button.
                if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    if (BaseIOHelper.this.inputView != null) {
                        BaseIOHelper.this.inputView.onEnter();
                    }
                    if (BaseIOHelper.this.console != null) {
                        BaseIOHelper.this.console.onEnter();
                    }
                    onEnter();
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    public void disconnect() {
        // The listeners stay attached; every forward to inputView or console is null-checked, so
        // events after this are dropped.
        inputView = null;
        console = null;
    }

    @Override
    public void switchInputView(IInputView inputView, IConsole console, boolean wrapEnabled) {
        this.inputView = inputView;
        this.console = console;
        this.wrapEnabled = wrapEnabled;

        mInputTextView.requestFocus();
    }

    @Override
    public void destroy() {
        log("destroy");
        mInputTextView.removeTextChangedListener(textWatcher);
    }

    @Override
    public void input(final String text, final OnMessageDisplayedCallback onDisplayed) {
        log("input:" + text);
        mInputTextView.setText("");

        // String.split drops trailing empty parts: "a>b" gives ["a","b"] and is typed as a, 800
        // ms, >, b, 800 ms, then the callback, while "a>" gives ["a"], so the trailing '>' is not
        // retyped.
        final String[] parts = text.split(">");
        Thread thread = new Thread(){
            @Override
            public void run() {
                super.run();
                int k = 0;
                for (final String s : parts) {
                    k++;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            log("append: " + s);
                            mInputTextView.append(s);
                        }
                    });

                    try {
                        sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (k == parts.length) {
                        log("input finished: ");
                        // Runs on the worker thread, not through the handler, after the last
                        // part's delay.
                        if (onDisplayed != null) {
                            onDisplayed.onMessageDisplayed();
                        }
                    } else {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mInputTextView.append(">");
                            }
                        });
                    }
                }

            }
        };
        thread.start();
    }

    @Override
    public void onPassword() {
        mOnPassword = true;
    }

    @Override
    public void passwordOver() {
        mOnPassword = false;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void blockInput() {
        mBlockInput = true;
    }

    @Override
    public void releaseInput() {
        mBlockInput = false;
    }

    private boolean clearing = false;
    private boolean wrapEnabled;

    @Override
    public void clearInput() {
        // setText("") fires onTextChanged once; the flag makes the watcher swallow that event, so
        // neither the console nor the input view hears of the clear.
        clearing = true;
        mInputTextView.setText("");
    }

    private TextWatcher textWatcher = new ThresholdTextWatcher(0, 0) {

        // Text before the current edit, passed with the new text to console.onSearching; null
        // until the first before-change event.
        private String previousText;
        private boolean skipNextBeforeChange;

        @Override
        public void fireBeforeTextChanged(CharSequence charSequence) {
            if (skipNextBeforeChange) {
                skipNextBeforeChange = false;
                return;
            }
            previousText = charSequence.toString();
            log("before: " + previousText);
        }

        @Override
        void fireOnTextChanged(CharSequence charSequence) {
            String currentText = charSequence.toString();
            log("after: " + currentText);

            if (console != null) {
                console.onSearching(previousText == null ? "" : previousText, currentText);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (mBlockInput) {
                return;
            }

            if (clearing) {
                clearing = false;
                return;
            }

            // Blocked and clearing edits return before this point, so the base watcher never sees
            // them.
            super.onTextChanged(s, start, before, count);

            // Password mode sends one '*' per character, so "abc" is shown as "***".
            if (mOnPassword) {
                int length = mInputTextView.getText().toString().length();
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < length; i++) {
                    text.append("*");
                }
                if (inputView != null) {
                    inputView.validateInput(text.toString());
                }

            } else {
                if (inputView != null) {
                    inputView.validateInput(s);
                }
            }

            String output = s.toString();
            try {
                // Keeps the cursor at the end after every edit; a failure is only logged.
                mInputTextView.setSelection(output.length());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!output.isEmpty()) {
                // Only the last character is reported, whatever the edit was; deleting "c" from
                // "abc" reports "b".
                String key = output.charAt(output.length() - 1) + "";

                if (console != null) {
                    console.onInput(key);
                }
            }

        }
    };

    protected void onEnter() {
        // wrapEnabled is assigned only in switchInputView; when set, Enter appends a newline,
        // which the watcher then reports like any other edit.
        if (wrapEnabled) {
            String text = mInputTextView.getText() + "\n";
            mInputTextView.setText(text);
        }
    }

    @Override
    public void setOnConnectionListener(OnConnectionListener onConnectionListener) {
        this.onConnectionListener = onConnectionListener;
    }

    public void resetOnLongTapCancelled() {
        // Removes every '>' from the field, so "a>b>" becomes "ab".
        mInputTextView.setText(mInputTextView.getText().toString().replace(">", ""));
    }

}
