package com.ss.berris.themes;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.common.Logger;

import app.common.AppConfig;

import indi.shinado.piping.saas.SaasFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the APK of a store theme (its url) to the theme's local path, one download at a time,
 * off the main thread. The callback hears of the progress, the end and a failure on the main
 * thread; a cancelled download is dropped without a word. A finished download is counted on the
 * theme's server record when the remote config asks for it.
 */
public class ThemeDownloader {

    /** The progress (0-100) and the end of a download. */
    public interface DownloadCallback {
        void onDownloadProgress(int progress);

        void onDownloadComplete();

        void onDownloadFailed();
    }

    private static final String TAG = "ThemeDownloader";
    private static final int TIMEOUT_MS = 30000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private Thread worker;

    public ThemeDownloader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public boolean isDownloading() {
        return worker != null && worker.isAlive();
    }

    public void startDownload(final Theme theme, final DownloadCallback callback) {
        if (isDownloading()) {
            return;
        }
        cancelled = false;
        final String url = theme.getUrl();
        final File target = new File(theme.getLocalPath());
        final int serverId = theme.getServerId();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = download(url, target, callback);
                if (cancelled) {
                    return;
                }
                if (ok) {
                    countDownload(serverId);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) return;
                        if (ok) callback.onDownloadComplete();
                        else callback.onDownloadFailed();
                    }
                });
            }
        }, "theme-download");
        worker.start();
    }

    /** Stops a running download; its partial file is removed. */
    public void cancel() {
        cancelled = true;
    }

    private boolean download(String url, File target, final DownloadCallback callback) {
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            Logger.d(TAG, "cannot create " + parent);
            return false;
        }
        File partial = new File(target.getPath() + ".part");
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setInstanceFollowRedirects(true);
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                Logger.d(TAG, "download of " + url + " answered " + code);
                return false;
            }
            long total = connection.getContentLengthLong();
            long done = 0;
            int lastProgress = -1;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[16 * 1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (cancelled) {
                        break;
                    }
                    out.write(buffer, 0, read);
                    done += read;
                    if (total > 0) {
                        final int progress = (int) (done * 100 / total);
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!cancelled) callback.onDownloadProgress(progress);
                                }
                            });
                        }
                    }
                }
            }
            if (cancelled || (total > 0 && done != total)) {
                partial.delete();
                return false;
            }
            if (target.exists() && !target.delete()) {
                partial.delete();
                return false;
            }
            return partial.renameTo(target);
        } catch (IOException | RuntimeException e) {
            Logger.d(TAG, "download of " + url + " failed: " + e);
            partial.delete();
            return false;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private void countDownload(final int serverId) {
        if (serverId == 0 || !new AppConfig().getBoolean(AppConfig.getIncrementDownloads())) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                SaasFactory.getThemes(context).equalTo("cId", serverId)
                        .find(new DownloadCountFoundCallback(context, "Theme2"));
            }
        });
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }
}
