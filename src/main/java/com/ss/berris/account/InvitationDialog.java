/*
 * Shows a dialog that redeems an invitation code for the signed-in user, or offers login first
 * when nobody is signed in. Redemption is a chain of asynchronous backend steps: findInviter looks
 * up the code's owner, checkRedeemed and checkIfInvited reject repeat redemptions, saveInvitation
 * stores the Invitations record, and recordInvitation fetches the user's own code and counts
 * before InvitationSucceedDialog replaces this one. A failure at any step hides the shared
 * progress bar and shows an alert through showError. The dialog listens on EventBus from
 * construction until dismissal, so a login finished elsewhere resumes redemption with the stored
 * code.
 */
package com.ss.berris.account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ss.a2is.aron.R;
import com.ss.berris.accounts.LoginActivity;
import com.ss.berris.analytics.Analytics;
import com.ss.berris.saas.LCObject;
import com.ss.berris.saas.LCQuery;
import com.ss.common.Logger;

import indi.shinado.piping.account.UserInfo;
import indi.shinado.piping.account.UserLoginEvent;
import indi.shinado.piping.account.UserManager;
import indi.shinado.piping.saas.IFoundCallback;
import indi.shinado.piping.saas.ISObject;
import indi.shinado.piping.saas.ISQuery;
import indi.shinado.piping.saas.ISucceedCallback;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class InvitationDialog extends Dialog {
    /**
     * Host context kept separately so the signed-out flow can open a fresh dialog on it.
     */
    private final Context context;
    /**
     * Points at a different view per layout: the login spinner when signed out and the redeem
     * spinner when signed in. Every error path hides it.
     */
    private View progressBar;
    /**
     * Code being redeemed. Null means the user must type one, and the redeem button overwrites it
     * with the field's text.
     */
    private String code;

    private final UserManager userManager = new UserManager(getContext());

    public InvitationDialog(Context c, String code, final boolean fromReferrer) {
        super(c, R.style.MGDialog);
        context = c;
        this.code = code;

        // Paired with the unregister in the dismiss listener below, so onUserLogin only fires
        // while this dialog is registered.
        EventBus.getDefault().register(this);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                EventBus.getDefault().unregister(InvitationDialog.this);
            }
        });

        // Example: a null code logs enter_code. A code with fromReferrer true logs f_referrer, and
        // any other code logs received.
        trackEvent(code == null ? "enter_code" : (fromReferrer ? "f_referrer" : "received"));

        final UserInfo user = userManager.getUser();
        // The layout, and what the shared view ids refer to, depend on whether someone is signed
        // in when the dialog is constructed.
        if (user == null) {
            setContentView(R.layout.dialog_invitation_received);
            progressBar = findViewById(R.id.btn_login_progressbar);
            findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing in this branch hides the spinner again. Only a later redeem step
                    // hides it.
                    getProgressBar().setVisibility(View.VISIBLE);

                    LoginActivity.Launcher launcher = LoginActivity.launcher;
                    Context context = getContext();
                    // mask 14 keeps the default values for every argument after the context
                    LoginActivity.Launcher.start$default(launcher, context, false, 0, 0, 14, null);
                }
            });
            findViewById(R.id.input_invitation_code).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new dialog re-runs the constructor's sign-in check with the same code.
                    // This one is then dismissed, which also unregisters it.
                    new InvitationDialog(getHostContext(), getCode(), false).show();
                    dismiss();
                }
            });
        } else {
            setContentView(R.layout.dialog_invitation_received_editable);
            final TextView input = findViewById(R.id.input_invitation_code);
            progressBar = findViewById(R.id.btn_redeem_progressbar);
            // A supplied code starts redemption at the end of the constructor, so the spinner is
            // shown from the start.
            progressBar.setVisibility(this.code != null ? View.VISIBLE : View.GONE);
            if (this.code != null) {
                input.setText(this.code);
            }
            findViewById(R.id.btn_redeem).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getProgressBar().setVisibility(View.VISIBLE);
                    // Stores the typed text first, because redeemInvitation reads the field and
                    // not a parameter.
                    setCode(input.getText().toString());
                    redeemInvitation(user);
                }
            });

            // Starts redemption at once for a supplied code. With a null code, nothing happens
            // until the button is pressed.
            redeemInvitation(user);
        }

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setCanceledOnTouchOutside(true);
    }

    // Default-argument constructor: bit 2 drops the code, bit 4 resets fromReferrer to false.
    public InvitationDialog(Context context, String code, boolean fromReferrer, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : code, (mask & 4) != 0 ? false : fromReferrer);
    }

    /**
     * Entry point of the redeem chain. A null code does nothing, so the constructor, the button
     * and the login event can all call it unconditionally.
     */
    private void redeemInvitation(UserInfo user) {
        if (code != null) {
            findInviter(code, user);
        }
    }

    /**
     * Looks up the Users row whose invitationCode equals code and uses only the first match.
     */
    private final void findInviter(final String code, final UserInfo UserInfo) {
        logDebug("start: " + code);

        LCQuery query = new LCQuery();
        query.setName("Users");
        query.equalTo("invitationCode", code).find(new IFoundCallback() {
            @Override
            public void found(List<? extends ISObject> result) {
                UserInfo inviter = null;
                String msg;
                if (result != null && !result.isEmpty()) {
                    inviter = UserInfoMapper.Companion.toUserInfo(result.get(0));
                    if (inviter == null) {
                        msg = "Error: 5";
                    } else if (!Intrinsics.areEqual(inviter.id, UserInfo.id)) {
                        checkRedeemed(code, inviter, UserInfo);
                        return;
                    } else {
                        // The code belongs to the signed-in user, so it is rejected.
                        getProgressBar().setVisibility(View.GONE);
                        msg = getContext().getString(R.string.error_can_not_invite_yourself);
                    }
                } else {
                    // No user holds this code.
                    getProgressBar().setVisibility(View.GONE);
                    msg = getContext().getString(R.string.error_invitation_code_not_found);
                }

                showError(msg);
            }

            @Override
            public void onFailed() {
                getProgressBar().setVisibility(View.GONE);
                showError("Error: 2");
            }
        });
    }

    /**
     * Looks for an Invitations record matching both this code and this invitee, using an and of
     * two single-field queries.
     */
    private final void checkRedeemed(final String code, final UserInfo inviter, final UserInfo UserInfo) {
        logDebug("queryInvitations");

        LCQuery query1 = new LCQuery();
        query1.setName("Invitations");
        query1.equalTo("invitationCode", code);

        LCQuery query2 = new LCQuery();
        query2.setName("Invitations");
        query2.equalTo("inviteeId", UserInfo.id);

        LCQuery query = new LCQuery();
        query.setName("Invitations");
        query.and((ISQuery) query1, (ISQuery) query2)
                .find(new IFoundCallback() {
                    @Override
                    public void found(List<? extends ISObject> result) {
                        if (result != null && !result.isEmpty()) {
                            ISObject data = result.get(0);
                            String inviteeId = data.getString("inviteeId");
                            String invitationCode = data.getString("invitationCode");
                            String packageName = data.getString("packageName");

                            logDebug("record -> " + inviteeId + ", " + invitationCode + ", " + packageName);
                            logDebug("local -> " + UserInfo.id + ", " + code + ", " + getContext().getPackageName());

                            // A matching record means this user already redeemed the code. The
                            // stored packageName decides the message: a different package gives
                            // the already-redeemed-by-app text, and the same package gives
                            // already-used.
                            if (Intrinsics.areEqual(inviteeId, UserInfo.id)) {
                                String msg;
                                if (!Intrinsics.areEqual(packageName, getContext().getPackageName())) {
                                    getProgressBar().setVisibility(View.GONE);
                                    msg = getContext().getString(R.string.error_already_redeemed_by_app);
                                } else {
                                    getProgressBar().setVisibility(View.GONE);
                                    msg = getContext().getString(R.string.error_already_used);
                                }

                                showError(msg);
                                return;
                            }

                            saveInvitation(code, inviter, UserInfo);
                        } else {
                            // No record exists for this exact pair, so the broader invitee check
                            // follows.
                            checkIfInvited(code, inviter, UserInfo);
                        }
                    }

                    @Override
                    public void onFailed() {
                        getProgressBar().setVisibility(View.GONE);
                        showError("Error: 1");
                    }
                });
    }

    /**
     * Rejects the user if any Invitations row names them as invitee, whatever code that row holds.
     * This limits each user to one invitation.
     */
    private final void checkIfInvited(String code, final UserInfo inviter, final UserInfo UserInfo) {
        logDebug("queryInvitee");

        LCQuery query = new LCQuery();
        query.setName("Invitations");
        query.equalTo("inviteeId", UserInfo.id).find(new IFoundCallback() {
            @Override
            public void found(List<? extends ISObject> result) {
                if (result != null && !result.isEmpty()) {
                    getProgressBar().setVisibility(View.GONE);
                    String msg = getContext().getString(R.string.you_have_been_invited);
                    showError(msg);
                } else {
                    saveInvitation(code, inviter, UserInfo);
                }

            }

            @Override
            public void onFailed() {
                getProgressBar().setVisibility(View.GONE);
                showError("Error: 4");
            }
        });
    }

    /**
     * Runs only after the save succeeds. It fetches the user's own code, stores it on the same
     * UserInfo, then requests the invitation list and counts, which RecordedCallback turns into
     * the success dialog.
     */
    private final void recordInvitation(final UserInfo UserInfo) {
        logDebug(("invitationRecorded. " + UserInfo.id + ", " + UserInfo.invitationCode));

        // the user's own code, made for a new user, as the premium dialog gets it
        InvitationRepository.companion.findUser(getContext(), UserInfo, invitationCode -> {
            UserInfo.invitationCode = invitationCode;
            InvitationRepository.companion.findInvitations(getContext(), UserInfo, new RecordedCallback(UserInfo));
            return Unit.INSTANCE;
        });
    }

    private final void trackEvent(String action) {
        Analytics.logEvent(getContext(), "InviteReceived", action);
    }

    /**
     * Writes one Invitations row linking inviter and invitee. The row is tagged with this app's
     * package name so checkRedeemed can later tell apps apart. Only a successful save moves the
     * chain on.
     */
    private final void saveInvitation(String code, UserInfo inviter, UserInfo UserInfo) {
        LCObject lco = new LCObject();
        lco.setName("Invitations");
        lco.put("invitationCode", code);
        lco.put("inviteeId", UserInfo.id);
        lco.put("language", UserInfo.language);
        lco.put("inviterId", inviter.id);
        lco.put("packageName", getContext().getPackageName());
        lco.save(new ISucceedCallback() {
            @Override
            public void onSucceed(String result) {
                recordInvitation(UserInfo);
            }

            @Override
            public void onFail(String error) {
                getProgressBar().setVisibility(View.GONE);
                showError("Error: 3");
            }
        });
    }

    /**
     * The alert is a separate dialog, so this one stays open behind it and the user can retry. OK
     * closes only the alert.
     */
    private final void showError(String msg) {
        (new AlertDialog.Builder(getContext(), R.style.Theme_AppCompat_Dialog))
                .setTitle(R.string.error)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, DismissListener.INSTANCE)
                .show();
    }

    private final void logDebug(String msg) {
        Logger.d("Invitation", msg);
    }

    public final View getProgressBar() {
        return this.progressBar;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final Context getHostContext() {
        return this.context;
    }

    public final String getCode() {
        return this.code;
    }

    @Subscribe
    public final void onUserLogin(UserLoginEvent event) {
        View input = this.findViewById(R.id.input_invitation_code);
        if (input != null) {
            input.setVisibility(View.VISIBLE);
        }

        redeemInvitation(event.user);
    }

    // Receives the invitee records and the two counts once the invitation has been stored.
    final class RecordedCallback extends Lambda implements Function3 {
        private final UserInfo user;

        RecordedCallback(UserInfo user) {
            // Arity 3 matches the three arguments that invoke unpacks.
            super(3);
            this.user = user;
        }

        @Override
        public Object invoke(Object result, Object level, Object inviteCount) {
            // The values arrive untyped from Kotlin. level and inviteCount are boxed Numbers, so
            // they are unboxed here.
            this.onRecorded((List) result, ((Number) level).intValue(), ((Number) inviteCount).intValue());
            return Unit.INSTANCE;
        }

        public final void onRecorded(List<ISObject> result, int level, int inviteCount) {
            getProgressBar().setVisibility(View.GONE);
            Context dialogContext = getContext();
            String invitationCode = this.user.invitationCode;
            (new InvitationSucceedDialog(dialogContext, invitationCode, level, inviteCount, true)).show();
            // Dismissing also triggers the dismiss listener, which unregisters this dialog from
            // EventBus.
            dismiss();
        }
    }
}
