/*
 * Implements AbsLogin with Google Sign-In. The client asks for id, e-mail and profile. login first
 * tries silentSignIn, and only a SIGN_IN_REQUIRED failure opens Google's page through the starter.
 * That page's result must reach onActivityResult with REQUEST_CODE_SIGN_IN, where it becomes an
 * account or a failure. Both routes end in onSignedIn, which maps the account to a UserInfo and
 * hands it to onSucceed.
 */
package indi.shinado.piping.account;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Signs in with a Google account: silently when the account has already let the app in,
 * otherwise through Google's sign-in page. The user's platform id is the Google account id.
 */
public class GoogleLogin extends AbsLogin {

    public static final int PLATFORM = 1;
    /**
     * onActivityResult ignores every other request code, so this value must differ from the
     * activity's other requests.
     */
    public static final int REQUEST_CODE_SIGN_IN = 0x5161;

    private final GoogleSignInClient client;

    public GoogleLogin(Activity activity, LoginCallback callback) {
        super(activity, callback);
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .requestProfile()
                .build();
        client = GoogleSignIn.getClient(activity, options);
    }

    @Override
    protected int getPlatform() {
        return PLATFORM;
    }

    @Override
    public void login(final Starter starter) {
        // The listeners are tied to the activity and are removed when it stops, so a result that
        // arrives after that is dropped.
        client.silentSignIn()
                .addOnSuccessListener(activity, new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount account) {
                        onSignedIn(account);
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // Any other failure, for example a network error, is reported without
                        // showing the page.
                        if (statusOf(e) == GoogleSignInStatusCodes.SIGN_IN_REQUIRED) {
                            startSignInPage(starter);
                        } else {
                            onFailed(reasonOf(e));
                        }
                    }
                });
    }

    private void startSignInPage(Starter starter) {
        Intent intent = client.getSignInIntent();
        // without Google's sign-in page (no Play services) there is nobody to ask
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            onFailed("Google sign-in is not available on this device");
            return;
        }
        starter.startForResult(intent, REQUEST_CODE_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of other requests of the activity pass through untouched.
        if (requestCode != REQUEST_CODE_SIGN_IN) return;
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener(activity, new OnSuccessListener<GoogleSignInAccount>() {
                    @Override
                    public void onSuccess(GoogleSignInAccount account) {
                        onSignedIn(account);
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        onFailed(reasonOf(e));
                    }
                });
    }

    @Override
    public void signOut() {
        // The Google sign-out task is not awaited; the app's own sign-out and the null event
        // follow at once.
        client.signOut();
        super.signOut();
    }

    private void onSignedIn(GoogleSignInAccount account) {
        // A null photo Uri gives a null picture.
        String photo = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
        String name = account.getDisplayName();
        // An account without a display name uses its e-mail as the name, which may itself be null.
        if (name == null || name.isEmpty()) name = account.getEmail();
        // The four-argument constructor makes the Google id both the id and the platformId.
        onSucceed(new UserInfo(account.getId(), account.getEmail(), name, photo));
    }

    private static int statusOf(Exception e) {
        // Failures that are not an ApiException count as SIGN_IN_FAILED, so they never open the
        // sign-in page.
        return e instanceof ApiException ? ((ApiException) e).getStatusCode() : GoogleSignInStatusCodes.SIGN_IN_FAILED;
    }

    private static String reasonOf(Exception e) {
        // The reason names the status code only; the exception's own message is not included.
        return "Sign-in refused (" + GoogleSignInStatusCodes.getStatusCodeString(statusOf(e)) + ")";
    }
}
