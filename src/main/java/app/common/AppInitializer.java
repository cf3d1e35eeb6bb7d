/*
 * Runs app-wide setup from a Context: the ad manager, AVOSCloud with debug logging,
 * FileDownloader, and Analytics routed through AnalyticsTracker, then a remote config fetch.
 */
package app.common;

import android.content.Context;

import com.avos.avoscloud.AVOSCloud;
import com.liulishuo.filedownloader.FileDownloader;
import com.ss.berris.analytics.Analytics;

/**
 * AppInitializer is responsible for configuring the app.
 */
public class AppInitializer {

    /**
     * Application wide initialization code
     */
    public static void initialize(Context context) {
        galvinex.com.news.ads.AdManager.instance.init(context);
        AVOSCloud.initialize(context, "YOUR_APP_ID", "YOUR_APP_KEY");
        AVOSCloud.setDebugLogEnabled(true);
        FileDownloader.setup(context);
        Analytics.setTracker(new AnalyticsTracker());
        // A failing config fetch is printed and swallowed, so the rest of startup is not affected.
        try {
            new AppConfig().fetchConfig();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
