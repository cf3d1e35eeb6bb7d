package indi.shinado.piping.account;

import android.content.Context;

/**
 * The signed-in user: the profile from the sign-in platform (platform id, e-mail, name, picture)
 * and the user's record on the server ("Users": id, invitation code, premium flags, points).
 * <p>
 * Points are kept per app of the family in one text, "package:points" pairs separated by ','
 * (a plain number, alone or among them, counts for every app without a pair);
 * {@link #getPoints(Context)} and {@link #putPoints(Context, int)} read and write the pair of the
 * calling app.
 */
public class UserInfo {

    /**
     * Platform id of a user who made a profile without signing in with a platform.
     */
    public static final String DEFAULT_PLATFORM_ID = "aris_default";

    private static final String POINTS_SEPARATOR = ",";
    private static final String PACKAGE_SEPARATOR = ":";

    /**
     * The id of the user's record on the server; the platform id until the record is known.
     */
    public String id;
    public String platformId;
    public String email;
    public String nickName;
    public String profilePic;
    public int contributions;
    public int collections;
    /**
     * Points per app, see the class comment.
     */
    public String points;
    public String invitationCode;
    public String language;
    public String phoneNumber;
    public String configs;
    public boolean isPremium;
    public boolean isVIPPremium;
    /**
     * The app this user was read from.
     */
    public String packageName;

    public UserInfo() {
    }

    public UserInfo(String platformId, String email, String nickName, String profilePic) {
        this.id = platformId;
        this.platformId = platformId;
        this.email = email;
        this.nickName = nickName;
        this.profilePic = profilePic;
    }

    public UserInfo(String id, String platformId, String email, String nickName, String profilePic,
                    int contributions, int collections, String points, String invitationCode,
                    String language) {
        this(platformId, email, nickName, profilePic);
        this.id = id;
        this.contributions = contributions;
        this.collections = collections;
        this.points = points;
        this.invitationCode = invitationCode;
        this.language = language;
    }

    /**
     * The points of the calling app; without a pair, the plain number or else 0.
     */
    public int getPoints(Context context) {
        if (points == null || points.trim().isEmpty()) return 0;
        String value = points.trim();
        String pkg = context.getPackageName();
        int shared = 0;
        for (String pair : value.split(POINTS_SEPARATOR)) {
            int i = pair.lastIndexOf(PACKAGE_SEPARATOR);
            if (i < 0) {
                try {
                    shared = Integer.parseInt(pair.trim());
                } catch (NumberFormatException ignored) {
                }
            } else if (i > 0 && pair.substring(0, i).trim().equals(pkg)) {
                try {
                    return Integer.parseInt(pair.substring(i + 1).trim());
                } catch (NumberFormatException e) {
                    return 0;
                }
            }
        }
        return shared;
    }

    /**
     * Sets the points of the calling app, keeping those of the other apps (a plain number stays
     * for them), and returns the new points text.
     */
    public String putPoints(Context context, int value) {
        String pkg = context.getPackageName();
        StringBuilder sb = new StringBuilder();
        if (points != null) {
            String old = points.trim();
            if (!old.isEmpty()) {
                for (String pair : old.split(POINTS_SEPARATOR)) {
                    int i = pair.lastIndexOf(PACKAGE_SEPARATOR);
                    if (i == 0 || i > 0 && pair.substring(0, i).trim().equals(pkg)) continue;
                    if (sb.length() > 0) sb.append(POINTS_SEPARATOR);
                    sb.append(pair.trim());
                }
            }
        }
        if (sb.length() > 0) sb.append(POINTS_SEPARATOR);
        sb.append(pkg).append(PACKAGE_SEPARATOR).append(value);
        points = sb.toString();
        return points;
    }

    /**
     * The level of the calling app's points: 0 below 20 points, then one more every 50 points.
     */
    public int getLevel(Context context) {
        int p = getPoints(context);
        return p < 20 ? 0 : p / 50 + 1;
    }

    @Override
    public String toString() {
        return "UserInfo{" + id + ", " + nickName + ", " + email + "}";
    }
}
