/* Stand-in for ActiveAndroid's ActiveAndroid entry point: opens the app's SQLite database, named
   and versioned by the manifest meta-data AA_DB_NAME / AA_DB_VERSION (defaults "Application.db" /
   1). Model tables are created on first use of each @Table class. */
package com.activeandroid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

public final class ActiveAndroid {

    static final String TAG = "ActiveAndroid";
    private static final String DEFAULT_DB_NAME = "Application.db";
    private static final int DEFAULT_DB_VERSION = 1;

    private static OpenHelper openHelper;
    private static boolean loggingEnabled;

    private ActiveAndroid() {
    }

    public static void initialize(Context context) {
        initialize(context, false);
    }

    public static synchronized void initialize(Context context, boolean loggingEnabled) {
        ActiveAndroid.loggingEnabled = loggingEnabled;
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String name = DEFAULT_DB_NAME;
        int version = DEFAULT_DB_VERSION;
        Bundle meta = readMetaData(appContext);
        if (meta != null) {
            Object n = meta.get("AA_DB_NAME");
            if (n != null && !n.toString().isEmpty()) name = n.toString();
            Object v = meta.get("AA_DB_VERSION");
            if (v != null) {
                try {
                    version = Integer.parseInt(v.toString().trim());
                } catch (NumberFormatException e) {
                    Log.w(TAG, "Bad AA_DB_VERSION " + v + ", using " + DEFAULT_DB_VERSION);
                }
            }
        }
        if (openHelper != null) {
            if (openHelper.name.equals(name) && openHelper.context == appContext) return;
            openHelper.close();
        }
        openHelper = new OpenHelper(appContext, name, version);
        TableInfo.forgetCreatedTables();
        log("initialized database " + name + " version " + version);
    }

    private static Bundle readMetaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (Exception e) {
            return null;
        }
    }

    /** The open, writable database; initialize must have been called first. */
    public static synchronized SQLiteDatabase getDatabase() {
        if (openHelper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(context) has not been called");
        }
        return openHelper.getWritableDatabase();
    }

    static void log(String message) {
        if (loggingEnabled) Log.v(TAG, message);
    }

    private static final class OpenHelper extends SQLiteOpenHelper {
        final String name;
        final Context context;

        OpenHelper(Context context, String name, int version) {
            super(context, name, null, version);
            this.name = name;
            this.context = context;
        }

        /**
         * This creates no tables when the database is first made, unlike ActiveAndroid, which
         * creates the tables of all the model classes it finds at that point.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Tables are created when their model class is first used.
        }

        /**
         * This runs no migration scripts on a version change, unlike ActiveAndroid, which applies
         * the SQL migration files kept in the app's assets.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Missing tables and columns are added when a model class is first used.
        }
    }
}
