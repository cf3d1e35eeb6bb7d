/* Stand-in for ActiveAndroid's Model: base class of objects stored as rows of their @Table; save()
   inserts or updates the row and returns its id, delete() removes it. */
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public abstract class Model {

    private Long mId;

    public Model() {
    }

    /** Row id, or null while the model has not been saved or loaded. */
    public Long getId() {
        return mId;
    }

    void setRowId(Long id) {
        this.mId = id;
    }

    /** Inserts this model (first save) or updates its row; returns the row id. */
    public Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase();
        ContentValues values = info.toValues(this);
        if (mId != null) {
            int updated = db.update(TableInfo.quote(info.getTableName()), values,
                    TableInfo.ID_COLUMN + " = ?", new String[]{mId.toString()});
            if (updated > 0) return mId;
            // When no row has this id, this stub inserts a new row that keeps the id.
            // ActiveAndroid's save only updates once the id is set.
            values.put(TableInfo.quote(TableInfo.ID_COLUMN), mId);
        }
        mId = db.insertOrThrow(TableInfo.quote(info.getTableName()), TableInfo.ID_COLUMN, values);
        return mId;
    }

    /** Deletes this model's row, if it has one. */
    public void delete() {
        if (mId == null) return;
        TableInfo info = TableInfo.of(getClass());
        ActiveAndroid.getDatabase().delete(TableInfo.quote(info.getTableName()),
                TableInfo.ID_COLUMN + " = ?", new String[]{mId.toString()});
    }
}
