/*
 * Converts a stored user record into a UserInfo by reading each field by key, or returns null when
 * the record has no object id.
 */
package com.ss.berris.account;

import indi.shinado.piping.account.UserInfo;
import indi.shinado.piping.saas.ISObject;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class UserInfoMapper {
    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    public static final class Companion {
        public final UserInfo toUserInfo(ISObject isObject) {
            String userId = isObject.getObjectId();
            // A null or empty object id returns null instead of a UserInfo.
            if (userId != null && ((CharSequence)userId).length() > 0) {
                UserInfo info = new UserInfo(isObject.getObjectId(), isObject.getString("platformId"), isObject.getString("email"), isObject.getString("name"), isObject.getString("profile"), isObject.getInt("contributions"), isObject.getInt("collections"), isObject.getString("points"), isObject.getString("invitationCode"), isObject.getString("language"));
                // Phone, the VIP flag and configs are assigned after construction because the
                // constructor takes none of them.
                info.phoneNumber = isObject.getString("phone");
                info.isVIPPremium = isObject.getBoolean("isVIP");
                info.configs = isObject.getString("configs");
                return info;
            } else {
                return null;
            }
        }

        private Companion() {
        }

        /**
         * Public constructor whose marker argument is never read; it delegates to the private
         * constructor.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
