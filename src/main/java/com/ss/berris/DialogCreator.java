/*
 * Declares one factory that builds a dialog around a view.
 */
package com.ss.berris;

import android.content.DialogInterface;
import android.view.View;

public interface DialogCreator {
    DialogInterface buildViewDialog(View view);
}
