/*
 * One-method listener given to ILock.lock and called once the console is unlocked.
 */
package com.ss.aris.open.console.functionality;

/**
 * Told when a locked console has been unlocked.
 */
public interface OnUnlockedListener {
    void onUnlocked();
}
