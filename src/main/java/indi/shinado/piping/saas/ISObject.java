/*
 * A key-value record made by SaasFactory.getObject and returned in lists by ISQuery.find; save
 * reports back through ISucceedCallback.
 */
package indi.shinado.piping.saas;

import java.util.Date;

/**
 * A record of the app's cloud storage (SaaS): a row of a server class, read and written by key.
 */
public interface ISObject {

    String getObjectId();

    /** Names an existing record: a save then updates it instead of creating one. */
    void setObjectId(String objectId);

    void put(String key, Object value);

    /** Adds 1 to the number under key, on the server, when the record is saved. */
    void increment(String key);

    String getString(String key);

    int getInt(String key);

    boolean getBoolean(String key);

    /** Also "createdAt" / "updatedAt", the server's own dates of the record. */
    Date getDate(String key);

    /**
     * On success it reports the record's id, which setObjectId can later use to update the same
     * record.
     */
    void save(ISucceedCallback callback);
}
