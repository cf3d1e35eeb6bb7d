/* Stand-in for dynamic-load-apk's DLIntent: an Intent naming the plugin package and the plugin activity class to run. */
package com.ryg.dynamicload.internal;

import android.content.Intent;

public class DLIntent extends Intent {

    private final String mPluginPackage;
    private final String mPluginClass;

    public DLIntent(String pluginPackage, String pluginClass) {
        super();
        mPluginPackage = pluginPackage;
        mPluginClass = pluginClass;
    }

    public String getPluginPackage() {
        return mPluginPackage;
    }

    public String getPluginClass() {
        return mPluginClass;
    }
}
