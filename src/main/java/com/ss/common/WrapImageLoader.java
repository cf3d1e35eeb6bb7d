/*
 * A lazily created singleton that sends every image request to ImageLoader.getInstance(), with one
 * shared option set that caches in memory and on disk. displayImage binds a uri to an ImageView,
 * optionally with a placeholder. loadImage fetches a bitmap with no view and folds the library's
 * three listener outcomes into the two-method callback. ImageLoader has to be initialized before
 * any of these calls.
 */
package com.ss.common;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The one image loader of the app, over Universal Image Loader (configured by the Application).
 * Uris are UIL's: http(s)://, file://, drawable://<res id>, assets://, content://.
 */
public class WrapImageLoader {

    /** Told once whether the image of a loadImage call could be had. */
    public interface OnImageLoadCallback {
        void onImageLoaded(Bitmap bitmap);

        void onFailed();
    }

    private static WrapImageLoader instance;

    /**
     * synchronized, so concurrent first calls still share one instance.
     */
    public static synchronized WrapImageLoader getInstance() {
        if (instance == null) {
            instance = new WrapImageLoader();
        }
        return instance;
    }

    /**
     * Built once and shared by all calls. Calls that need extra options start from cloneFrom, so
     * this set stays unchanged.
     */
    private final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    private WrapImageLoader() {
    }

    public void displayImage(String uri, ImageView imageView) {
        ImageLoader.getInstance().displayImage(uri, imageView, defaultOptions);
    }

    /** Shows placeholderRes while loading and when the image can't be had. */
    public void displayImage(String uri, int placeholderRes, ImageView imageView) {
        // A new option set per call, where cloneFrom keeps both caching flags. The one resource id
        // serves all three states: loading, empty uri and failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(defaultOptions)
                .showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes)
                .showImageOnFail(placeholderRes)
                .build();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    /** Loads the image into memory; the callback gets it, or onFailed for a failed or cancelled load. */
    public void loadImage(String uri, final OnImageLoadCallback callback) {
        ImageLoader.getInstance().loadImage(uri, defaultOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Without a callback the image is still loaded and cached, just not reported.
                if (callback == null) return;
                // A completed load with no bitmap counts as a failure, so the callback always gets
                // exactly one of its two methods.
                if (loadedImage != null) {
                    callback.onImageLoaded(loadedImage);
                } else {
                    callback.onFailed();
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (callback != null) callback.onFailed();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load also reaches onFailed, so callers never handle a third outcome.
                if (callback != null) callback.onFailed();
            }
        });
    }
}
