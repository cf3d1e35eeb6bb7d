/*
 * Adds factories for a plain Dialog, a two-button dialog built from resource ids, and view dialogs
 * with or without one button.
 */
package com.ss.berris;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

public interface DialogProvider extends DialogCreator{
    Dialog createDialog();
    DialogInterface createDialogWithButtons(int title, int content, int positiveText, DialogInterface.OnClickListener positiveCallback, final int negativeText, final DialogInterface.OnClickListener negativeCallback);
    DialogInterface createViewDialogWithButton(View view, String btn, DialogInterface.OnClickListener callback);
    DialogInterface createViewDialog(View view);
}
