/* Stand-in for Firebase Remote Config's FirebaseRemoteConfig (the old API with activateFetched()):
 * there is no config server, so the only values are the in-app defaults. setDefaults(int) reads
 * the app's XML defaults resource (<defaultsMap><entry><key/><value/></entry></defaultsMap>);
 * fetch() completes successfully with those values and activateFetched() makes them active.
 * Lookups read the active values, then the defaults, then the library's static defaults
 * ("", 0, false). The server answers, over the defaults, only the values a test gives it
 * (TestServer). */
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> fetched;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig() {
    }

    /** The config server, which is not here: it holds only the values a test puts in it (for tests). */
    public static final class TestServer {
        private static final Map<String, String> values = new HashMap<>();

        public static synchronized void put(String key, String value) {
            values.put(key, value);
        }

        public static synchronized void clear() {
            values.clear();
        }

        static synchronized Map<String, String> snapshot() {
            return new HashMap<>(values);
        }
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        // The settings are only stored, and nothing here reads them, whereas the real SDK applies
        // them to how it fetches.
        this.settings = settings;
    }

    /** Replaces the defaults with the entries of the given XML resource of the application. */
    public void setDefaults(int resourceId) {
        Map<String, String> parsed = parseDefaults(applicationContext(), resourceId);
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
    }

    /**
     * Completes successfully: the "server" answers with the in-app defaults and the values a test
     * gave it, which become the fetched config. cacheExpirationSeconds does not matter, since nothing is ever stale.
     */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        synchronized (this) {
            // Firebase fetches only the server's values, unlike this copy of the defaults. After
            // activation, a later setDefaults therefore does not change keys already copied into
            // the active set.
            fetched = new HashMap<>(defaults);
            fetched.putAll(TestServer.snapshot());
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Makes the last fetched config active; false if there was none not yet activated. */
    public synchronized boolean activateFetched() {
        if (fetched == null) {
            return false;
        }
        active.clear();
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public String getString(String key) {
        String value = lookup(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        String value = lookup(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public boolean getBoolean(String key) {
        String value = lookup(key);
        if (value == null) {
            return false;
        }
        switch (value.trim().toLowerCase(Locale.ROOT)) {
            case "1":
            case "true":
            case "t":
            case "yes":
            case "y":
            case "on":
                return true;
            default:
                return false;
        }
    }

    private synchronized String lookup(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.get(key);
    }

    private static Map<String, String> parseDefaults(Context context, int resourceId) {
        Map<String, String> values = new HashMap<>();
        if (context == null) {
            Log.e(TAG, "No application context: defaults resource " + resourceId + " not read");
            return values;
        }
        XmlResourceParser parser = null;
        try {
            parser = context.getResources().getXml(resourceId);
            String tag = null;
            StringBuilder key = null;
            StringBuilder value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                    if ("key".equals(tag)) {
                        key = new StringBuilder();
                    } else if ("value".equals(tag)) {
                        value = new StringBuilder();
                    }
                } else if (event == XmlPullParser.TEXT) {
                    if ("key".equals(tag) && key != null) {
                        key.append(parser.getText());
                    } else if ("value".equals(tag) && value != null) {
                        value.append(parser.getText());
                    }
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null && value != null) {
                            values.put(key.toString(), value.toString());
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                }
            }
        } catch (Exception e) {
            // Like the real SDK, a bad or missing defaults file is logged, not thrown.
            Log.e(TAG, "Encountered an error while parsing the defaults XML file", e);
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
        return values;
    }

    /** The process's Application: the real SDK has it from its FirebaseApp. */
    private static Context applicationContext() {
        // On failure this gives null, and setDefaults then logs and empties the defaults. The real
        // SDK, holding its app's context, never meets this case.
        try {
            Object app = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return (Context) app;
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
