/* Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks: there is no link service to ask, so a
 * link is read from the intent itself. An intent without data completes with no link (null); an
 * intent with data completes with its "link" query parameter when it has one (the shape of a
 * dynamic link, https://x.page.link/?link=<deep link>), otherwise with the data uri itself. */
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        TaskCompletionSource<PendingDynamicLinkData> source = new TaskCompletionSource<>();
        Uri data = intent == null ? null : intent.getData();
        if (data == null) {
            source.setResult(null);
            return source.getTask();
        }
        Uri link = data;
        if (data.isHierarchical()) {
            String deepLink = data.getQueryParameter("link");
            if (deepLink != null && !deepLink.isEmpty()) {
                link = Uri.parse(deepLink);
            }
        }
        source.setResult(new PendingDynamicLinkData(link));
        return source.getTask();
    }
}
