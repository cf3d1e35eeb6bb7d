/*
 * Records conditions, order and limit as plain fields and builds the AVQuery only when find runs,
 * so calls before that can come in any order. or and and return a new LCQuery whose subqueries are
 * built recursively and joined with AVQuery.or or AVQuery.and. Conditions, order and limit set on
 * that combined query are then applied on top. Results reach the callback wrapped as LCObject.
 */
package com.ss.berris.saas;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A LeanCloud query. Its server class is given by the constructor or setName; or/and combine
 * LCQuery objects on one class.
 */
public class LCQuery implements ISQuery {

    /**
     * build maps GREATER and LESS to their where methods and any other op to equality.
     */
    private static final int EQUAL = 0, GREATER = 1, LESS = 2;

    private static final class Condition {
        final int op;
        final String key;
        final Object value;

        Condition(int op, String key, Object value) {
            this.op = op;
            this.key = key;
            this.value = value;
        }
    }

    private String name = "";
    private final List<Condition> conditions = new ArrayList<>();
    private String descendingKey;
    /**
     * -1 means no limit is set; build passes any value of 0 or more, so limit(0) is sent as 0.
     */
    private int limit = -1;
    /**
     * Set only on queries made by or and and, at most one each; build checks anyOf first.
     */
    private List<LCQuery> anyOf;
    private List<LCQuery> allOf;

    public LCQuery() {
    }

    public LCQuery(String name) {
        this.name = name;
    }

    /** The server class to query. */
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public ISQuery equalTo(String key, Object value) {
        conditions.add(new Condition(EQUAL, key, value));
        return this;
    }

    @Override
    public ISQuery greaterThan(String key, Date value) {
        conditions.add(new Condition(GREATER, key, value));
        return this;
    }

    @Override
    public ISQuery lessThan(String key, Date value) {
        conditions.add(new Condition(LESS, key, value));
        return this;
    }

    @Override
    public ISQuery orderByDescending(String key) {
        descendingKey = key;
        return this;
    }

    @Override
    public ISQuery limit(int limit) {
        this.limit = limit;
        return this;
    }

    @Override
    public ISQuery or(ISQuery... queries) {
        // The receiver lends only its class name; its own conditions, order and limit are not
        // carried into the result. E.g. new LCQuery("Note").or(a, b) gives a Note query matching a
        // or b.
        LCQuery combined = combined(queries);
        combined.anyOf = toList(queries);
        return combined;
    }

    @Override
    public ISQuery and(ISQuery... queries) {
        LCQuery combined = combined(queries);
        combined.allOf = toList(queries);
        return combined;
    }

    private LCQuery combined(ISQuery[] queries) {
        if (queries.length == 0) {
            // An or or and call with no queries throws instead of building an empty combination.
            throw new IllegalArgumentException("no queries to combine");
        }
        String className = name;
        if (className == null || className.isEmpty()) {
            // When the receiver has no class, the first subquery's class is used; every argument
            // has to be an LCQuery, or the cast throws ClassCastException.
            className = ((LCQuery) queries[0]).name;
        }
        return new LCQuery(className);
    }

    private static List<LCQuery> toList(ISQuery[] queries) {
        List<LCQuery> list = new ArrayList<>();
        for (ISQuery q : queries) {
            list.add((LCQuery) q);
        }
        return list;
    }

    private AVQuery<AVObject> build() {
        AVQuery<AVObject> query;
        if (anyOf != null) {
            query = AVQuery.or(buildAll(anyOf));
        } else if (allOf != null) {
            query = AVQuery.and(buildAll(allOf));
        } else {
            query = new AVQuery<>(name);
        }
        // Applied after the or/and join, so these conditions narrow the combined result.
        for (Condition c : conditions) {
            switch (c.op) {
                case GREATER:
                    query.whereGreaterThan(c.key, c.value);
                    break;
                case LESS:
                    query.whereLessThan(c.key, c.value);
                    break;
                default:
                    query.whereEqualTo(c.key, c.value);
                    break;
            }
        }
        if (descendingKey != null) {
            query.orderByDescending(descendingKey);
        }
        if (limit >= 0) {
            query.limit(limit);
        }
        return query;
    }

    private static List<AVQuery<AVObject>> buildAll(List<LCQuery> queries) {
        List<AVQuery<AVObject>> list = new ArrayList<>();
        for (LCQuery q : queries) {
            list.add(q.build());
        }
        return list;
    }

    @Override
    public void find(final IFoundCallback callback) {
        build().findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> list, AVException e) {
                // With no callback the results are dropped.
                if (callback == null) return;
                if (e != null) {
                    // An error reaches the callback only as onFailed, without the exception.
                    callback.onFailed();
                    return;
                }
                List<ISObject> found = new ArrayList<>();
                // A null list is reported as an empty result, so found always gets a list.
                if (list != null) {
                    for (AVObject o : list) {
                        found.add(new LCObject(o));
                    }
                }
                callback.found(found);
            }
        });
    }
}
