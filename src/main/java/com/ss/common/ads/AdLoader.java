/*
 * Contract for initializing a loader and loading a placement with a callback.
 */
package com.ss.common.ads;

import android.content.Context;

public interface AdLoader {
    void init(Context context);

    boolean isLoaded();

    void loadWithCallback(Context context, String placement, LoadCallback callback);
}
