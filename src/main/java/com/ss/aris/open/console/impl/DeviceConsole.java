/*
 * Extends Console with what drawing on the screen needs: appearance getters, clearing of output
 * and input, cursor ticking, and connecting or disconnecting the input device. InputType tells
 * that device what kind of text to expect.
 */
package com.ss.aris.open.console.impl;

import android.graphics.Typeface;

import com.ss.aris.open.console.Console;

/**
 * A console on the device's screen: it has a typeface and a text color, an init text shown when it
 * starts, and an input device that can be told what kind of text to expect.
 */
public interface DeviceConsole extends Console {

    Typeface getTypeface();

    int getTextColor();

    /**
     * Shows the init text; the runnable runs once it has been shown.
     */
    void displayInitText(Runnable then);

    void setInputType(InputType type);

    /**
     * Clears the output, the results and the input line.
     */
    void clear();

    void clearInput();

    /**
     * Starts the cursor ticking; stopTicking stops it.
     */
    void startTicking();

    void stopTicking();

    /**
     * Connects the input device to the console again.
     */
    void reconnectIO();

    /**
     * Disconnects the input device: typing no longer reaches the console.
     */
    void disconnectIO();

    /**
     * The kind of text the input device expects: plain text, digits or a phone number.
     */
    enum InputType {
        TEXT,
        NUMBER,
        PHONE
    }
}
