/*
 * One-method interface; implementers return the view from getView2.
 */
package com.ss.berris;

import android.view.View;

/**
 * A launcher with a view the host listens to for long presses (to open the launcher's settings).
 */
public interface LongClickable {
    View getView2();
}
