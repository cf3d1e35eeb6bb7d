/* Stand-in for Google Sign-In's GoogleSignInClient: signs in through the stand-in service of
 * GoogleSignIn (the test's account, or a refusal) and signs out. */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInClient {

    /** The action of the sign-in page; no activity here answers it. */
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    /** The intent of the interactive sign-in page, to start for a result. */
    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.setPackage("com.google.android.gms");
        return intent;
    }

    /** Signs in without a page: the test's account, or SIGN_IN_REQUIRED. */
    public Task<GoogleSignInAccount> silentSignIn() {
        return GoogleSignIn.signIn(GoogleSignInStatusCodes.SIGN_IN_REQUIRED);
    }

    public Task<Void> signOut() {
        GoogleSignIn.signOut();
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
