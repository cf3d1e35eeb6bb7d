/*
 * Gets or creates a user's invitation code in a backend "Users" table, and turns the user's
 * invitation count into premium flags. findUser looks the user up by platformId, and
 * UserLookupCallback then takes one of three paths: it returns the stored code, registers a new
 * row with a fresh code, or writes a fresh code onto the existing row. findInvitations runs an OR
 * query over "Invitations", and InvitationQueryCallback counts the results, may grant premium
 * state and stores the counts in preferences. Every callback reports failure as null, or as -1
 * counts, rather than throwing.
 */
package com.ss.berris.account;

import android.content.Context;

import com.ss.berris.events.ToggleState;
import com.ss.berris.home.ThemeConfig;
import com.ss.berris.impl.BerrisPreferences;
import com.ss.berris.saas.LCObject;
import com.ss.berris.saas.LCQuery;
import com.ss.common.Logger;

import indi.shinado.piping.account.UserInfo;
import indi.shinado.piping.account.UserManager;
import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISQuery;
import indi.shinado.piping.saas.ISucceedCallback;
import indi.shinado.piping.saas.SaasFactory;

import org.greenrobot.eventbus.EventBus;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

public final class InvitationRepository {

    /**
     * Single shared instance; the nested callbacks reach the private methods through it, so all
     * code generation shares one random source.
     */
    public static final Companion companion = new Companion();

    public static final class Companion {
        private final SecureRandom random = new SecureRandom();

        private Companion() {
        }

        private final void logMessage(String msg) {
            Logger.d("Invitation", msg);
        }

        // Invitation code is the current time in seconds followed by a random value, in hex
        public final String generateInvitationCode() {
            // The code is the epoch seconds in hex followed by the random int in hex, so its
            // length varies; for example, 4096 seconds and a random value of -1 give "1000" +
            // "ffffffff" = "1000ffffffff".
            String code = Long.toHexString(System.currentTimeMillis() / 1000) + Integer.toHexString(random.nextInt());
            return code;
        }

        /**
         * Used when the user's row exists but has no code: it overwrites only invitationCode on
         * the row with id user.id, and on success UpdateCodeCallback also stores the code locally.
         */
        private final void saveInvitationCode(Context ctx, UserInfo user, Function1<? super String, Unit> callback) {
            LCObject object = new LCObject();
            object.setName("Users");
            object.setObjectId(user.id);
            String code = generateInvitationCode();
            object.put("invitationCode", code);
            object.save((ISucceedCallback)new UpdateCodeCallback(ctx, code, callback));
        }

        /**
         * The code is set on the in-memory user before the save, so it stays there even when the
         * save fails and the callback gets null.
         */
        private final void registerUser(UserInfo user, Function1<? super String, Unit> callback) {
            String code = generateInvitationCode();
            user.invitationCode = code;

            LCObject object = new LCObject();
            object.setName("Users");
            object.put("platformId", user.platformId);
            object.put("platform", "Google");
            Locale locale = Locale.getDefault();
            // Stored under "lang", but the value is the country part of the default locale, which
            // may be empty.
            object.put("lang", locale.getCountry());
            object.put("name", user.nickName);
            object.put("email", user.email);
            object.put("profile", user.profilePic);
            object.put("invitationCode", user.invitationCode);
            object.save((ISucceedCallback)new SaveCodeCallback(callback, code));
        }

        /**
         * Hands the new code to the caller on success and null on failure, ignoring the tag;
         * unlike UpdateCodeCallback it stores nothing locally.
         */
        public final class SaveCodeCallback implements ISucceedCallback {
            final Function1 callback;
            final String code;

            SaveCodeCallback(Function1 callback, String code) {
                this.callback = callback;
                this.code = code;
            }

            @Override
            public void onFail(String tag) {
                callback.invoke(null);
            }

            @Override
            public void onSucceed(String tag) {
                callback.invoke(code);
            }
        }

        public final class UpdateCodeCallback implements ISucceedCallback {
            final Context context;
            final Function1 callback;
            final String code;

            UpdateCodeCallback(Context context, String code, Function1 callback) {
                this.context = context;
                this.code = code;
                this.callback = callback;
            }

            @Override
            public void onFail(String tag) {
                callback.invoke(null);
            }

            @Override
            public void onSucceed(String tag) {
                // The local store is updated before the caller is notified, so the caller can
                // already read the code back from UserManager.
                new UserManager(context).updateInvitationCode(code);
                callback.invoke(code);
            }
        }

        /**
         * Entry point; the callback eventually receives the user's code, or null if the lookup or
         * a follow-up save fails.
         */
        public final  void findUser(Context context, UserInfo user, Function1<? super String, Unit> callback) {
            ISQuery query = SaasFactory.getQuery(context, "Users");
            query.equalTo("platformId", user.platformId).find((IFoundCallback)new UserLookupCallback(callback, context, user));
        }

