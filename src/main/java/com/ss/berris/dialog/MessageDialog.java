/*
 * Builds a one-button message dialog with an icon, title and body text, styled by R.style.MGDialog
 * over the dialog_general layout. The constructor inflates the layout first; the setters rely on
 * this because each finds its view by id and casts it. Every setter returns the same dialog, so
 * calls can be chained before show(). A button click runs the given action and then dismisses the
 * dialog.
 */
package com.ss.berris.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.a2is.aron.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class MessageDialog extends Dialog {
    public static MessageDialog setButton$default(MessageDialog messageDialog, int text, Function0 then, int mask, Object marker) {
        Function0 action = then;
        // When bit value 2 is set in mask, the action argument counts as omitted and NoOpAction
        // stands in; marker is ignored.
        if ((mask & 2) != 0) {
            action = NoOpAction.instance;
        }
        return messageDialog.setButton(text, action);
    }

    public final MessageDialog setIcon(int icon) {
        View icon2 = this.findViewById(R.id.dialog_icon);
        ((ImageView)icon2).setImageResource(icon);
        return this;
    }

    public MessageDialog(Context context) {
        super(context, R.style.MGDialog);
        this.setContentView(R.layout.dialog_general);
    }

    public final MessageDialog setButton(int btn, Function0<Unit> then) {
        TextView textView = (TextView)this.findViewById(R.id.dialog_btn);
        textView.setText(btn);
        textView.setOnClickListener(new View.OnClickListener(){
            @Override
            public final void onClick(View view) {
                then.invoke();
                MessageDialog.this.dismiss();
            }
        });
        return this;
    }

    public final MessageDialog setTitleText(int text) {
        View view = this.findViewById(R.id.dialog_title);
        ((TextView)view).setText(text);
        return this;
    }

    public final MessageDialog setContentText(int text) {
        View view = this.findViewById(R.id.dialog_content);
        ((TextView)view).setText(text);
        return this;
    }
}
