/*
 * Dialog button handler that builds a share link for the app's own package, with no extra
 * argument, opens it through WebsiteUtil and then dismisses the dialog.
 */
package com.ss.berris.themes;

import android.content.Context;
import android.content.DialogInterface;

import indi.shinado.piping.utils.WebsiteUtil;

import app.links.AppLinkHelper;

final class ApplyUpdateClickListener implements DialogInterface.OnClickListener {
    final Context context;

    public final void onClick(DialogInterface dialog, int which) {
        WebsiteUtil.start(context, AppLinkHelper.LinkUtils.buildShareLink(context, context.getPackageName(), null));
        dialog.dismiss();
    }

    ApplyUpdateClickListener(final Context context) {
        this.context = context;
    }
}
