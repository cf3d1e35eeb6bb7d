/*
 * Base for sign-in platforms. Subclasses implement login(Starter) and onActivityResult, and report
 * through onSucceed or onFailed. The no-argument login starts pages through the activity's
 * startActivityForResult, so that activity must forward its results to onActivityResult. On
 * success, the order is: save through UserManager, post a UserLoginEvent, then call the callback
 * with the user as read back from storage.
 */
package indi.shinado.piping.account;

import android.app.Activity;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

/**
 * One way of signing the user in (a sign-in platform). {@link #login(Starter)} starts it; when it
 * needs a page of the platform it starts it through the starter, and the page's result comes back
 * through {@link #onActivityResult(int, int, Intent)}. A signed-in user is kept by the
 * {@link UserManager} and announced with a {@link UserLoginEvent}.
 */
public abstract class AbsLogin {

    /**
     * Starts a page of the platform for a result (an activity, or a console's requestResult).
     */
    public interface Starter {
        void startForResult(Intent intent, int requestCode);
    }

    public interface LoginCallback {
        void onLoggedIn(UserInfo user);

        void onFailed(String reason);
    }

    protected final Activity activity;
    /**
     * Not final and may be null; both outcomes skip a null callback.
     */
    protected LoginCallback callback;

    public AbsLogin(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The platform recorded with the user by {@link UserManager#login(UserInfo, int)}.
     */
    protected abstract int getPlatform();

    public abstract void login(Starter starter);

    /**
     * Signs in with pages started on the activity.
     */
    public void login() {
        login(new Starter() {
            @Override
            public void startForResult(Intent intent, int requestCode) {
                activity.startActivityForResult(intent, requestCode);
            }
        });
    }

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Signs out of the platform and the app; announced with a null {@link UserLoginEvent}.
     */
    public void signOut() {
        // The stored user is cleared before the null event is posted, so subscribers already find
        // nobody signed in.
        new UserManager(activity).signOut();
        EventBus.getDefault().post(new UserLoginEvent(null));
    }

    protected void onSucceed(UserInfo user) {
        UserManager manager = new UserManager(activity);
        UserInfo old = manager.getUser();
        // the same account keeps what the app knows of it (server id, points, premium flags)
        if (old != null && old.platformId != null && old.platformId.equals(user.platformId)) {
            // Only e-mail, name and picture are refreshed from the platform. For example, a
            // returning user whose stored points are "pkg:40" keeps those points and server id.
            old.email = user.email;
            old.nickName = user.nickName;
            old.profilePic = user.profilePic;
            user = old;
        }
        // The subclass's platform is recorded with the user, for example 1 for GoogleLogin.
        manager.login(user, getPlatform());
        // SharedPreferences.apply updates memory at once, so this read returns the stored copy
        // with packageName set. Listeners get that copy, not the object passed in.
        user = manager.getUser();
        EventBus.getDefault().post(new UserLoginEvent(user));
        if (callback != null) callback.onLoggedIn(user);
    }

    protected void onFailed(String reason) {
        if (callback != null) callback.onFailed(reason);
    }
}
