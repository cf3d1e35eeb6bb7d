/*
 * The answer of ISObject.save: the saved record's id, or a failure message.
 */
package indi.shinado.piping.saas;

/**
 * The outcome of a save: the record's id, or the reason it failed.
 */
public interface ISucceedCallback {

    void onSucceed(String objectId);

    void onFail(String message);
}
