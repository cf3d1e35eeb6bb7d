/* Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: no messaging server is reachable,
 * so nothing here ever delivers a message by itself; the system (or a test, as the system would)
 * hands an arriving message to onMessageReceived. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class FirebaseMessagingService extends Service {

    /** Called with each message that arrives while the app runs. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called when the device gets a new registration token. */
    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
