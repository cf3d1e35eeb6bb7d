/*
 * Terminal launcher base that puts a password lock in front of the terminal. Startup goes from
 * doCreate or goodToGo, depending on shouldLockOnStart, into startOrUnlock, which locks when a
 * password is stored and otherwise goes straight to showUnlocked. The first unlock plays the init
 * text and then startTerminal, which enables ticking, notifies the unlock listener and waits until
 * the system is ready. A receiver registered in onCreate relaunches a lock pipe when the screen
 * goes off soon after a pause and then comes back on.
 */
package com.ss.arison.lock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.ss.aris.open.console.SingleLineInputCallback;
import com.ss.aris.open.console.functionality.ILock;
import com.ss.aris.open.console.functionality.OnUnlockedListener;
import com.ss.aris.open.console.text.OnMessageDisplayedCallback;
import com.ss.aris.open.pipes.BasePipe;
import com.ss.aris.open.util.Logger;
import com.ss.arison.AppResources;
import com.ss.arison.TerminalNotificationLauncher;
import com.ss.arison.views.ConsoleLockView;
import com.ss.berris.analytics.Analytics;
import com.ss.berris.impl.BerrisPreferences;

import indi.shinado.piping.console.ConsoleHelper;

public abstract class BaseLockableTerminalLauncher extends TerminalNotificationLauncher implements ILock {

    /**
     * Set by showLocked and cleared only by notifyUnlocked; isLocked reports it.
     */
    private boolean locked = false;

    /**
     * Created in doCreate; showLocked, authenticate and showUnlocked all use it, so they need
     * doCreate to have run.
     */
    private ConsoleLockView lockView;

    /**
     * Listener from the most recent lock call that actually locked; notifyUnlocked calls it but
     * never clears it.
     */
    private OnUnlockedListener unlockListener;
    /**
     * False until the first showUnlocked call; after that, every unlock only shows the granted
     * state and notifies, so the init text and startTerminal run once per instance.
     */
    private boolean unlockDisplayed = false;
    /**
     * Loaded in onCreate from the show_input_hint first-time flag; startTerminal uses it for
     * hintView visibility and a tap clears it.
     */
    protected boolean showInputHint = false;

