/*
 * Builds an ACTION_SEND intent carrying the text, plus an image stream when the image can be
 * stored in MediaStore, and resolves it against a target string before starting it. The target
 * picks the route: an empty target goes to the system chooser, "pkg;activity" tries that exact
 * component, and a bare package or a lenient miss falls back to any matching activity of the
 * package.
 */
package com.ss.common.share;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Sends a text, and an image when there is one, to a share target given as
 * "package;activity" (see {@link ShareDialog#getShareTargets()}).
 */
public class ShareIntentSender {

    /**
     * @param target  "package;activity", or null for any app (through the chooser)
     * @param lenient whether the text may still go out when the exact target is missing: to
     *                another activity of the same package, or through the chooser when there is
     *                no target
     * @return false when nothing could take the share (e.g. the app is not installed)
     */
    public static boolean send(Context context, String target, String text, Bitmap image, boolean lenient) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The image is stored before any target check, so it lands in the shared pictures even
        // when send returns false; if storing fails, the share goes out as plain text.
        Uri imageUri = image == null ? null : saveImage(context, image);
        if (imageUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setType("text/plain");
        }
        // Starting an activity from a context that is not an activity requires NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            if (target == null || target.isEmpty()) {
                if (!lenient) return false;
                Intent chooser = Intent.createChooser(intent, null);
                // The chooser is a separate intent, so it needs its own NEW_TASK flag.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(chooser);
                return true;
            }

            // "com.app;com.app.ShareActivity" gives pkg "com.app" and tries that component first;
            // a plain "com.app" skips straight to the package match below, even when not lenient.
            String[] parts = target.split(";");
            String pkg = parts[0];
            if (parts.length > 1) {
                intent.setComponent(new ComponentName(pkg, parts[1]));
                if (resolves(context, intent)) {
                    context.startActivity(intent);
                    return true;
                }
                if (!lenient) return false;
                // Clearing the component lets setPackage match any activity of that package that
                // accepts the intent.
                intent.setComponent(null);
            }
            intent.setPackage(pkg);
            if (resolves(context, intent)) {
                context.startActivity(intent);
                return true;
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean resolves(Context context, Intent intent) {
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }

    /**
     * The image put in the shared pictures, so the receiving app can read it; null when it
     * cannot be stored.
     */
    private static Uri saveImage(Context context, Bitmap image) {
        try {
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), image,
                    "share_" + System.currentTimeMillis(), null);
            return url == null ? null : Uri.parse(url);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
