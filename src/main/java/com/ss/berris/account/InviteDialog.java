/*
 * Dialog that shows the user's invitation code together with their invitation counts, and shares
 * an invite link. The counts are read from BerrisPreferences as InvitationRepository last stored
 * them, so nothing is fetched here. The share button sends plain text with the code and a store
 * link carrying the code as a referrer.
 */
package com.ss.berris.account;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.ss.a2is.aron.R;
import com.ss.berris.analytics.Analytics;
import com.ss.berris.impl.BerrisPreferences;

public final class InviteDialog extends Dialog {

    private final String invitationCode;
    private final Context context;
    private final String from;

    public InviteDialog(Context c, String code, String from) {
        super(c, R.style.MGDialog);
        context = c;
        invitationCode = code;
        this.from = from;

        // Logged on every construction, before the layout is set.
        Analytics.logEvent(getContext(), "Invite", this.from, "show");
        setContentView(R.layout.dialog_invite_friends);
        setCanceledOnTouchOutside(true);

        View view = findViewById(R.id.text_invitation_code);
        ((TextView) view).setText(invitationCode);

        Context context = getContext();
        BerrisPreferences prefs = new BerrisPreferences(context);
        // Arguments are passed as total then mine, matching buildRuleText's parameter order.
        View view3 = findViewById(R.id.invitation_rule_my_count);
        ((TextView) view3).setText(buildRuleText(prefs.getTotalInvitationCounting(), prefs.getInvitationCounting()));

        findViewById(R.id.btn_invite_friends)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View it) {
                        InviteDialog.this.shareInvitation();
                    }
                });
    }

    /**
     * The string resource receives mine first and total second, each wrapped in a colored font
     * tag; for example, total 7 and mine 2 fill the first slot with the tagged 2 and the second
     * with the tagged 7.
     */
    private final CharSequence buildRuleText(int total, int mine) {
        Spanned spanned = Html.fromHtml(getContext().getString(R.string.invite_friends_rule_my_count,
                new StringBuilder().append("<font color=\"#2bd8ff\">").append(mine).append("</font>").toString(),
                new StringBuilder().append("<font color=\"#2bd8ff\">").append(total).append("</font>").toString()));
        return spanned;
    }

    private final void shareInvitation() {
        Analytics.logEvent(getContext(), "Inviting", this.from, "share");

        String text = new StringBuilder()
                .append(getContext().getString(R.string.share_text, invitationCode))
                .append("\n")
                .toString();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        Context context = getContext();
        // %3D is the URL-encoded '=', so for package p and code abc the link ends
        // "id=p&referrer=invitation_code%3Dabc".
        intent.putExtra("android.intent.extra.TEXT",
                new StringBuilder()
                        .append(text)
                        .append("https://play.google.com/store/apps/details?id=")
                        .append(context.getPackageName())
                        .append("&referrer=invitation_code%3D")
                        .append(invitationCode)
                        .toString());
        // Started directly from the dialog's context, without a chooser.
        getContext().startActivity(intent);
    }
}
