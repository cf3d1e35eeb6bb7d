/* Stand-in for Google Sign-In (play-services-auth), the service that signs the user in with a
 * Google account. There is no Google account service here: the service signs in only the account a
 * test gives it (GoogleSignIn.TestAccount, nothing in the app calls it) and refuses otherwise.
 *
 * - GoogleSignInClient.silentSignIn() succeeds with the test's account, or fails with
 *   SIGN_IN_REQUIRED (4) when there is none.
 * - The interactive sign-in page is not here: getSignInIntent() names no activity. A result
 *   handed to getSignedInAccountFromIntent() is answered with the test's account, or fails with
 *   SIGN_IN_CANCELLED (12501).
 * - A successful sign-in is the last signed-in account until signOut(). */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GoogleSignIn {

    private static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    /**
     * For tests only: the account the service signs in. Nothing in the app calls this.
     */
    public static final class TestAccount {
        private static GoogleSignInAccount account;

        private TestAccount() {
        }

        public static void set(GoogleSignInAccount a) {
            account = a;
        }

        /** No account is given any more and nobody is signed in. */
        public static void reset() {
            account = null;
            lastSignedIn = null;
        }

        static GoogleSignInAccount get() {
            return account;
        }
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    /** The account signed in last, null after signOut() or when nobody signed in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        // The context is not read and the account lives only in a static field, so it is lost when
        // the process ends; the library keeps the last signed-in account in the app's stored
        // sign-in state.
        return lastSignedIn;
    }

    /** The account of a finished sign-in page (its result data). */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        // The intent's data is never read, so any result, even a real one, gives the test's
        // account or a cancel; the library reads the account out of the returned data.
        return signIn(GoogleSignInStatusCodes.SIGN_IN_CANCELLED);
    }

    static Task<GoogleSignInAccount> signIn(int refusal) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        GoogleSignInAccount account = TestAccount.get();
        if (account != null) {
            lastSignedIn = account;
            source.setResult(account);
        } else {
            source.setException(new ApiException(new Status(refusal)));
        }
        return source.getTask();
    }

    static void signOut() {
        lastSignedIn = null;
    }
}
