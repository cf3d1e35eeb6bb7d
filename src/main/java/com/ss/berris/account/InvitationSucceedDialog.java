/*
 * Shows the result of a completed invitation: how many more invites reach the premium and VIP
 * thresholds from ThemeConfig, or a separate VIP dialog once the level already reaches the full
 * threshold. It also lets the user invite others with their own code. It logs an analytics event
 * saying whether this user was invited or was inviting.
 */
package com.ss.berris.account;

import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.ss.a2is.aron.R;
import com.ss.berris.analytics.Analytics;
import com.ss.berris.home.ThemeConfig;
import com.ss.berris.store.StoreFragment;

public final class InvitationSucceedDialog extends Dialog {
   /**
    * Opens its own dialog, separate from this one. The more button opens the store for this app's
    * package and then closes the VIP dialog.
    */
   private final void showVipDialog() {
      final Dialog vipDialog = new Dialog(getContext(), R.style.MGDialog);
      vipDialog.setContentView(R.layout.dialog_became_vip);
      vipDialog.show();
      View moreButton = vipDialog.findViewById(R.id.btn_more);
      if (moreButton != null) {
         moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
               StoreFragment.Companion.start(getContext(), getContext().getPackageName());
               vipDialog.dismiss();
            }
         });
      }

   }

   private final CharSequence buildMessage(int resId, int count) {
      // Wraps the count in a font tag before inserting it into the resource string, and
      // Html.fromHtml turns that markup into coloured text. Example: count 3 appears as a coloured
      // 3 within the message.
      Spanned message = Html.fromHtml(this.getContext().getString(resId, new Object[]{"<font color=\"#2bd8ff\">" + count + "</font>"}));
      return message;
   }

   public InvitationSucceedDialog(Context c, final String code, int level, int inviteCount, boolean invited) {
      super(c, R.style.MGDialog);
      Analytics.logEvent(this.getContext(), "InviteSucceed", invited ? "invited" : "inviting");
      this.setContentView(R.layout.dialog_invitation_succeed);
      // Example: with max level 5, full level 10 and 2 invites, the texts read 3 more to premium
      // and 8 more to VIP.
      if (ThemeConfig.accessor.getMaxLevel() > inviteCount) {
         TextView premiumText = (TextView) this.findViewById(R.id.invitation_content_to_premium);
         CharSequence message = this.buildMessage(R.string.content_more_to_premium, ThemeConfig.accessor.getMaxLevel() - inviteCount);
         premiumText.setText(message);
         TextView vipText = (TextView) this.findViewById(R.id.invitation_content_to_vip);
         message = this.buildMessage(R.string.content_more_to_vip_and, ThemeConfig.accessor.getFullLevel() - inviteCount);
         vipText.setText(message);
      } else if (level >= ThemeConfig.accessor.getFullLevel()) {
         this.showVipDialog();
         this.dismiss();
      } else {
         TextView premiumText = (TextView) this.findViewById(R.id.invitation_content_to_premium);
         // 8 is View.GONE. Premium has been reached, so only the VIP line remains, and its count
         // uses level rather than inviteCount.
         premiumText.setVisibility(8);
         TextView vipText = (TextView) this.findViewById(R.id.invitation_content_to_vip);
         CharSequence message = this.buildMessage(R.string.content_more_to_vip, ThemeConfig.accessor.getFullLevel() - level);
         vipText.setText(message);
      }

      this.findViewById(R.id.btn_invite_friends).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            Context dialogContext = InvitationSucceedDialog.this.getContext();
            (new InviteDialog(dialogContext, code, "succeed")).show();
         }
      });
      View tellFriendText = this.findViewById(R.id.text_tell_friend);
      // 0 and 8 are View.VISIBLE and View.GONE, so this hint shows only when the user was the
      // invitee.
      tellFriendText.setVisibility(invited ? 0 : 8);
      this.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            InvitationSucceedDialog.this.dismiss();
         }
      });
      this.setCanceledOnTouchOutside(true);
   }
}
