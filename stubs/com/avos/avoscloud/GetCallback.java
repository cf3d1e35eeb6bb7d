/* Stand-in for LeanCloud's GetCallback: told once when an AVObject's fetch ends, with the object
 * (e null) or the error (object null). */
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
