/*
 * Builds a server query. Each condition method returns an ISQuery so calls can chain, and find
 * sends the query and answers through IFoundCallback.
 */
package indi.shinado.piping.saas;

import java.util.Date;

/**
 * A query on a server class of the app's cloud storage.
 */
public interface ISQuery {

    ISQuery equalTo(String key, Object value);

    ISQuery greaterThan(String key, Date value);

    ISQuery lessThan(String key, Date value);

    ISQuery orderByDescending(String key);

    /** At most this many records. */
    ISQuery limit(int limit);

    /** A query for what any of the queries matches. */
    ISQuery or(ISQuery... queries);

    /** A query for what all of the queries match. */
    ISQuery and(ISQuery... queries);

    void find(IFoundCallback callback);
}
