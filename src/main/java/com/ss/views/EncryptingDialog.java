/*
 * Shows a modal dialog built from the dialog_encrypting layout that plays a two-stage typed
 * animation. The constructor resolves the first message and inflates the view. show() hands the
 * view to the DialogCreator, looks up the child views and starts the terminal console with
 * ShowContentAction as its callback. That callback types the message into codingView, then gives
 * loadingTv a message source that reports pending until setOnComplete is called; the source's done
 * hook dismisses the dialog and runs the completion callback once. show() must run before
 * dialog(), codingView() or loadingTv(), which throw otherwise.
 */
package com.ss.views;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.ss.berris.DialogCreator;

import kotlin.Metadata;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

@Metadata
public final class EncryptingDialog {
    private final Context context;
    private final DialogCreator dialogCreator;
    private final int messageRes;
    private final int completeMsgRes;
    private final String message;
    /**
     * Set to true only by setOnComplete; the loading message source reports pending while this is
     * false.
     */
    private boolean completed;
    /**
     * Run when the final message finishes typing, then swapped for a no-op so it cannot fire
     * twice.
     */
    private Function0<Unit> onComplete;
    private boolean ready;

    public EncryptingDialog(Context context, DialogCreator iDialog, int messageRes, int completeMsgRes) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(iDialog, "iDialog");
        this.context = context;
        this.dialogCreator = iDialog;
        this.messageRes = messageRes;
        this.completeMsgRes = completeMsgRes;
        // Resolved once here, so the first typed message cannot change after construction.
        this.message = this.context.getString(this.messageRes);
        this.onComplete = (Function0) NoOpAction.INSTANCE;
        this.ready = true;
        // Inflated without a parent; the dialog built in show() is what hosts it.
        this.view = LayoutInflater.from(this.context).inflate(R.layout.dialog_encrypting, null);
    }

    // Default-argument constructor: bits 4 and 8 of mask select the default messages.
    public EncryptingDialog(Context context, DialogCreator iDialog, int messageRes, int completeMsgRes, int mask, DefaultConstructorMarker marker) {
        // Example: mask 12 sets both bits, so both the encrypting and complete strings use the
        // defaults; mask 4 uses the default encrypting string but keeps the given completeMsgRes.
        this(context, iDialog, (mask & 4) != 0 ? R.string.message_encrypting : messageRes,
                (mask & 8) != 0 ? R.string.encryption_complete : completeMsgRes);
    }

    public final int completeMsg() {
        return this.completeMsgRes;
    }

    public final Context context() {
        return this.context;
    }

    public final DialogInterface dialog() {
        // The field is filled only in show(); calling this before that throws an
        // uninitialized-property exception.
        DialogInterface dialog = this.dialog;
        if(dialog == null) {
            Intrinsics.throwUninitializedPropertyAccessException("dialog");
        }

        return dialog;
    }

    /**
     * Storing the callback also sets completed, which is what lets the loading stage stop
     * reporting pending and lead to the dialog's dismissal.
     */
    public final void setOnComplete(Function0<Unit> then) {
        Intrinsics.checkParameterIsNotNull(then, "then");

        this.onComplete = then;
        this.completed = true;
    }

    public final CodingTextView codingView() {
        CodingTextView codingView = this.codingView;
        if(codingView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("codingView");
        }

        return codingView;
    }

    public final CodingTextView loadingTv() {
        CodingTextView loadingTv = this.loadingTv;
        if(loadingTv == null) {
            Intrinsics.throwUninitializedPropertyAccessException("loadingTv");
        }

        return loadingTv;
    }

    public final EncryptingDialog show() {
        // The dialog is built before the child lookups below, and every later accessor depends on
        // these assignments.
        DialogInterface displayed = this.dialogCreator.buildViewDialog(this.view);
        Intrinsics.checkExpressionValueIsNotNull(displayed, "iDialog.displayView(view)");
        this.dialog = displayed;
        View codingTv = this.view.findViewById(R.id.codingTv);
        Intrinsics.checkExpressionValueIsNotNull(codingTv, "view.findViewById(R.id.codingTv)");
        this.codingView = (CodingTextView) codingTv;
        View loadingView = this.view.findViewById(R.id.loadingTv);
        Intrinsics.checkExpressionValueIsNotNull(loadingView, "view.findViewById(R.id.loadingTv)");
        this.loadingTv = (CodingTextView) loadingView;
        View progressView = this.view.findViewById(R.id.progressBar);
        Intrinsics.checkExpressionValueIsNotNull(progressView, "view.findViewById(R.id.progressBar)");
        this.progressBar = progressView;
        ((TerminalConsoleView) this.view.findViewById(R.id.terminal_console)).start(true, (Function0) new ShowContentAction());
        return this;
    }

    // Reveals the content, types the message, then waits for completion before dismissing.
    @Metadata
    final class ShowContentAction extends Lambda implements Function0 {
        ShowContentAction() {
            super(0);
        }

        public final void perform() {
            View content = EncryptingDialog.this.view.findViewById(R.id.group_content);
            Intrinsics.checkExpressionValueIsNotNull(content, "view.findViewById<View>(R.id.group_content)");
            content.setVisibility(View.VISIBLE);
            EncryptingDialog.this.codingView().typeMessage(EncryptingDialog.this.message, CodingTextView.TypingStyle.defaults(), (CodingTextView.OnTypingStep)NoOpTypingStep.INSTANCE, new CodingTextView.OnTypingDone() {
                @Override
                public final void onDone() {
                    EncryptingDialog.this.loadingTv().setMessageSource((CodingTextView.MessageSource)(new CodingTextView.MessageSource() {
                        @Override
                        public boolean isPending() {
                            // Stays pending until setOnComplete has set completed, so the
                            // completion text waits on the caller.
                            return !EncryptingDialog.this.completed;
                        }

                        @Override
                        public String text() {
                            // Looked up from completeMsgRes on each call rather than cached.
                            String text = EncryptingDialog.this.context().getString(EncryptingDialog.this.completeMsg());
                            Intrinsics.checkExpressionValueIsNotNull(text, "context.getString(completeMsg)");
                            return text;
                        }

                        @Override
                        public CodingTextView.OnTypingDone onDone() {
                            return (CodingTextView.OnTypingDone)(new CodingTextView.OnTypingDone() {
                                @Override
                                public final void onDone() {
                                    // Dismisses first, then runs the caller's callback, then
                                    // resets it to NoOpCompletion so a repeated done signal does
                                    // nothing.
                                    EncryptingDialog.this.dialog().dismiss();
                                    EncryptingDialog.this.onComplete.invoke();
                                    Function0 reset = (Function0)NoOpCompletion.INSTANCE;
                                    EncryptingDialog.this.onComplete = reset;
                                }
                            });
                        }
                    }));
                }
            });
        }

        @Override
        public Object invoke() {
            this.perform();
            return Unit.INSTANCE;
        }

    }

    /**
     * Inflated layout shared by the lookups in show() and by ShowContentAction; the public fields
     * below are set only in show().
     */
    private final View view;
    public CodingTextView codingView;
    public CodingTextView loadingTv;
    public View progressBar;
    public DialogInterface dialog;
}
