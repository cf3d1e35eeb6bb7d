/* Stand-in for LeanCloud's FindCallback: told once when an AVQuery's find ends, with the objects
 * found (e null) or the error (list null). */
package com.avos.avoscloud;

import java.util.List;

public abstract class FindCallback<T extends AVObject> {
    public abstract void done(List<T> list, AVException e);
}
