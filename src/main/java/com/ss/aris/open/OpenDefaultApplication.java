/*
 * Runs the base AppContext setup when the application starts, then initializes ActiveAndroid and
 * the Universal Image Loader singleton with its default configuration.
 */
package com.ss.aris.open;

import com.activeandroid.ActiveAndroid;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.ss.common.AppContext;

public class OpenDefaultApplication extends AppContext {
    @Override
    public void onCreate() {
        super.onCreate();

        ActiveAndroid.initialize(this, true);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);
    }
}
