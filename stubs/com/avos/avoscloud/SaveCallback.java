/* Stand-in for LeanCloud's SaveCallback: told once when an AVObject's save ends, with null on
 * success or the error. */
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
