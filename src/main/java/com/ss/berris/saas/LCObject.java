/*
 * Keeps put values in a map and increments in a list, and the reads look at the put values before
 * the fetched AVObject. save copies everything into a fresh AVObject of the class name with the
 * current objectId and writes it in the background. On success it stores the server's id and drops
 * the increments. The typed getters return 0, false or null when a value is missing or has another
 * type.
 */
package com.ss.berris.saas;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.SaveCallback;

import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISucceedCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A LeanCloud record. A new one gets its server class with setName, its values with put, and is
 * written by save; one found by a query reads the fetched values.
 */
public class LCObject implements ISObject {

    private String name = "";
    private String objectId;
    /**
     * Insertion-ordered, so save copies values in the order they were put; putting a key again
     * replaces its value.
     */
    private final Map<String, Object> values = new LinkedHashMap<>();
    /**
     * record.increment is called once per entry, so a key listed twice gets two calls.
     */
    private final List<String> increments = new ArrayList<>();
    /** The record as fetched from the server; null for a record made here. */
    private final AVObject fetched;

    public LCObject() {
        fetched = null;
    }

    LCObject(AVObject fetched) {
        this.fetched = fetched;
        this.name = fetched.getClassName();
        this.objectId = fetched.getObjectId();
    }

    /** The server class the record belongs to. */
    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String getObjectId() {
        return objectId;
    }

    @Override
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    @Override
    public void put(String key, Object value) {
        values.put(key, value);
    }

    @Override
    public void increment(String key) {
        increments.add(key);
    }

    /**
     * A value put here wins, then the objectId field, then the fetched record. E.g. put("n", 2) on
     * a fetched record with n = 5 makes getInt("n") return 2.
     */
    private Object get(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        }
        if ("objectId".equals(key)) {
            return objectId;
        }
        return fetched != null ? fetched.get(key) : null;
    }

    @Override
    public String getString(String key) {
        Object value = get(key);
        return value instanceof String ? (String) value : null;
    }

    @Override
    public int getInt(String key) {
        Object value = get(key);
        // Any Number is narrowed with intValue, so a Double 2.9 gives 2.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @Override
    public boolean getBoolean(String key) {
        Object value = get(key);
        // A missing or non-Boolean value reads as false.
        return value instanceof Boolean && (Boolean) value;
    }

    @Override
    public Date getDate(String key) {
        Object value = get(key);
        return value instanceof Date ? (Date) value : null;
    }

    /** Writes the values put (and the increments) to the record on the server. */
    @Override
    public void save(final ISucceedCallback callback) {
        final AVObject record = new AVObject(name);
        // The id set here, from the constructor, setObjectId or an earlier save, decides which
        // server record is written.
        record.setObjectId(objectId);
        for (Map.Entry<String, Object> e : values.entrySet()) {
            record.put(e.getKey(), e.getValue());
        }
        for (String key : increments) {
            record.increment(key);
        }
        record.saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                if (e == null) {
                    objectId = record.getObjectId();
                    // Put values stay after a success, so a later save sends them again; the
                    // increments are cleared so they are not applied twice.
                    increments.clear();
                    if (callback != null) callback.onSucceed(objectId);
                } else {
                    // On failure both values and increments stay, so calling save again sends them
                    // all again.
                    if (callback != null) callback.onFail(e.getMessage());
                }
            }
        });
    }
}
