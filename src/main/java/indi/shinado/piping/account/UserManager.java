/*
 * Stores the user as one Gson JSON string, plus a platform int, in the preferences file
 * "user_manager", always writing with apply. Each getUser parses the JSON again and returns a new
 * object. Changes to that object last only once they pass through login, an update method or save.
 * A manager for another package has null preferences when that package's context cannot be made.
 * Every method then reads as signed out or does nothing.
 */
package indi.shinado.piping.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Keeps the signed-in user of an app on the device. {@code new UserManager(context)} reads and
 * writes the user of this app; {@code new UserManager(context, pkg)} reads the user another app
 * of the family keeps (null when that app cannot be read).
 * <p>
 * Saving a user does not announce it: whoever signs a user in or out posts the
 * {@link UserLoginEvent}.
 */
public class UserManager {

    private static final String PREFS = "user_manager";
    private static final String KEY_USER = "user";
    private static final String KEY_PLATFORM = "platform";

    private final SharedPreferences prefs;
    private final String packageName;

    public UserManager(Context context) {
        // The caller's own package is stamped on every user read.
        this.packageName = context.getPackageName();
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public UserManager(Context context, String packageName) {
        this.packageName = packageName;
        SharedPreferences p = null;
        // A null package reads the local file, and packageName stays null on the users returned.
        if (packageName == null || packageName.equals(context.getPackageName())) {
            p = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        } else {
            try {
                // Throws for a package that is not installed; any exception leaves the preferences
                // null.
                Context other = context.createPackageContext(packageName, 0);
                p = other.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            } catch (Exception e) {
                // the other app is not installed or does not share its data
            }
        }
        this.prefs = p;
    }

    /**
     * The signed-in user, null when nobody is signed in.
     */
    public UserInfo getUser() {
        if (prefs == null) return null;
        String json = prefs.getString(KEY_USER, null);
        if (json == null) return null;
        try {
            UserInfo user = new Gson().fromJson(json, UserInfo.class);
            // Set after parsing, so it names the app read from, whatever was stored.
            if (user != null) user.packageName = packageName;
            return user;
        } catch (JsonSyntaxException e) {
            // Unparsable JSON counts as nobody signed in.
            return null;
        }
    }

    public boolean isLoggedIn() {
        return getUser() != null;
    }

    /**
     * The platform the user signed in with (see {@link #login(UserInfo, int)}), 0 when unknown.
     */
    public int getPlatform() {
        // 0 when the preferences cannot be read or no platform was ever recorded.
        return prefs == null ? 0 : prefs.getInt(KEY_PLATFORM, 0);
    }

    /**
     * Signs the user in, keeping the platform already recorded.
     */
    public void login(UserInfo user) {
        // A first sign-in made this way records platform 0.
        login(user, getPlatform());
    }

    /**
     * Signs the user in with a platform: 1 a sign-in platform (Google), 3 a profile made in the
     * app.
     */
    public void login(UserInfo user, int platform) {
        // A null user is ignored; it does not sign anyone out.
        if (user == null || prefs == null) return;
        prefs.edit()
                .putString(KEY_USER, new Gson().toJson(user))
                .putInt(KEY_PLATFORM, platform)
                .apply();
    }

    /**
     * Replaces the profile of the signed-in user (name, picture, e-mail, invitation code, premium
     * flags); a user who is not signed in yet is signed in with it.
     */
    public void updateProfile(UserInfo profile) {
        if (profile == null) return;
        UserInfo user = getUser();
        if (user == null) {
            // The profile is stored as it is, with the platform already recorded.
            login(profile);
            return;
        }
        // Name and picture are always overwritten, even with null; e-mail and invitation code only
        // when given.
        user.nickName = profile.nickName;
        user.profilePic = profile.profilePic;
        if (profile.email != null) user.email = profile.email;
        if (profile.invitationCode != null) user.invitationCode = profile.invitationCode;
        // The premium flags always take the profile's values, so a profile with them unset clears
        // them.
        user.isPremium = profile.isPremium;
        user.isVIPPremium = profile.isVIPPremium;
        save(user);
    }

    public void updateInvitationCode(String code) {
        UserInfo user = getUser();
        if (user == null) return;
        user.invitationCode = code;
        save(user);
    }

    /**
     * Sets the points text of the signed-in user (see {@link UserInfo#putPoints}).
     */
    public void updatePoints(String points) {
        UserInfo user = getUser();
        if (user == null) return;
        user.points = points;
        save(user);
    }

    public void signOut() {
        if (prefs == null) return;
        // The platform goes with the user, so getPlatform returns 0 afterwards.
        prefs.edit().remove(KEY_USER).remove(KEY_PLATFORM).apply();
    }

    private void save(UserInfo user) {
        // Writes only the user JSON; the recorded platform stays. Callers reach this only after
        // getUser found a user, so the preferences are not null here.
        prefs.edit().putString(KEY_USER, new Gson().toJson(user)).apply();
    }
}
