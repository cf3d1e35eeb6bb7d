/*
 * Carries one app change: a flag saying whether the app was installed or removed, and the app's
 * pipe item. Both fields are final, so an event never changes after it is made.
 */
package indi.shinado.piping.pipes.system;

import com.ss.aris.open.pipes.entity.Pipe;

/**
 * Posted on the EventBus when an app was installed ({@link #FLAG_INSTALLED}) or removed
 * ({@link #FLAG_REMOVED}): the app's item of the application pipe.
 */
public class AppInstallChangeEvent {

    public static final int FLAG_REMOVED = 1;
    public static final int FLAG_INSTALLED = 2;

    public final int flag;
    public final Pipe app;

    public AppInstallChangeEvent(int flag, Pipe app) {
        this.flag = flag;
        this.app = app;
    }
}
