/*
 * Shared listener with no state that just dismisses the dialog it was clicked on, used as the OK
 * action of error alerts.
 */
package com.ss.berris.account;

import android.content.DialogInterface;

final class DismissListener implements DialogInterface.OnClickListener {
   public static final DismissListener INSTANCE = new DismissListener();

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      dialog.dismiss();
   }
}
