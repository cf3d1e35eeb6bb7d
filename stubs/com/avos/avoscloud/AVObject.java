/* Stand-in for LeanCloud's AVObject: a record of a server class (its "table"), read and written by
 * key. No LeanCloud server is reachable here, so the records are kept in this process (LocalStore,
 * empty when the process starts): saveInBackground creates the record (a new objectId and dates)
 * or writes the values put onto the record with the objectId set (OBJECT_NOT_FOUND when there is
 * none), increment adds to the stored number, and fetchInBackground reads the stored values back.
 * Callbacks are delivered on the main looper, as the real SDK delivers them. */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AVObject {

    private final String className;
    private final Map<String, Object> values = new HashMap<>();
    /** Counters to add to the stored numbers by the next save. */
    private final Map<String, Long> increments = new LinkedHashMap<>();
    private String objectId;
    private Date createdAt;
    private Date updatedAt;

    public AVObject(String className) {
        this.className = className;
    }

    /** A copy of a stored record. */
    AVObject(String className, String objectId, Date createdAt, Date updatedAt, Map<String, Object> values) {
        this.className = className;
        this.objectId = objectId;
        this.createdAt = createdAt;
        this.updatedAt = updatedAt;
        this.values.putAll(values);
    }

    public String getClassName() {
        return className;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void put(String key, Object value) {
        values.put(key, value);
        increments.remove(key);
    }

    public Object get(String key) {
        if ("objectId".equals(key)) return objectId;
        if ("createdAt".equals(key)) return createdAt;
        if ("updatedAt".equals(key)) return updatedAt;
        return values.get(key);
    }

    /** Adds 1 to the number under key (0 when unset); the save adds it to the stored number. */
    public void increment(String key) {
        Object value = values.get(key);
        long current = value instanceof Number ? ((Number) value).longValue() : 0L;
        values.put(key, current + 1);
        Long pending = increments.get(key);
        increments.put(key, pending == null ? 1L : pending + 1);
    }

    public String getString(String key) {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    public int getInt(String key) {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        return value instanceof Boolean && (Boolean) value;
    }

    public Date getDate(String key) {
        Object value = get(key);
        return value instanceof Date ? (Date) value : null;
    }

    /**
     * The record is written on the calling thread, so objectId and the dates are set as soon as
     * this returns. The real SDK saves on a background thread and fills them in only when the save
     * completes; only the callback is posted here.
     */
    public void saveInBackground(final SaveCallback callback) {
        AVException error = null;
        LocalStore.Record record = LocalStore.save(className, objectId, values, increments);
        if (record == null) {
            error = new AVException(AVException.OBJECT_NOT_FOUND,
                    "Could not find object " + className + "/" + objectId + " to update");
        } else {
            synchronized (LocalStore.class) {
                readFrom(record);
            }
            increments.clear();
        }
        deliver(callback, error);
    }

    /** Reads the stored values of the record with this objectId back into the object. */
    public void fetchInBackground(final GetCallback<AVObject> callback) {
        // The stored values replace this object's values on the calling thread, before the method
        // returns, not when a background fetch finishes as in the real SDK.
        LocalStore.Record record = LocalStore.get(className, objectId);
        final AVException error;
        if (record == null) {
            error = new AVException(AVException.OBJECT_NOT_FOUND, "Could not find object " + className + "/" + objectId);
        } else {
            synchronized (LocalStore.class) {
                values.clear();
                increments.clear();
                readFrom(record);
            }
            error = null;
        }
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(error == null ? AVObject.this : null, error);
            }
        });
    }

    private void readFrom(LocalStore.Record record) {
        objectId = record.objectId;
        createdAt = record.createdAt;
        updatedAt = record.updatedAt;
        values.putAll(record.values);
    }

    private static void deliver(final SaveCallback callback, final AVException error) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(error);
            }
        });
    }
}
