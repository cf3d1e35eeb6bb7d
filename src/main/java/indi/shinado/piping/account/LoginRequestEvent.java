/*
 * Carries two ints unchanged for subscribers to read.
 */
package indi.shinado.piping.account;

/**
 * Posted on the EventBus to ask the host to sign the user in; the host opens the login screen
 * with the flag and the place the request came from. The result comes back as a
 * {@link UserLoginEvent}.
 */
public class LoginRequestEvent {

    public final int flag;
    public final int from;

    public LoginRequestEvent(int flag) {
        // Without a place given, from is 0.
        this(flag, 0);
    }

    public LoginRequestEvent(int flag, int from) {
        this.flag = flag;
        this.from = from;
    }
}
