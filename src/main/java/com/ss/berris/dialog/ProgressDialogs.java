/*
 * Shows a progress dialog through the single static Factory. show() builds an MGDialog-styled
 * Dialog with the dialog_progress layout and displays it. It then fills the progress_title and
 * progress_content views and returns the dialog so the caller can dismiss it later.
 */
package com.ss.berris.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.ss.a2is.aron.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ProgressDialogs {
    public static final Factory factory = new Factory(null);

    public static final class Factory {
        private Factory() {
        }

        /**
         * The marker argument is ignored; it only lets the static field reach the private
         * constructor.
         */
        public /* synthetic */ Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final Dialog show(Context context, String title, String content) {
            Dialog dialog = new Dialog(context, R.style.MGDialog);
            dialog.setContentView(R.layout.dialog_progress);
            dialog.show();
            Object object = dialog.findViewById(R.id.progress_title);
            ((TextView)object).setText((CharSequence)title);
            object = dialog.findViewById(R.id.progress_content);
            ((TextView)object).setText((CharSequence)content);
            return dialog;
        }
    }

}
