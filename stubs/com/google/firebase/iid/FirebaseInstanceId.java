/* Stand-in for Firebase Instance ID's FirebaseInstanceId: without an initialised FirebaseApp and
 * Play services there is no instance id, so no token is ever issued. */
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** Null: no token has been generated (as before the first registration completes). */
    public String getToken() {
        return null;
    }
}
