/*
 * ExecutionStatistics counts pipe runs in a private SharedPreferences file through one
 * process-wide instance. Each run bumps three entries in one edit: a per-item counter keyed by
 * pipe id and executable, the total of launches, and a set of the distinct pipe ids. The getters
 * read these entries back with zero as the default.
 */
package com.ss.aris.open.pipes;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.aris.open.pipes.entity.Pipe;

import java.util.HashSet;
import java.util.Set;

/**
 * Counts the pipes run from the console: per item (pipe id and executable), in total (launches)
 * and the number of different pipes used (categories). Kept in preferences.
 */
public class ExecutionStatistics {

    private static final String PREFS = "execution_statistics";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_IDS = "ids";
    private static final String PREFIX_COUNT = "count:";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ExecutionStatistics instance;

    private final SharedPreferences prefs;

    private ExecutionStatistics(Context context) {
        // The application context is kept instead of the caller's, so an Activity is not held on
        // to.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized ExecutionStatistics getInstance(Context context) {
        if (instance == null) {
            instance = new ExecutionStatistics(context);
        }
        return instance;
    }

    /**
     * For example, id 3 with executable "com.x" gives "count:3:com.x", and a null executable gives
     * "count:3:".
     */
    private static String key(int id, String executable) {
        return PREFIX_COUNT + id + ":" + (executable == null ? "" : executable);
    }

    /**
     * Counts one run of the item.
     */
    public synchronized void onExecuted(Pipe pipe) {
        if (pipe == null) return;
        String key = key(pipe.getId(), pipe.getExecutable());
        // The stored set is copied before it is changed, because SharedPreferences does not allow
        // editing the set that getStringSet returns.
        Set<String> ids = new HashSet<>(prefs.getStringSet(KEY_IDS, new HashSet<String>()));
        ids.add(String.valueOf(pipe.getId()));
        // apply writes asynchronously. The method is synchronized so that two runs in this process
        // cannot read the same old counts and lose an increment.
        prefs.edit()
                .putInt(key, prefs.getInt(key, 0) + 1)
                .putInt(KEY_LAUNCHES, prefs.getInt(KEY_LAUNCHES, 0) + 1)
                .putStringSet(KEY_IDS, ids)
                .apply();
    }

    /**
     * How often the item (same id and executable) was run.
     */
    public int getCount(Pipe pipe) {
        if (pipe == null) return 0;
        return getCount(pipe.getId(), pipe.getExecutable());
    }

    public int getCount(int id, String executable) {
        return prefs.getInt(key(id, executable), 0);
    }

    /**
     * How many times anything was run.
     */
    public int launches() {
        return prefs.getInt(KEY_LAUNCHES, 0);
    }

    /**
     * How many different pipes were run.
     */
    public int category() {
        // The size of the distinct-id set, so repeated runs of one pipe count once.
        return prefs.getStringSet(KEY_IDS, new HashSet<String>()).size();
    }
}
