/* Stand-in for Google Sign-In's GoogleSignInOptions: what a sign-in asks for (id, e-mail, profile).
 * The stand-in service answers with the whole test account whatever is asked. */
package com.google.android.gms.auth.api.signin;

/**
 * Only id, e-mail and profile can be requested here; the library's builder also takes scopes, ID
 * tokens and server auth codes.
 */
public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(true, false, true);

    private final boolean id;
    private final boolean email;
    private final boolean profile;

    private GoogleSignInOptions(boolean id, boolean email, boolean profile) {
        this.id = id;
        this.email = email;
        this.profile = profile;
    }

    public static final class Builder {
        private boolean id;
        private boolean email;
        private boolean profile;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            this.id = options.id;
            this.email = options.email;
            this.profile = options.profile;
        }

        public Builder requestId() {
            id = true;
            return this;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(id, email, profile);
        }
    }
}
