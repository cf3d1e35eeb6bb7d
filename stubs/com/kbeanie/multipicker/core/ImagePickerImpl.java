/*
 * Stand-in for MultiPicker's core.ImagePickerImpl: starts the system image chooser
 * (ACTION_GET_CONTENT, image/*) for result, and on submit copies each returned image into the app's
 * cache directory and hands the copies to the ImagePickerCallback as ChosenImages.
 */
package com.kbeanie.multipicker.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePickerImpl {
    private static final String CACHE_DIR = "multipicker";

    protected final Activity activity;
    private final int requestCode;
    private ImagePickerCallback callback;
    private boolean generateMetadata = true;
    private boolean generateThumbnails = true;

    protected ImagePickerImpl(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void setImagePickerCallback(ImagePickerCallback callback) {
        this.callback = callback;
    }

    /** Kept for the callers; this picker reports no metadata either way. */
    public void shouldGenerateMetadata(boolean generateMetadata) {
        this.generateMetadata = generateMetadata;
    }

    /** Kept for the callers; this picker makes no thumbnails either way. */
    public void shouldGenerateThumbnails(boolean generateThumbnails) {
        this.generateThumbnails = generateThumbnails;
    }

    /** The intent that opens the system chooser for one local image. */
    public Intent getPickLocalImageIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        return intent;
    }

    /** Starts the chooser; the activity must pass the result (same request code) to submit. */
    public void pickImage() {
        try {
            activity.startActivityForResult(getPickLocalImageIntent(), requestCode);
        } catch (ActivityNotFoundException e) {
            fail("No app can pick an image");
        }
    }

    /** Resolves the chooser's result and reports the images (or an error) to the callback. */
    public void submit(Intent data) {
        if (data == null) {
            fail("No image was picked");
            return;
        }
        List<Uri> uris = new ArrayList<>();
        if (data.getData() != null) {
            uris.add(data.getData());
        } else {
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) {
                    Uri uri = clip.getItemAt(i).getUri();
                    if (uri != null) uris.add(uri);
                }
            }
        }
        if (uris.isEmpty()) {
            fail("No image was picked");
            return;
        }
        // The copying runs on the calling thread, normally the main thread inside
        // onActivityResult, whereas MultiPicker processes on a worker thread and posts the
        // callback back. Large images block the caller here.
        List<ChosenImage> images = new ArrayList<>();
        try {
            for (Uri uri : uris) images.add(resolve(uri));
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            fail("Could not read the picked image: " + e.getMessage());
            return;
        }
        if (callback != null) callback.onImagesChosen(images);
    }

    private void fail(String message) {
        if (callback != null) callback.onError(message);
    }

    private ChosenImage resolve(Uri uri) throws IOException {
        ContentResolver resolver = activity.getContentResolver();
        String mime = resolver.getType(uri);
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            File file = new File(uri.getPath());
            if (!file.canRead()) throw new IOException("cannot read " + file);
            return new ChosenImage(file.getAbsolutePath());
        }
        File dir = new File(activity.getCacheDir(), CACHE_DIR);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        File out = new File(dir, System.currentTimeMillis() + "_" + fileName(resolver, uri, mime));
        InputStream in = resolver.openInputStream(uri);
        if (in == null) throw new IOException("no content for " + uri);
        try (InputStream input = in; OutputStream output = new FileOutputStream(out)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) output.write(buffer, 0, n);
        }
        return new ChosenImage(out.getAbsolutePath());
    }

    private static String fileName(ContentResolver resolver, Uri uri, String mime) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor c = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (c != null && c.moveToFirst() && !c.isNull(0)) name = c.getString(0);
            } catch (RuntimeException ignored) {
                // Providers without a display name still get a generated one below.
            }
        }
        if (name == null) name = uri.getLastPathSegment();
        if (name == null || name.isEmpty()) name = "image";
        name = name.replaceAll("[^A-Za-z0-9._-]", "_");
        if (name.indexOf('.') < 0) {
            String ext = mime == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            name = name + "." + (ext == null ? "jpg" : ext);
        }
        return name;
    }
}
