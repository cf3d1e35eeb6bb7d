/*
 * The entry point that hides the storage backend: callers get ISQuery and ISObject from here and
 * never touch LCQuery or LCObject directly. getObject names the new record's server class before
 * handing it out.
 */
package indi.shinado.piping.saas;

import android.content.Context;

import com.ss.berris.saas.LCObject;
import com.ss.berris.saas.LCQuery;

/**
 * Makes the records and queries of the app's cloud storage (LeanCloud, set up by the Application).
 */
public final class SaasFactory {

    /** The server class of the launcher themes. */
    private static final String THEMES = "Theme2";

    private SaasFactory() {
    }

    public static ISQuery getQuery(Context context, String className) {
        return new LCQuery(className);
    }

    public static ISObject getObject(Context context, String className) {
        LCObject object = new LCObject();
        object.setName(className);
        return object;
    }

    /** A query on the themes of the store. */
    public static ISQuery getThemes(Context context) {
        // The same as getQuery, with the theme class name "Theme2".
        return getQuery(context, THEMES);
    }
}
