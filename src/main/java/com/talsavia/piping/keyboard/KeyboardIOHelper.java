/*
 * Routes the console's input area through an on-screen KeyboardController instead of the system
 * keyboard. connect sets everything up: it makes the tagged EditText unusable for direct typing,
 * finds the anchor layout and creates the controller. The controller's key actions then drive
 * enter, history navigation, pipe connection and style selection. Before connect, or after destroy
 * clears the controller, each forwarding method does nothing and the value is not kept. destroy
 * relies on connect having set anchorLayout.
 */
package com.talsavia.piping.keyboard;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ss.aris.open.console.impl.DeviceConsole;
import com.ss.aris.open.console.impl.IConsole;
import com.ss.aris.open.console.impl.IInputView;
import com.ss.aris.open.pipes.entity.Pipe;

import indi.shinado.piping.bridge.IConfigBridge;
import indi.shinado.piping.console.io.BaseIOHelper;
import indi.shinado.piping.console.io.IOHelper;

public class KeyboardIOHelper extends BaseIOHelper implements IOHelper.Configurable{
    private KeyboardController controller;
    private LinearLayout anchorLayout;

    public boolean isControllerReady(){
        return controller != null && controller.isReady();
    }

    @Override
    public void blockInput() {
        super.blockInput();
        hideInput(true);
    }

    /**
     * text is read before any change. A non-null pipe always appends ">". A null pipe appends ">"
     * only if one is not already at the end, so "ls" becomes "ls>", while "ls>" returns without
     * notifying. The listener, when set, is told after each append.
     */
    @Override
    public void buildConnection(Pipe pipe) {
        String text = mInputTextView.getText().toString();
        if(pipe!=null){
            mInputTextView.setText(mInputTextView.getText().toString() + ">");
            if(onConnectionListener==null)
                return;
        }else{
            if(!text.endsWith(">"))
                mInputTextView.append(">");
            else
                return;
            if(onConnectionListener==null)
                return;
        }
        onConnectionListener.onConnected();
    }

    @Override
    public boolean canHideStatusBar() {
        return true;
    }

    @Override
    public void connect(final Context context, View inputLayout, final boolean entering, IInputView inputView, IConsole console) {
        super.connect(context, inputLayout, entering, inputView, console);

        // findViewWithTag returns null when no view carries the tag, so the calls that follow
        // would throw. Disabling focus and using TYPE_NULL keeps the system keyboard from editing
        // this field.
        mInputTextView = (EditText) inputLayout.findViewWithTag("input");
        mInputTextView.setEnabled(false);
        mInputTextView.setFocusable(false);
        mInputTextView.setInputType(InputType.TYPE_NULL);

        anchorLayout = (LinearLayout) inputLayout.findViewWithTag("inputAnchor");
        controller = new KeyboardController(context, anchorLayout, null, entering).setKeyActionListener(new KeyboardController.KeyActionListener() {
            @Override
            public void onKeyAction(int keyCode) {
                // While input is blocked by the base class, every key action is dropped.
                if(mBlockInput) return;

                // Enter notifies the input view, then the console, then this helper, in that
                // order.
                if (keyCode == -4) {
                    if (KeyboardIOHelper.this.inputView != null) {
                        KeyboardIOHelper.this.inputView.onEnter();
                    }
                    if (KeyboardIOHelper.this.console != null) {
                        KeyboardIOHelper.this.console.onEnter();
                    }
                    KeyboardIOHelper.this.onEnter();
                } else if (keyCode == -6) {
                    buildConnection(null);
                } else if (keyCode == -8) {
                    if (KeyboardIOHelper.this.console != null) {
                        KeyboardIOHelper.this.console.onUpArrow();
                    }
                } else if (keyCode == -9) {
                    if (KeyboardIOHelper.this.console != null) {
                        KeyboardIOHelper.this.console.onDownArrow();
                    }
                } else if (keyCode == -10) {
                    // Style selection happens only when the hosting Context implements
                    // IConfigBridge; otherwise the key does nothing.
                    if (context instanceof IConfigBridge) {
                        ((IConfigBridge) context).selectKeyboardStyle();
                    }
                }
            }
        });
    }

    /**
     * The keyboard views are removed from the anchor and the controller is dropped, so later
     * setter calls become no-ops until connect runs again.
     */
    @Override
    public void destroy() {
        super.destroy();
        anchorLayout.removeAllViews();
        controller = null;
    }

    @Override
    public void displaySymbols(boolean isFmtEnabled) {
        if(controller!=null){
            controller.displaySymbols(isFmtEnabled);
        }
    }

    @Override
    public void hideInput(boolean hide) {
        if(controller !=null){
            controller.hideInput(hide);
        }
    }

    @Override
    public void releaseInput() {
        super.releaseInput();
        showInput(true);
    }

    @Override
    public void setBackgroundColor(int backgtoundColor) {
        if(controller!=null){
            controller.setBackgroundColor(backgtoundColor);
        }
    }

    @Override
    public void setButtonColor(int buttonColor) {
        if(controller!=null){
            controller.setButtonColor(buttonColor);
        }
    }

    /**
     * The EditText found in connect is passed through, so this only reaches it after connect.
     */
    @Override
    public void setInputType(DeviceConsole.InputType inputType) {
        if(controller!=null){
            controller.setInputType(mInputTextView, inputType);
        }
    }

    @Override
    public void setKeyboardSoundEffectEnabled(boolean keyboardSoundEnabled) {
        if(controller!=null){
            controller.setSoundEffectEnabled(keyboardSoundEnabled);
        }
    }

    @Override
    public void setKeyboardStyle(int keyboardStyle) {
        if(controller!=null){
            controller.setKeyboardStyle(keyboardStyle);
        }
    }

    @Override
    public void setKeyboardVibrate(int strength) {
        if(controller!=null){
            controller.setVibrate(strength);
        }
    }

    @Override
    public void setLayout(int inputSettingValue) {
        if(controller!=null){
            controller.setLayout(inputSettingValue);
        }
    }

    @Override
    public void setTextColor(int textColor) {
        if(controller!=null){
            controller.setTextColor(textColor);
        }
    }

    @Override
    public void setTypeface(Typeface font) {
        if(controller!=null){
            controller.setTypeface(font);
        }
    }

    @Override
    public void showInput(boolean binding) {
        if(controller!=null){
            controller.showInput(mInputTextView, binding);
        }
    }
}
