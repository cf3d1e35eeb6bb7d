package com.ss.aris.open.pipes.impl;

import android.content.Intent;
import android.net.Uri;

import com.ss.aris.open.pipes.pri.PRI;

/**
 * Something to share, written as a PRI so that it can be pipe output:
 * {@code share://?type=text/plain&text=...&subject=...&stream=<uri>&package=<app>}.
 */
public class ShareIntent {

    public static final String HEAD = "share";

    /**
     * from keeps this default when the PRI has no type or an empty one.
     */
    public String type = "text/plain";
    public String text;
    public String subject;
    public String stream;
    public String packageName;

    public ShareIntent() {
    }

    public ShareIntent(String text) {
        this.text = text;
    }

    /**
     * Null when the text is no share PRI.
     */
    public static ShareIntent from(String text) {
        PRI pri = PRI.parse(text);
        if (pri == null || !HEAD.equals(pri.head)) return null;
        ShareIntent intent = new ShareIntent();
        String type = pri.getParameter("type");
        if (type != null && !type.isEmpty()) intent.type = type;
        intent.text = pri.getParameter("text");
        intent.subject = pri.getParameter("subject");
        intent.stream = pri.getParameter("stream");
        intent.packageName = pri.getParameter("package");
        return intent;
    }

    /**
     * An ACTION_SEND intent carrying the content.
     */
    public Intent toIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(type);
        if (text != null) intent.putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (stream != null) {
            // The stream is parsed as a URI, and read permission is granted so the receiving app
            // can open it.
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(stream));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // With a package set, the intent is limited to that app.
        if (packageName != null && !packageName.isEmpty()) intent.setPackage(packageName);
        // Needed to start the intent from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public String toString() {
        // The type is always written and the other fields only when set; PRI URL-encodes the
        // values, so text holding '&' or '=' survives a round trip through from.
        PRI pri = new PRI(HEAD).addParameter("type", type);
        if (text != null) pri.addParameter("text", text);
        if (subject != null) pri.addParameter("subject", subject);
        if (stream != null) pri.addParameter("stream", stream);
        if (packageName != null) pri.addParameter("package", packageName);
        return pri.toString();
    }
}
