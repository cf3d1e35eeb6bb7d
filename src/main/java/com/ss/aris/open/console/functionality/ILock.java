/*
 * Lock interface for the console. Both lock overloads report through their boolean whether locking
 * happened, and unlocking is reported later through OnUnlockedListener.
 */
package com.ss.aris.open.console.functionality;

/**
 * A console that can be locked behind a password.
 */
public interface ILock {

    /**
     * True while the console is locked.
     */
    boolean isLocked();

    /**
     * Locks the console; the listener (may be null) hears when it is unlocked. False when the
     * console could not be locked.
     */
    boolean lock(OnUnlockedListener listener);

    /**
     * Like {@link #lock(OnUnlockedListener)}; when no password was set, one is asked for first and
     * the callback hears once it is set and the console locked.
     */
    boolean lock(OnUnlockedListener listener, LockedAfterPwdCallback callback);

    interface LockedAfterPwdCallback {
        void onLockedAfterPwdCallback();
    }
}