    /**
     * Armed by a screen-off that comes within one second of a pause and consumed by the next
     * screen-on.
     */
    private boolean lockOnScreenOn = false;

    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d("DefaultLauncher", "received: " + action);
            // Example: a pause at 0 ms and screen-off at 400 ms arms the lock; screen-off at 1500
            // ms does not, so turning the screen back on leaves the terminal as it was.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                //screen went off within a second of pausing
                if (System.currentTimeMillis() - pauseTime < 1000) {
                    lockOnScreenOn = true;
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (lockOnScreenOn) {
                    lockOnScreenOn = false;
                    lockAfterScreenOff();
                }
            }
        }
    };

    private void lockAfterScreenOff() {
        int lockOn = configurations.getLockWhenOff();
        // A value of zero or less turns this off; positive values choose which lock pipe runs.
        if (lockOn > 0) {
            launchLockPipe(lockOn);
        }
    }

    /**
     * Returning false makes doCreate call startOrUnlock right away; returning true defers it to
     * goodToGo.
     */
    protected boolean shouldLockOnStart() {
        return true;
    }

    @Override
    protected boolean doCreate() {
        boolean before = super.doCreate();

        // lockView has to exist before startOrUnlock can run from the branch below, because
        // locking and unlocking both use it.
        lockView = new ConsoleLockView(that, findViewById(AppResources.IdRes.lock_view));

        if(!shouldLockOnStart()) {
            startOrUnlock();
        }

        return before;
    }

    @Override
    protected void onTap() {
        super.onTap();
        if(showInputHint) {
            hideInputHint("tap_to_start");
        }
    }

    @Override
    protected void goodToGo() {
        super.goodToGo();

        // Only one of doCreate and goodToGo calls startOrUnlock, chosen by the same flag.
        if(shouldLockOnStart()) {
            startOrUnlock();
        }
    }

    protected void hideInputHint(String reason) {
        showInputHint = false;
        Analytics.logEvent(that, reason);
        // Clears the first-time flag that onCreate reads for showInputHint, and also hides the
        // view and logs the reason.
        configurations.clearFirstTimeWith("show_input_hint");
        hintView.setVisibility(View.GONE);
    }

    protected void startOrUnlock() {
        // An empty stored password skips locking; passing false means the first unlock shows no
        // granted state.
        if (!configurations.getPwd().isEmpty()) {
            lock(null);
        } else {
            debug("startOrUnlock");
            showUnlocked(false);
        }
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public void startTicking() {
        //ticking only starts once the terminal has been started
        if (tickingEnabled) {
            super.startTicking();
        }
    }

    protected void notifyUnlocked() {
        locked = false;

        if (unlockListener != null) {
            unlockListener.onUnlocked();
        }
    }

    protected void showLocked() {
        locked = true;
        lockView.showLocked();
    }

    @Override
    public boolean lock(OnUnlockedListener listener) {
        return lock(listener, null);
    }

    @Override
    public boolean lock(final OnUnlockedListener listener, final LockedAfterPwdCallback callback) {
        //requires premium, trial or at least 100 points
        BerrisPreferences preferences = new BerrisPreferences(that);
        if (!preferences.isPremiumOrTrial() && preferences.getPoints() < 100) {
            return false;
        }

        // With no password set, the user is asked for one and false is returned. After the
        // password is confirmed, the runnable calls lock again and then the callback, so the
        // caller learns of the later lock only through that callback.
        if (configurations.getPwd().isEmpty()) {
            input(getString(AppResources.StringRes.pwd_not_set));
            requestNewPassword(new Runnable() {
                @Override
                public void run() {
                    lock(listener, null);
                    if (callback != null) {
                        callback.onLockedAfterPwdCallback();
                    }
                }
            });

            return false;
        }

        // The listener is stored only on the path that locks, and the password prompt starts only
        // after the locked message has finished displaying.
        unlockListener = listener;
        showLocked();
        input(getString(AppResources.StringRes.locked), new OnMessageDisplayedCallback() {

            @Override
            public void onMessageDisplayed() {
                waitForPassword();
            }

        });
        return true;
    }

    /**
     * The pwd_instantly setting chooses the mode: instant mode checks every piece of input
     * silently and unlocks on the first match, while the other mode reads a whole line and reports
     * failures.
     */
    void waitForPassword() {
        if (configurations.getBoolean("pwd_instantly", false)) {
            doDelay(new Runnable() {
                @Override
                public void run() {
                    showInputMethod(true);
                }
            }, 200);

            mIOHelper.onPassword();
            mConsoleHelper.monitorUserInput(new ConsoleHelper.OnTextInputCallback() {
                @Override
                public void onTextInput(String s) {
                    // A bare newline is checked against an empty password and its result is
                    // discarded, so it never unlocks and monitoring continues.
                    if (s.equals("\n")) {
                        authenticate("", true);
                    } else if (authenticate(s, true)) {
                        // On a match, password mode and input monitoring end before the unlocked
                        // sequence starts.
                        mIOHelper.passwordOver();
                        mConsoleHelper.quitMonitor();
                        mConsoleHelper.onEnter();
                        showUnlocked(true);
                    }
                }
            });
        } else {
            mIOHelper.onPassword();
            waitForPasswordInput(new SingleLineInputCallback() {
                @Override
                public void onUserInput(String text) {
                    // A failed check needs no handling here, because authenticate shows the denied
                    // state and calls waitForPassword again, so the prompt repeats until a match.
                    if (authenticate(text, false)) {
                        showUnlocked(true);
                    }
                }
            }, false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showInputHint = configurations.isFirstTimeWith("show_input_hint");

        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Unregistered in onDestroy, so screen events are handled only during the activity's
        // lifetime.
        registerReceiver(screenReceiver, filter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
    }

    /**
     * Silent mode prints only on success. Otherwise a mismatch prints a failure, shows denied and
     * re-enters waitForPassword, which in turn calls back into this method with the next entry.
     */
    private boolean authenticate(String pwd, boolean silent) {
        String original = configurations.getPwd();
        if (silent) {
            if (original.equals(pwd)) {
                input("Authentication succeeded. ");
                return true;
            } else {
                return false;
            }
        } else {
            if (original.equals(pwd)) {
                input("Authentication succeeded. ");
                return true;
            }
            input("Authentication failed. Please try again. ");
            lockView.showDenied();
            waitForPassword();
            return false;
        }
    }

    private void launchLockPipe(int lock) {
        clear();

        // A lock setting of 2 runs the pipe with id 37; any other positive setting runs id 36.
        BasePipe lockPipe = getPipeManager().getBasePipeById(lock == 2 ? 37 : 36);
        lockPipe.getDefaultPipe().startExecution();
    }

    private void requestNewPassword(final Runnable onSet) {
        display(getString(AppResources.StringRes.config_new_pwd));
        waitForPasswordInput(new SingleLineInputCallback() {
            @Override
            public void onUserInput(String pwd) {
                // An empty entry prints the config_pwd_clear message and ends the flow without
                // calling onSet, so a pending lock is never applied.
                if (pwd.isEmpty()) {
                    input(getString(AppResources.StringRes.config_pwd_clear));
                } else {
                    confirmNewPassword(pwd, onSet);
                }
            }
        }, false);
    }

    private void confirmNewPassword(final String password, final Runnable onConfirmed) {
        display(getString(AppResources.StringRes.config_new_pwd_confirm));
        waitForPasswordInput(new SingleLineInputCallback() {
            @Override
            public void onUserInput(String pwd) {
                int res;
                BaseLockableTerminalLauncher terminal;
                // The password is saved only when the second entry equals the first. With
                // onConfirmed present, it runs instead of the success message; a mismatch prints
                // the failure message and nothing is retried.
                if (password.equals(pwd)) {
                    configurations.setPwd(pwd);
                    if (onConfirmed != null) {
                        onConfirmed.run();
                        return;
                    } else {
                        res = AppResources.StringRes.config_pwd_set;
                        terminal = BaseLockableTerminalLauncher.this;
                    }
                } else {
                    res = AppResources.StringRes.config_new_pwd_failed;
                    terminal = BaseLockableTerminalLauncher.this;
                }
                terminal.input(terminal.getString(res));
            }
        }, false);
    }

    protected void startTerminal() {
        // Must be set before startTicking below, because the override ignores calls until this
        // flag is true.
        tickingEnabled = true;
        notifyUnlocked();
        setIndicator(null);

        if (configurations.isCursorEnabled() && inputView != null) {
            inputView.startTicking();
        }

        startTicking();
        hintView.setVisibility(showInputHint ? View.VISIBLE : View.GONE);

        debug("display result on empty");

        startWhenReady();

        showInputMethod(true);
    }

    /**
     * Polls every 800 ms until isSystemReady is true. Example: if the system becomes ready at 2.0
     * s, the checks at 0, 0.8 and 1.6 s fail and displayResultOnEmpty runs at 2.4 s.
     */
    private void startWhenReady() {
        if (isSystemReady) {
            displayResultOnEmpty();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startWhenReady();
                }
            }, 800);
        }
    }

    private boolean tickingEnabled = false;

    private void showUnlocked(boolean unlocked) {
        // This path is reached on unlocks after re-locking and skips the init text and terminal
        // start.
        if (unlockDisplayed) {
            debug("showUnlocked 1");
            lockView.showGranted();

            notifyUnlocked();
        } else {
            unlockDisplayed = true;
            // unlocked is false on the passwordless start, so the granted state is shown only
            // after a real authentication.
            if (unlocked) {
                debug("showUnlocked 2");
                lockView.showGranted();
            }
            debug("displayInitText");
            displayInitText(new Runnable() {
                @Override
                public void run() {
                    debug("do start");
                    startTerminal();
                }
            });
        }
    }
}
