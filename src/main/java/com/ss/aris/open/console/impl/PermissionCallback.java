package com.ss.aris.open.console.impl;

/**
 * The answer to a permission request made through the console.
 */
public interface PermissionCallback {

    /**
     * @param granted     every permission asked for is granted
     * @param dialogShown the system asked the user (false when they were granted already)
     */
    void onPermissionResult(boolean granted, boolean dialogShown);
}
