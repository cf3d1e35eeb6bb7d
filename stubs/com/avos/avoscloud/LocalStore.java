/* The records the LeanCloud stand-in keeps for this process, by server class and objectId. No
 * LeanCloud server is reachable here, so AVObject saves and AVQuery finds work on these records
 * instead; the store starts empty every time the process starts. */
package com.avos.avoscloud;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class LocalStore {

    /** One record of a server class: its id, its own dates and its values. */
    static final class Record {
        final String className;
        final String objectId;
        final Date createdAt;
        Date updatedAt;
        final Map<String, Object> values = new LinkedHashMap<>();

        Record(String className, String objectId, Date createdAt) {
            this.className = className;
            this.objectId = objectId;
            this.createdAt = createdAt;
            this.updatedAt = createdAt;
        }

        /** The value under key, the record's id and dates included. */
        Object get(String key) {
            if ("objectId".equals(key)) return objectId;
            if ("createdAt".equals(key)) return createdAt;
            if ("updatedAt".equals(key)) return updatedAt;
            return values.get(key);
        }

        AVObject toObject() {
            return new AVObject(className, objectId, createdAt, updatedAt, values);
        }
    }

    private static final Map<String, Map<String, Record>> classes = new HashMap<>();
    private static long lastStamp;

    private LocalStore() {
    }

    /**
     * Writes a save: a new record when objectId is null, else the values go onto the existing
     * record (null when there is none). Counters add to the stored number.
     */
    static synchronized Record save(String className, String objectId, Map<String, Object> values,
                                    Map<String, Long> increments) {
        Map<String, Record> records = classes.get(className);
        if (records == null) {
            records = new LinkedHashMap<>();
            classes.put(className, records);
        }
        Date now = stamp();
        Record record;
        if (objectId == null) {
            record = new Record(className, newId(), now);
            records.put(record.objectId, record);
        } else {
            record = records.get(objectId);
            if (record == null) return null;
            record.updatedAt = now;
        }
        for (Map.Entry<String, Object> e : values.entrySet()) {
            if (!increments.containsKey(e.getKey())) {
                record.values.put(e.getKey(), e.getValue());
            }
        }
        for (Map.Entry<String, Long> e : increments.entrySet()) {
            Object old = record.values.get(e.getKey());
            long current = old instanceof Number ? ((Number) old).longValue() : 0L;
            record.values.put(e.getKey(), current + e.getValue());
        }
        return record;
    }

    static synchronized Record get(String className, String objectId) {
        Map<String, Record> records = classes.get(className);
        return records == null || objectId == null ? null : records.get(objectId);
    }

    /** Copies of the records of the class the query matches, unordered. */
    static synchronized List<AVObject> find(String className, AVQuery<?> query) {
        List<AVObject> found = new ArrayList<>();
        Map<String, Record> records = classes.get(className);
        if (records == null) return found;
        for (Record r : records.values()) {
            if (query.matches(r)) {
                found.add(r.toObject());
            }
        }
        return found;
    }

    /** Record dates strictly increase, so paging on updatedAt never skips a record. */
    private static Date stamp() {
        long now = Math.max(System.currentTimeMillis(), lastStamp + 1);
        lastStamp = now;
        return new Date(now);
    }

    /** A 24-digit hex id, as LeanCloud's. */
    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 24);
    }
}
