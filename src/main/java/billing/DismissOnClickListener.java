/*
 * Click listener that dismisses the dialog it was built with, as the become-premium dialog's OK
 * button does.
 */
package billing;

import android.app.Dialog;
import android.view.View;

final class DismissOnClickListener implements View.OnClickListener {
    final Dialog dialog;

    @Override
    public final void onClick(final View view) {
        this.dialog.dismiss();
    }

    DismissOnClickListener(final Dialog dialog) {
        super();
        this.dialog = dialog;
    }
}
