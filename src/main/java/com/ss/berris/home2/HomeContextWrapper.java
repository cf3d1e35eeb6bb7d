/*
 * Wraps a BaseHomeActivity with the given theme, but answers every getResources call with the
 * host's getSuperResources result instead of the wrapper's own lookup.
 */
package com.ss.berris.home2;

import android.content.Context;
import android.content.res.Resources;
import android.view.ContextThemeWrapper;

public final class HomeContextWrapper extends ContextThemeWrapper {
    private final BaseHomeActivity host;
    public HomeContextWrapper(BaseHomeActivity baseHomeActivity, int themeResId) {
        super((Context)baseHomeActivity, themeResId);
        this.host = baseHomeActivity;
    }

    @Override
    public Resources getResources() {
        return this.host.getSuperResources();
    }
}
