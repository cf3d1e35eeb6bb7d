/* Stand-in for Firebase Cloud Messaging's FirebaseMessaging: no messaging server is reachable and
 * no message ever arrives; subscribing to a well-formed topic name completes successfully. */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.regex.Pattern;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Pattern TOPIC_NAME = Pattern.compile("[a-zA-Z0-9-_.~%]{1,900}");

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (topic == null || !TOPIC_NAME.matcher(topic).matches()) {
            source.setException(new IllegalArgumentException("Invalid topic name: " + topic));
        } else {
            source.setResult(null);
        }
        return source.getTask();
    }
}
