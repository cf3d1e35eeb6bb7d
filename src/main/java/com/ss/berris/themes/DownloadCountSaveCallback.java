/*
 * Save callback for the download counter: a success logs the saved object id, and a failure is
 * ignored.
 */
package com.ss.berris.themes;

import com.ss.common.Logger;

import indi.shinado.piping.saas.ISucceedCallback;

public final class DownloadCountSaveCallback implements ISucceedCallback {
    public void onSucceed(String objectId) {
        Logger.d("ApplyTheme", "updated: " + objectId);
    }

    public void onFail(String msg) {
    }
}
