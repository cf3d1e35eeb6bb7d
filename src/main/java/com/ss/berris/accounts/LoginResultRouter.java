/*
 * Relays activity results to whichever login handler was last set, so the screen that receives the
 * result can pass it on to the active login flow.
 */
package com.ss.berris.accounts;

import android.content.Intent;

import indi.shinado.piping.account.AbsLogin;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class LoginResultRouter {
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private AbsLogin login;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Passing null detaches the handler, after which results are ignored.
     */
    public final void setLogin(AbsLogin login) {
        this.login = login;
    }

    public final void forwardActivityResult(int requestCode, int resultCode, Intent intent) {
        // Reads the field once; with no handler set, the result is dropped.
        AbsLogin absLogin = this.login;
        if (absLogin != null) {
            absLogin.onActivityResult(requestCode, resultCode, intent);
        }
    }
}
