/*
 * Locks the console through its ILock interface. lockConsole is shared with subclasses that must
 * act once the console is locked, such as SLockPipe. It returns true, and runs onLocked, when the
 * console is already locked or locks at once. When the console first has to ask for a password,
 * onLocked is passed to it as a LockedAfterPwdCallback instead.
 */
package indi.shinado.piping.pipes.impl.action;

import com.ss.aris.open.console.functionality.ILock;
import com.ss.aris.open.pipes.action.SimpleActionPipe;
import com.ss.aris.open.pipes.entity.Pipe;
import com.ss.berris.impl.BerrisPreferences;

import indi.shinado.piping.pipes.R;

/**
 * "lock": locks the console behind its password (a password is asked for first when there is
 * none).
 */
public class LockPipe extends SimpleActionPipe {

    public LockPipe(int id) {
        super(id);
    }

    @Override
    public String getDisplayName() {
        return "lock";
    }

    @Override
    protected void doExecute(Pipe pipe, OutputCallback callback) {
        lockConsole(callback, null);
    }

    /**
     * Locks the console; onLocked (may be null) runs once it is locked, which is later when a
     * password has to be set first. False when it was not locked (yet).
     */
    protected boolean lockConsole(OutputCallback callback, final Runnable onLocked) {
        // Consoles without ILock can't be locked at all, so onLocked never runs for them.
        if (!(console instanceof ILock)) {
            callback.onOutput("This console can't be locked.");
            return false;
        }
        ILock lock = (ILock) console;
        // An already locked console counts as success, so the follow-up still runs.
        if (lock.isLocked()) {
            if (onLocked != null) onLocked.run();
            return true;
        }
        // These preferences are read only to explain a false result. lock is called whatever
        // refused says.
        BerrisPreferences preferences = new BerrisPreferences(context);
        // the console refuses without premium or 100 points, and asks for a password only then
        boolean refused = !preferences.isPremiumOrTrial() && preferences.getPoints() < 100;
        // without a password the console asks for one and locks once it is set
        boolean locked = lock.lock(null, onLocked == null ? null : new ILock.LockedAfterPwdCallback() {
            @Override
            public void onLockedAfterPwdCallback() {
                onLocked.run();
            }
        });
        if (locked) {
            if (onLocked != null) onLocked.run();
        } else if (refused) {
            callback.onOutput("Locking needs premium, or 100 points.");
        }
        return locked;
    }

    @Override
    public int resolveDefaultIcon(Pipe pipe) {
        return R.drawable.ic_locked;
    }
}
