/*
 * Receives the answer of ISQuery.find: either the list of matching records or a failure.
 */
package indi.shinado.piping.saas;

import java.util.List;

/**
 * The outcome of a query: the records found, or a failure (e.g. the server could not be reached).
 */
public interface IFoundCallback {

    void found(List<? extends ISObject> list);

    void onFailed();
}
