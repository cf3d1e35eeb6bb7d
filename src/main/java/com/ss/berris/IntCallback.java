/*
 * Callback that receives a single int value.
 */
package com.ss.berris;

public interface IntCallback {
    void onValue(int value);
}
