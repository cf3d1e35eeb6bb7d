/*
 * Runs a one-time data migration. migrateIfNeeded checks the "update:148" flag in the private
 * "update" preferences. Only on the first run does it set the flag and delete every stored Theme
 * row through ActiveAndroid.
 */
package com.ss.berris.home2;

import android.content.Context;
import android.content.SharedPreferences;

import com.activeandroid.query.Delete;
import com.ss.berris.impl.BerrisPreferences;
import com.ss.berris.themes.Theme;

public final class UpdateMigration {
    private final SharedPreferences updatePrefs;
    private final BerrisPreferences preferences;


    public final void prepare() {
    }

    public final void migrateIfNeeded() {
        String support = "update:148";
        if (!this.updatePrefs.getBoolean(support, false)) {
            // The flag is written before the delete, so even if the delete throws, later calls see
            // the flag and skip the delete.
            this.updatePrefs.edit().putBoolean(support, true).apply();
            (new Delete()).from(Theme.class).execute();
        }
    }

    public UpdateMigration(Context context) {
        super();
        this.preferences = new BerrisPreferences(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences("update", 0);
        this.updatePrefs = sharedPreferences;

    }
}
