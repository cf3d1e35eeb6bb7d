/*
 * Gives fragments a lazily filled cache of child views keyed by resource id, a debug logger tagged
 * with the concrete class name, and a flag recording that the fragment's view hierarchy was
 * destroyed. getCachedView fills the cache from whatever root view the fragment currently has, and
 * onDestroyView sets the flag and empties the cache so that later lookups search the new hierarchy
 * instead of returning views from the old one.
 */
package com.ss.common.launcher;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ss.common.Logger;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;

public abstract class BaseFragment extends Fragment {

    /**
     * Created on the first getCachedView call and emptied by clearViewCache; maps an id to the
     * view found for it.
     */
    private HashMap viewCache;

    /**
     * On a miss the current root view is searched and the result is stored; if the fragment has no
     * view yet, null is returned and nothing is cached, so a later call searches again.
     */
    public View getCachedView(int viewIdRes) {
        View view = null;
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        view = (View) viewCache.get(viewIdRes);
        if (view == null) {
            View fragView = this.getView();
            if (fragView == null) {
                view = null;
            } else {
                view = fragView.findViewById(viewIdRes);
                viewCache.put(viewIdRes, view);
            }
        }
        return view;
    }

    protected final void logDebug(String msg) {
        Intrinsics.checkParameterIsNotNull(msg, "msg");
        Logger.d(this.getClass().getSimpleName(), msg);
    }

    public boolean needsRefresh() {
        return false;
    }

    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    @Override
    public Context getContext() {
        Context context = super.getContext();
        if (context == null) {
            // A missing context throws NullPointerException here, so callers of this override
            // never receive null.
            Intrinsics.throwNpe();
        }

        return context;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This class never sets the flag back to false.
        this.viewDestroyed = true;
        this.clearViewCache();
    }

    protected final boolean isViewDestroyed() {
        return this.viewDestroyed;
    }

    private boolean viewDestroyed;
}
