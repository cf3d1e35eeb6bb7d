/* Stand-in for LeanCloud's AVException: the error a LeanCloud call reports through its callback,
 * a code and a message. */
package com.avos.avoscloud;

public class AVException extends Exception {

    /** The server could not be reached. */
    public static final int CONNECTION_FAILED = 100;

    /** The object asked for (by objectId) does not exist. */
    public static final int OBJECT_NOT_FOUND = 101;

    private final int code;

    public AVException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
