/*
 * Receives the result of a server lookup and increments the cDownloads counter on the first
 * matching object in the given collection, saving through DownloadCountSaveCallback.
 */
package com.ss.berris.themes;

import android.content.Context;

import com.ss.common.Logger;

import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISucceedCallback;
import indi.shinado.piping.saas.SaasFactory;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class DownloadCountFoundCallback implements IFoundCallback {
    private final Context context;
    private final String collection;

    public void found(List<? extends ISObject> objects) {
        // Logs -1 when the result list is null, so a missing list can be told apart from an empty
        // one.
        Logger.d("ApplyTheme", "found: " + (objects != null ? objects.size() : -1));
        if (objects != null && !objects.isEmpty()) {
            ISObject sObjects = (ISObject)objects.get(0);
            Logger.d("ApplyTheme", "id: " + sObjects.getObjectId());
            // A fresh object for the collection takes the found object's id, and the increment is
            // applied to it rather than to the fetched object.
            ISObject apk = SaasFactory.getObject(context, collection);
            Intrinsics.checkExpressionValueIsNotNull(apk, "obj");
            apk.setObjectId(sObjects.getObjectId());
            apk.increment("cDownloads");
            apk.save((ISucceedCallback)(new DownloadCountSaveCallback()));
        }

    }

    /**
     * Lookup failures are ignored and nothing is counted.
     */
    public void onFailed() {
    }

    public DownloadCountFoundCallback(Context context, String collection) {
        this.context = context;
        this.collection = collection;
    }
}
