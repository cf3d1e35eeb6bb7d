/*
 * Single-method callback that carries an activity's result code and data back to the caller.
 */
package com.ss.aris.open.console.impl;

import android.content.Intent;

/**
 * The result of an activity started through the console.
 */
public interface ResultCallback {
    void onActivityResult(int resultCode, Intent data);
}