        public final class UserLookupCallback implements IFoundCallback {
            final Function1 callback;
            final Context context;
            final UserInfo user;

            UserLookupCallback(Function1 callback, Context context, UserInfo user) {
                this.callback = callback;
                this.context = context;
                this.user = user;
            }

            @Override
            public void found(List<? extends ISObject> list) {
                // No matching row, or a null result, means the user has never been registered, so
                // a new row is created.
                if (list == null || list.isEmpty()) {
                    InvitationRepository.companion.registerUser(user, callback);
                    return;
                }
                // If several rows share the platformId, only the first one is used.
                String invitationCode = list.get(0).getString("invitationCode");
                if (invitationCode != null) {
                    callback.invoke(invitationCode);
                } else {
                    // The row exists without a code, so a fresh code is generated and written onto
                    // it.
                    InvitationRepository.companion.saveInvitationCode(context, user, callback);
                }
            }

            @Override
            public void onFailed() {
                callback.invoke(null);
            }
        }

        /**
         * Matches invitations where the user is the inviter (by their invitationCode) or the
         * invitee (by user.id); the callback gets the referrals, the total and the count for this
         * app, or null, -1, -1 on failure.
         */
        public final void findInvitations(Context context, UserInfo user,
                                Function3<? super List<ISObject>, ? super Integer, ? super Integer, Unit> callback) {
            LCQuery firstQuery = new LCQuery();
            firstQuery.setName("Invitations");
            firstQuery.equalTo("invitationCode", user.invitationCode);

            LCQuery secondQuery = new LCQuery();
            secondQuery.setName("Invitations");
            secondQuery.equalTo("inviteeId", user.id);

            ISQuery query = new LCQuery().or((ISQuery) firstQuery, (ISQuery) secondQuery);
            query.find((IFoundCallback)new InvitationQueryCallback(user, context, callback));
        }

        public final class InvitationQueryCallback implements IFoundCallback {
            final Function3 callback;
            final Context context;
            final UserInfo user;

            InvitationQueryCallback(UserInfo user, Context context, Function3 callback) {
                this.user = user;
                this.context = context;
                this.callback = callback;
            }

            @Override
            public void found(List<? extends ISObject> list) {
                List<ISObject> refs = new ArrayList();
                int mine = 0;
                if (list != null) {
                    for (ISObject invitation : list) {
                        // The row naming this user as invitee is left out of refs, but it still
                        // counts in totalInvitations, which is the size of the whole list.
                        if (!Intrinsics.areEqual((Object) invitation.getString("inviteeId"), (Object) user.id)) {
                            refs.add(invitation);
                        }
                        // mine counts rows recorded for this app's package, whichever direction
                        // the invitation goes.
                        if (Intrinsics.areEqual((Object) invitation.getString("packageName"), (Object) context.getPackageName())) {
                            mine++;
                        }
                    }
                }
                BerrisPreferences prefs = new BerrisPreferences(context);
                int totalInvitations = list != null ? list.size() : 0;
                int totalMine = mine;
                logMessage("refresh: " + totalInvitations + ", " + totalMine);

                // Users who already have premium or pro are skipped, and the full-level check runs
                // first. Suppose the full level is 10 and the max level is 3: 4 rows with 3 for
                // this app grant the secondary flag, while 10 rows grant VIP instead.
                if (!prefs.isPremiumOrPro()) {
                    if (totalInvitations >= ThemeConfig.accessor.getFullLevel()) {
                        markUserVip(user);
                        prefs.setPremiumVip(true);
                        EventBus.getDefault().post(new ToggleState(true, false, 2, null));
                    } else if (totalMine >= ThemeConfig.accessor.getMaxLevel()) {
                        prefs.setPremiumSecondary(true);
                        EventBus.getDefault().post(new ToggleState(true, false, 2, null));
                    }
                }
                // Counts are saved even when no flag changes; InviteDialog reads them from here.
                prefs.setInvitationCounts(totalInvitations, totalMine);
                callback.invoke(refs, totalInvitations, totalMine);
            }

            @Override
            public void onFailed() {
                // -1 lets callers tell a failed query apart from zero invitations.
                callback.invoke(null, -1, -1);
            }
        }

        /**
         * Sets isVIP on the server row with id user.id; the result is ignored through the no-op
         * MarkVipCallback.
         */
        private final void markUserVip(UserInfo user) {
            LCObject user1 = new LCObject();
            user1.setName("Users");
            user1.setObjectId(user.id);
            user1.put("isVIP", true);
            user1.save((ISucceedCallback) new MarkVipCallback());
        }

        public final class MarkVipCallback implements ISucceedCallback {

            @Override
            public void onSucceed(String tag) {
            }

            @Override
            public void onFail(String tag) {
            }
        }
    }
}
