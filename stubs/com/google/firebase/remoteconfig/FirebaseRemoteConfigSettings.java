/* Stand-in for Firebase Remote Config's FirebaseRemoteConfigSettings: the app only builds the
 * default settings, which the stand-in FirebaseRemoteConfig keeps. */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    private FirebaseRemoteConfigSettings() {
    }

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
