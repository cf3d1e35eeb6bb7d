/* Stand-in for LeanCloud's AVQuery: a query on a server class built from conditions, order and a
 * limit. No LeanCloud server is reachable here, so findInBackground looks through the records
 * kept in this process (see AVObject): every condition must hold (equal, greater, less; on values,
 * objectId, createdAt or updatedAt), an or-query needs one of its queries to match and an
 * and-query all of them; the found objects are ordered, cut to the limit (100 unless set, as on
 * LeanCloud) and delivered on the main looper, as the real SDK delivers its callbacks. */
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class AVQuery<T extends AVObject> {

    private static final int EQUAL = 0, GREATER = 1, LESS = 2;
    private static final int DEFAULT_LIMIT = 100;

    private static final class Condition {
        final String key;
        final int op;
        final Object value;

        Condition(String key, int op, Object value) {
            this.key = key;
            this.op = op;
            this.value = value;
        }

        @Override
        public String toString() {
            return key + (op == EQUAL ? " = " : op == GREATER ? " > " : " < ") + value;
        }
    }

    private final String className;
    private final List<Condition> conditions = new ArrayList<>();
    private List<AVQuery<T>> anyOf;
    private List<AVQuery<T>> allOf;
    private String descendingKey;
    private int limit = -1;

    public AVQuery(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public AVQuery<T> whereEqualTo(String key, Object value) {
        conditions.add(new Condition(key, EQUAL, value));
        return this;
    }

    public AVQuery<T> whereGreaterThan(String key, Object value) {
        conditions.add(new Condition(key, GREATER, value));
        return this;
    }

    public AVQuery<T> whereLessThan(String key, Object value) {
        conditions.add(new Condition(key, LESS, value));
        return this;
    }

    public AVQuery<T> orderByDescending(String key) {
        descendingKey = key;
        return this;
    }

    /**
     * Any non-negative limit is applied as given, while the LeanCloud server caps a query's limit
     * at 1000.
     */
    public AVQuery<T> limit(int limit) {
        this.limit = limit;
        return this;
    }

    /** A query matching what any of the queries (all on one class) matches. */
    public static <T extends AVObject> AVQuery<T> or(List<AVQuery<T>> queries) {
        AVQuery<T> combined = combine(queries);
        combined.anyOf = new ArrayList<>(queries);
        return combined;
    }

    /** A query matching what all of the queries (all on one class) match. */
    public static <T extends AVObject> AVQuery<T> and(List<AVQuery<T>> queries) {
        AVQuery<T> combined = combine(queries);
        combined.allOf = new ArrayList<>(queries);
        return combined;
    }

    private static <T extends AVObject> AVQuery<T> combine(List<AVQuery<T>> queries) {
        if (queries == null || queries.isEmpty()) {
            throw new IllegalArgumentException("queries must not be empty");
        }
        String name = queries.get(0).className;
        for (AVQuery<T> q : queries) {
            if (!q.className.equals(name)) {
                throw new IllegalArgumentException("all queries must be on the same class");
            }
        }
        return new AVQuery<>(name);
    }

    /** Whether the stored record meets the conditions (and the or/and queries). */
    boolean matches(LocalStore.Record record) {
        for (Condition c : conditions) {
            if (!holds(c, record.get(c.key))) return false;
        }
        if (anyOf != null) {
            boolean any = false;
            for (AVQuery<T> q : anyOf) {
                if (q.matches(record)) {
                    any = true;
                    break;
                }
            }
            if (!any) return false;
        }
        if (allOf != null) {
            for (AVQuery<T> q : allOf) {
                if (!q.matches(record)) return false;
            }
        }
        return true;
    }

    private static boolean holds(Condition c, Object actual) {
        if (c.op == EQUAL) {
            if (actual == null || c.value == null) return actual == c.value;
            if (actual instanceof Number && c.value instanceof Number) {
                return compare(actual, c.value) == 0;
            }
            return actual.equals(c.value);
        }
        if (actual == null || c.value == null) return false;
        Integer order = comparable(actual, c.value) ? compare(actual, c.value) : null;
        if (order == null) return false;
        return c.op == GREATER ? order > 0 : order < 0;
    }

    private static boolean comparable(Object a, Object b) {
        return (a instanceof Number && b instanceof Number) || (a instanceof Date && b instanceof Date)
                || (a instanceof String && b instanceof String);
    }

    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return ((String) a).compareTo((String) b);
    }

    /**
     * The records are searched on the calling thread before this returns, where the real SDK
     * queries the server on a background thread. Only the callback is posted to the main looper,
     * and it never gets an error.
     */
    @SuppressWarnings("unchecked")
    public void findInBackground(final FindCallback<T> callback) {
        List<AVObject> found = LocalStore.find(className, this);
        if (descendingKey != null) {
            final String key = descendingKey;
            Collections.sort(found, new Comparator<AVObject>() {
                @Override
                public int compare(AVObject x, AVObject y) {
                    Object a = x.get(key), b = y.get(key);
                    if (a == null || b == null) return a == null ? (b == null ? 0 : 1) : -1;
                    return comparable(a, b) ? AVQuery.compare(b, a) : 0;
                }
            });
        }
        int max = limit >= 0 ? limit : DEFAULT_LIMIT;
        final List<T> result = new ArrayList<>();
        for (AVObject o : found) {
            if (result.size() >= max) break;
            result.add((T) o);
        }
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.done(result, null);
            }
        });
    }

    @Override
    public String toString() {
        return "AVQuery{" + className + " where " + conditions + (anyOf != null ? " or " + anyOf : "")
                + (allOf != null ? " and " + allOf : "") + " order " + descendingKey + " desc limit " + limit + "}";
    }
}
