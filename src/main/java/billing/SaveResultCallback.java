/*
 * Adapts a save result to a one-argument callback: true on success and false on failure, with the
 * result or error text discarded.
 */
package billing;

import indi.shinado.piping.saas.ISucceedCallback;

import kotlin.jvm.functions.Function1;

public final class SaveResultCallback implements ISucceedCallback {
    final Function1 callback;

    @Override
    public void onFail(String error) {
        this.callback.invoke(false);
    }

    @Override
    public void onSucceed(String result) {
        this.callback.invoke(true);
    }

    SaveResultCallback(Function1 callback) {
        this.callback = callback;
    }
}
