/*
 * Single final field, read by subscribers; AbsLogin.signOut posts it with null.
 */
package indi.shinado.piping.account;

/**
 * Posted on the EventBus when a user signs in (the user) or out (null).
 */
public class UserLoginEvent {

    public final UserInfo user;

    public UserLoginEvent(UserInfo user) {
        this.user = user;
    }
}
