/*
 * Shows an upgrade dialog offering either a single-item purchase or VIP. It loads live prices from
 * the billing manager, runs the store purchase and records the result on the backend. The
 * constructor reads remote config and the stored promotion end, then bindViews builds the UI and
 * starts an asynchronous SKU query that fills skuMap and the price labels. A purchase flows from
 * the go-premium button through startPurchase into handlePurchaseResult, which writes a Purchases
 * row and, for VIP, a Users flag through updateVipState with bounded retries. Login is deferred
 * through loginCallback, which onUserLoggedIn fires only between show and dismiss, and every exit
 * ends in dismiss, which hands purchaseState to dismissCallback.
 */
package billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.ss.a2is.aron.R;
import com.ss.berris.BillingManager;
import com.ss.berris.account.InvitationRepository;
import com.ss.berris.account.InviteDialog;
import com.ss.berris.accounts.LoginActivity;
import com.ss.berris.analytics.EventLogger;
import com.ss.berris.dialog.ProgressDialogs;
import com.ss.berris.events.ToggleState;
import com.ss.berris.impl.AppUtils;
import com.ss.berris.impl.BerrisPreferences;
import com.ss.berris.saas.LCObject;
import com.ss.common.Logger;

import app.common.AppConfig;
import guard.ContextGuard;
import app.links.AppLinkHelper;

import indi.shinado.piping.account.UserInfo;
import indi.shinado.piping.account.UserLoginEvent;
import indi.shinado.piping.account.UserManager;
import indi.shinado.piping.bill.IBillManager;
import indi.shinado.piping.bill.PurchaseHistoryCallback;
import indi.shinado.piping.bill.PurchaseItem;
import indi.shinado.piping.bill.PurchaseItemCallback;
import indi.shinado.piping.bill.SkuItem;
import indi.shinado.piping.bill.SkusQueryCallback;
import indi.shinado.piping.saas.ISucceedCallback;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class PremiumDialog extends Dialog {
    public static final PremiumLauncher launcher = new PremiumLauncher(null);
    private final Activity activity;
    private final IBillManager billingManager;
    private final String trigger;
    private final PurchaseItemCallback purchaseCallback;
    /**
     * Outcome handed to dismissCallback. It starts at NONE and is overwritten by the purchase,
     * cancel, login, retry and earn-points paths, so whichever path writes last before dismiss
     * decides what the caller sees.
     */
    private BillingManager.PurchaseState purchaseState;
    /**
     * Starts as NoOpStateCallback, and dismiss invokes it without a null check.
     */
    private Function1<? super BillingManager.PurchaseState, Unit> dismissCallback;
    private final BerrisPreferences prefs;
    /**
     * Loaded at the end of bindViews and replaced by onUserLoggedIn. A null value sends VIP
     * recording and invites through launchLogin first.
     */
    private UserInfo user;
    /**
     * Keyed by sku and filled from the SKU query response. showPromotionDialog reads the original
     * and discount VIP entries from it, so the map is empty until the query answers.
     */
    private final HashMap<String, SkuItem> skuMap;
    /**
     * Epoch milliseconds, compared against System.currentTimeMillis in isPromotionExpired and in
     * the countdown.
     */
    private long promotionEnd;
    /**
     * Read from remote config. A value of 1 routes the free option to inviting friends and any
     * other value to earning points; 0 also hides the free button for the config trigger.
     */
    private final int inviteMode;
    /**
     * These flags are read once in the constructor, so later config changes do not reach a dialog
     * that is already built.
     */
    private final boolean singleEnabled;
    private final boolean showOriginalPrice;
    private final boolean showPromotion;
    private final boolean loginRequiredForVip;
    /**
     * 0 means the single card and 1 means VIP. selectOption sets it and the go-premium button
     * reads it.
     */
    private int selectedOption;
    /**
     * Ceiling on the retry counter for Users writes; enforceMaxRetry stops the loop once retry
     * reaches it.
     */
    private final int maxRetries;
    /**
     * The single pending action run by onUserLoggedIn. launchLogin overwrites it, so only the most
     * recent login request is kept; it starts as NoOpAction.
     */
    private Function0<Unit> loginCallback;

    /** Without a purchase callback. */
    public PremiumDialog(Activity activity, IBillManager billingManager, String name) {
        this(activity, billingManager, name, (PurchaseItemCallback) null);
    }

    /**
     * When bit 8 of mask is set, the supplied callback is discarded and null is used instead;
     * PurchaseHistoryListener calls this with 8 and a null marker.
     */
    public PremiumDialog(Activity activity, IBillManager billingManager, String name, PurchaseItemCallback callback,
            int mask, DefaultConstructorMarker marker) {
        this(activity, billingManager, name, (mask & 8) != 0 ? (PurchaseItemCallback) null : callback);
    }

    /**
     * Pads values below 10 with one leading zero: 7 becomes "07", while 12 and 100 are unchanged.
     */
    private final String formatTwoDigits(int value) {
        return value >= 10 ? String.valueOf(value) : "0" + value;
    }

    /**
     * Shows the invite dialog for the user's invitation code and then dismisses this dialog. When
     * the code is not already on the user, it first fetches it through InvitationRepository behind
     * a progress dialog.
     */
    private final void showInviteDialog(UserInfo user) {
        String code = user.invitationCode;
        if (code != null) {
            log("display invite dialog 1");
            new InviteDialog(getContext(), code, "premium").show();
            dismiss();
        } else {
            String title = getContext().getString(R.string.loading);
            String message = getContext().getString(R.string.please_wait);
            final Dialog progress = ProgressDialogs.factory.show(getContext(), title, message);
            // Runs when the lookup answers. The progress dialog closes in both outcomes, and a
            // null code leaves this premium dialog open with a long toast (duration 1).
            Function1<String, Unit> onCode = invitationCode -> {
                progress.dismiss();
                if (invitationCode != null) {
                    new InviteDialog(getContext(), invitationCode, "premium").show();
                    dismiss();
                } else {
                    Toast.makeText(getContext(), "Error: 1", 1).show();
                }
                return Unit.INSTANCE;
            };
            InvitationRepository.companion.findUser(getContext(), user, onCode);
        }
    }

    /**
     * Sets isVIP on the logged-in user's Users row and does nothing for the single SKU. On success
     * it sets PURCHASED, notifies purchaseCallback, closes progress and replaces this dialog with
     * the VIP confirmation. this.user must be non-null; handlePurchaseResult ensures this by
     * running the write only after login when no user is known.
     */
    private final void updateVipState(final PurchaseItem it, final int retry, final Dialog progress) {
        log("updateing VIP states");
        if (!TextUtils.equals(it.skuId, ProductSkus.accessor.getSingleSku())) {
            LCObject obj = new LCObject();
            obj.setName("Users");
            obj.setObjectId(this.user.id);
            obj.put("isVIP", true);
            obj.save(new ISucceedCallback() {
                @Override
                public void onFail(String error) {
                    PremiumDialog.this.log("update purchase failed: " + error);
                    P3Analytics.tracker.track(PremiumDialog.this.getActivity(), PremiumDialog.this.getTrigger(), "Retry");
                    // The first write uses retry 0, so with maxRetries at 5 up to six writes
                    // happen. A failure at retry 5 ends the loop inside enforceMaxRetry, which
                    // also dismisses this dialog.
                    if (!PremiumDialog.this.enforceMaxRetry(it, retry)) {
                        PremiumDialog.this.updateVipState(it, retry + 1, progress);
                        // The toast shows the number of the attempt that just failed, for example
                        // 0 after the first failure.
                        Toast.makeText(PremiumDialog.this.getContext(),
                                PremiumDialog.this.getContext().getString(R.string.retry_on_failure_to_write_purchase_info, retry),
                                1).show();
                    } else {
                        // enforceMaxRetry has already reported the failure and shown the alert, so
                        // only the progress dialog is left to close.
                        if (progress != null) {
                            progress.dismiss();
                        }
                    }
                }

                @Override
                public void onSucceed(String result) {
                    PremiumDialog.this.log("update purchase succeed");
                    PremiumDialog.this.setPurchaseState(BillingManager.PurchaseState.PURCHASED);
                    PurchaseItemCallback callback = PremiumDialog.this.getPurchaseCallback();
                    if (callback != null) {
                        callback.onPurchasesUpdated(it);
                    }

                    if (progress != null) {
                        progress.dismiss();
                    }

                    PremiumDialog.this.showVipDialog();
                }
            });
        }
    }

    /**
     * Adds a Purchases row describing the purchase and reports the save to callback as true or
     * false through SaveResultCallback. A missing user or user id is stored as an empty uId, and a
     * missing stored original as an empty string, so every field is always written.
     */
    private final void recordPurchase(PurchaseItem it, int state, Function1<? super Boolean, Unit> callback) {
        this.log("updating purchase record....");
        LCObject obj = new LCObject();
        obj.setName("Purchases");
        UserInfo current = this.user;
        String userId;
        if (current == null || (userId = current.id) == null) {
            userId = "";
        }
        obj.put("uId", userId);
        obj.put("sku", it.skuId);
        obj.put("price", it.price);
        obj.put("states", state);
        obj.put("version", AppUtils.getVersionName());
        obj.put("packageName", getContext().getPackageName());
        obj.put("orderId", it.orderId);
        String original = this.prefs.getOriginal();
        obj.put("original", original != null ? original : "");
        UserInfo logged = this.user;
        this.log(new StringBuilder().append("update purchase: ").append(logged != null ? logged.id : null)
                .append(", ").append(it.skuId).toString());
        obj.save(new SaveResultCallback(callback));
    }

    /**
     * Routes a completed store purchase by its order id and SKU. An id that fails isPlayStoreId is
     * recorded with ERROR_CODE_INVALID_ID, reported as PURCHASE_FAILED and answered with an alert
     * offering an email. A valid single purchase sets the secondary flag, records it and offers
     * the discounted VIP. A valid VIP purchase sets the local VIP flag, then records the purchase
     * and updates the Users row, logging in first when no user is known.
     */
    private final void handlePurchaseResult(final PurchaseItem it, final Dialog progress) {
        if (!AppLinkHelper.LinkUtils.isPlayStoreId(it.orderId)) {
            P3Analytics.tracker.track(this.activity, this.trigger, "invalidOrderId");
            this.recordPurchase(it, PurchaseItem.ERROR_CODE_INVALID_ID, NoOpBooleanCallback.INSTANCE);
            this.purchaseState = BillingManager.PurchaseState.PURCHASE_FAILED;
            PurchaseItemCallback callback = this.purchaseCallback;
            if (callback != null) {
                callback.onPurchasesUpdated(it);
            }

            // progress must be non-null here; both callers pass the progress dialog they opened
            // before startPurchase.
            progress.dismiss();
            this.createAlertBuilder().setTitle(R.string.invalid_id).setMessage(R.string.failed_to_purchase_invalid_id)
                    .setPositiveButton(R.string.send_email, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface di, int btn) {
                    // SENDTO with a mailto URI limits the chooser to mail apps, and the offending
                    // order id is placed in the body text.
                    Intent intent = new Intent("android.intent.action.SENDTO");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", "Aris Premium Invalid Order id: " + it.orderId);
                    intent.putExtra("android.intent.extra.TITLE", "Aris Premium Invalid Order Id");
                    intent.setData(Uri.parse("mailto:support@mail.example"));
                    intent.putExtra("android.intent.extra.SUBJECT", "");
                    PremiumDialog.this.getActivity().startActivity(Intent.createChooser(intent,
                            PremiumDialog.this.getContext().getString(R.string.send_email)));
                    di.dismiss();
                }
            }).show();
        } else {
            // The label becomes the suffix of the analytics event, for example updateSingle or
            // updateVIP.
            String label = TextUtils.equals(it.skuId, ProductSkus.accessor.getSingleSku()) ? "Single" : "VIP";
            P3Analytics.tracker.track(this.activity, this.trigger, "update" + label);
            // The single path notifies purchaseCallback immediately, while the VIP path notifies
            // it only after the Users write succeeds in updateVipState.
            if (TextUtils.equals(it.skuId, ProductSkus.accessor.getSingleSku())) {
                this.prefs.setPremiumSecondary(true);
                this.recordPurchase(it, PurchaseItem.CODE_SUCCEED, NoOpBooleanCallback.INSTANCE);
                progress.dismiss();
                this.purchaseState = BillingManager.PurchaseState.PURCHASED;
                PurchaseItemCallback callback = this.purchaseCallback;
                if (callback != null) {
                    callback.onPurchasesUpdated(it);
                }

                this.showPromotionDialog();
            } else {
                this.prefs.setPremiumVip(true);
                // With no user, recording and the Users write wait for onUserLoggedIn to run this
                // action; by then the user field is set, so the record carries the new id.
                if (this.user == null) {
                    Function0<Unit> callback = () -> {
                        // The Boolean save result is ignored, so the VIP write starts whether or
                        // not the Purchases row was saved.
                        recordPurchase(it, PurchaseItem.CODE_SUCCEED, saved -> {
                            updateVipState(it, 0, progress);
                            return Unit.INSTANCE;
                        });
                        return Unit.INSTANCE;
                    };
                    this.launchLogin(callback);
                } else {
                    this.recordPurchase(it, PurchaseItem.CODE_SUCCEED, saved -> {
                        updateVipState(it, 0, progress);
                        return Unit.INSTANCE;
                    });
                }
            }

            // mask 2: the second argument takes its default value
            EventBus.getDefault().post(new ToggleState(true, false, 2, null));
        }
    }

    /**
     * Opens the earn-points screen and closes this dialog. EARN_POINTS is set before dismiss so
     * that dismissCallback receives it. A non-null reason becomes the suffix of the analytics
     * event, for example earn_points_by_button.
     */
    private final void earnPoints(String reason) {
        if (reason != null) {
            P3Analytics.tracker.trackBy(this.activity, this.trigger, "earn_points_by_" + reason);
        }

        EarnPointsFragment.Companion.launch(getContext(), this.trigger + "_btn");
        this.purchaseState = BillingManager.PurchaseState.EARN_POINTS;
        this.dismiss();
    }

    /**
     * Stores callback as the pending action and opens LoginActivity. The action runs only from
     * onUserLoggedIn, which requires this dialog to still be shown and registered on EventBus.
     */
    private final void launchLogin(Function0<Unit> callback) {
        this.loginCallback = callback;
        this.getContext().startActivity(new Intent(this.getContext(), LoginActivity.class));
    }

    /**
     * Refreshes the promotion labels once a second until promotionEnd passes. After that it shows
     * promotion-over text, or, when extend is set, moves the end one hour (3,600,000 ms) later.
     * The first tick runs synchronously; later ticks are posted to a Handler bound to the calling
     * thread's Looper, so the caller needs a thread that has one.
     */
    private final void startCountdown(final boolean extend, final TextView text, final TextView lastMin) {
        final Handler handler = new Handler();

        (new Runnable() {
            @Override
            public void run() {
                // The remaining time is recomputed from the clock on every tick instead of being
                // decremented, so late ticks do not drift. For example, 90,500 ms left displays
                // 00:01:30.
                long left = PremiumDialog.this.getPromotionEnd() - System.currentTimeMillis();
                if (left > 0L) {
                    if (text != null) {
                        text.setText(PremiumDialog.this.getContext().getString(R.string.promotion_ends_in,
                                PremiumDialog.this.formatCountdown(left)));
                    }

                    if (lastMin != null) {
                        lastMin.setText(Html.fromHtml(PremiumDialog.this.getContext().getString(
                                R.string.last_minute_discount_content, PremiumDialog.this.formatCountdown(left))));
                    }

                    handler.postDelayed(this, 1000L);
                } else if (extend) {
                    // This branch posts no further tick, so both labels keep their last text.
                    PremiumDialog.this.setPromotionEnd(PremiumDialog.this.getPromotionEnd() + 3600000L);
                } else {
                    if (text != null) {
                        text.setText(R.string.promotion_is_over);
                    }

                    if (lastMin != null) {
                        lastMin.setText(R.string.promotion_is_over);
                    }
                }
            }
        }).run();
    }

    /**
     * When retry has reached maxRetries, returns true and ends the purchase: it sets
     * PURCHASE_FAILED, reports onPurchaseCancelled with code -203, dismisses this dialog and shows
     * an alert offering an email. Otherwise it returns false and the caller writes again.
     */
    private final boolean enforceMaxRetry(PurchaseItem it, int retry) {
        if (retry >= this.maxRetries) {
            P3Analytics.tracker.track(this.activity, this.trigger, "MaxRetry");
            // Set before the dismiss below so that dismissCallback receives PURCHASE_FAILED.
            this.purchaseState = BillingManager.PurchaseState.PURCHASE_FAILED;
            PurchaseItemCallback callback = this.purchaseCallback;
            if (callback != null) {
                callback.onPurchaseCancelled(it, -203);
            }

            this.dismiss();
            this.createAlertBuilder().setTitle(R.string.failed).setMessage(R.string.failed_to_write_purchase_info)
                    .setPositiveButton(R.string.send_email, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface di, int btn) {
                    Intent intent = new Intent("android.intent.action.SENDTO");
                    intent.setType("text/plain");
                    intent.putExtra("android.intent.extra.TEXT", "Error message: [max retry reached]");
                    intent.putExtra("android.intent.extra.TITLE", "Aris Premium Error in purchasing VIP");
                    intent.setData(Uri.parse("mailto:support@mail.example"));
                    intent.putExtra("android.intent.extra.SUBJECT", "");
                    PremiumDialog.this.getContext().startActivity(Intent.createChooser(intent,
                            PremiumDialog.this.getContext().getString(R.string.send_email)));
                    di.dismiss();
                }
            }).show();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, truncating any partial second. For
     * example, 3,725,000 ms is 3725 s, giving 1 h, 2 min, 5 s and "01:02:05". Hours are not
     * wrapped at 24, so 100 hours prints "100:00:00".
     */
    private final String formatCountdown(long ms) {
        int secsTotal = (int) (ms / 1000);
        int hours = secsTotal / 3600;
        int minutes = (secsTotal - hours * 3600) / 60;
        int secs = secsTotal % 60;
        return this.formatTwoDigits(hours) + ":" + this.formatTwoDigits(minutes) + ":" + this.formatTwoDigits(secs);
    }

    /**
     * Highlights one option: 0 selects the single card and any other value selects VIP. With 0,
     * the two VIP feature rows turn grey with strike-through and cross icons; otherwise they turn
     * white with ticks. The choice is stored in selectedOption for the go-premium button.
     */
    private final void selectOption(int i) {
        TextView vip1Tv = (TextView) this.findViewById(R.id.vip1Tv);
        TextView vip2Tv = (TextView) this.findViewById(R.id.vip2Tv);
        ImageView vip1Icon = (ImageView) this.findViewById(R.id.vip1Icon);
        ImageView vip2Icon = (ImageView) this.findViewById(R.id.vip2Icon);
        CardView singleSelection = (CardView) this.findViewById(R.id.premium_selection_single);
        CardView multipleSelection = (CardView) this.findViewById(R.id.premium_selection_multiple);
        int multipleColor;
        if (i == 0) {
            vip1Tv.setTextColor(getContext().getResources().getColor(R.color.gray));
            // strike-through, anti-aliased
            vip1Tv.getPaint().setFlags(17);
            vip2Tv.setTextColor(getContext().getResources().getColor(R.color.gray));
            vip2Tv.getPaint().setFlags(17);
            vip1Icon.setImageResource(R.drawable.ic_premium_cross);
            vip2Icon.setImageResource(R.drawable.ic_premium_cross);
            singleSelection.setCardBackgroundColor(getContext().getResources().getColor(R.color.blue));
            multipleColor = getContext().getResources().getColor(R.color.backgroundDialog);
        } else {
            vip1Tv.setTextColor(getContext().getResources().getColor(R.color.white));
            // A flag value of 0 clears strike-through and anti-aliasing together.
            vip1Tv.getPaint().setFlags(0);
            vip2Tv.setTextColor(getContext().getResources().getColor(R.color.white));
            vip2Tv.getPaint().setFlags(0);
            vip1Icon.setImageResource(R.drawable.ic_premium_tick);
            vip2Icon.setImageResource(R.drawable.ic_premium_tick);
            singleSelection.setCardBackgroundColor(getContext().getResources().getColor(R.color.backgroundDialog));
            multipleColor = getContext().getResources().getColor(R.color.blue);
        }

        multipleSelection.setCardBackgroundColor(multipleColor);
        this.selectedOption = i;
    }

    /**
     * Tracks the source, then shows the invite dialog. With no user it logs in first, and the
     * deferred call uses the user that onUserLoggedIn has just stored.
     */
    private final void inviteFriends(String reason) {
        P3Analytics.tracker.trackBy(this.activity, this.trigger, "invite_by_" + reason);
        if (this.user == null) {
            this.launchLogin(() -> {
                log("startInviteFriend 1");
                showInviteDialog(getUser());
                return Unit.INSTANCE;
            });
        } else {
            this.log("startInviteFriend 2");
            this.showInviteDialog(this.user);
        }
    }

    private final void log(String string) {
        Logger.d("PremiumDialog", string);
    }

    /**
     * Must run before bindViews, because the price labels, the countdown and the SKU choice all
     * compare against promotionEnd.
     */
    private final void loadPromotionEnd() {
        this.promotionEnd = this.prefs.getPromotionEndTime();
    }

    /**
     * The tooManyVideos trigger is never treated as expired, gets no countdown and never shows the
     * free button.
     */
    private final boolean isTooManyVideos() {
        return TextUtils.equals(this.trigger, "tooManyVideos");
    }

    /**
     * Builds the whole dialog. It inflates the layout, sets titles by trigger, fills both option
     * cards, wires the selection, free, purchase, cancel and login buttons, and starts the SKU
     * price query. It is called once from the constructor, so every config field it reads must
     * already be assigned.
     */
    private final void bindViews() {
        // Must come first, because every findViewById below relies on the inflated layout.
        this.setContentView(R.layout.dialog_go_premium);
        int textRes;
        // The two theme triggers share one subtitle, and the other known triggers set their own.
        // Any other trigger shows the generic explanation only when ContextGuard is enabled;
        // otherwise it keeps the layout's default text.
        if (!TextUtils.equals(this.trigger, "applyTheme") && !TextUtils.equals(this.trigger, "configTheme")) {
            if (TextUtils.equals(this.trigger, "features")) {
                TextView subTitle = (TextView) this.findViewById(R.id.premium_dialog_subtitle_tv);
                subTitle.setVisibility(0);
                textRes = R.string.feature_require_premium;
                subTitle.setText(textRes);
            } else if (TextUtils.equals(this.trigger, "tooManyVideos")) {
                ((TextView) this.findViewById(R.id.premium_dialog_title_tv)).setText(R.string.tired_of_videos);
                TextView subTitle = (TextView) this.findViewById(R.id.premium_dialog_subtitle_tv);
                subTitle.setVisibility(0);
                textRes = R.string.unlock_widget_promotion;
                subTitle.setText(textRes);
            } else if (TextUtils.equals(this.trigger, "Ads")) {
                ((TextView) this.findViewById(R.id.premium_dialog_title_tv)).setText(R.string.too_many_ads);
                TextView subTitle = (TextView) this.findViewById(R.id.premium_dialog_subtitle_tv);
                subTitle.setVisibility(0);
                textRes = R.string.remove_ads_n_unlock_widget;
                subTitle.setText(textRes);
            } else if (ContextGuard.INSTANCE.isEnabled()) {
                TextView subTitle = (TextView) this.findViewById(R.id.premium_dialog_subtitle_tv);
                subTitle.setVisibility(0);
                textRes = R.string.pro_premium_explained;
                subTitle.setText(textRes);
            }
        } else {
            TextView subTitle = (TextView) this.findViewById(R.id.premium_dialog_subtitle_tv);
            subTitle.setVisibility(0);
            textRes = R.string.theme_contains_locked_feature;
            subTitle.setText(textRes);
        }

        this.setCanceledOnTouchOutside(true);
        final CardView singleLayout = (CardView) this.findViewById(R.id.premium_selection_single);
        final CardView multipleLayout = (CardView) this.findViewById(R.id.premium_selection_multiple);
        final TextView btnFreeOption = (TextView) this.findViewById(R.id.btn_free_option);
        // With single enabled, the left card sells the single item. Otherwise it advertises the
        // free route, describing invites when inviteMode is 1 and earning points for any other
        // value.
        if (this.singleEnabled) {
            ((TextView) singleLayout.findViewById(R.id.purchase_title)).setText(R.string.title_subscribe_single);
            ((TextView) singleLayout.findViewById(R.id.purchase_desc)).setText(R.string.access_single);
            ((TextView) singleLayout.findViewById(R.id.purchase_price)).setText(R.string.price_inapp_single);
            btnFreeOption.setVisibility(0);
        } else {
            int descRes;
            if (this.inviteMode == 1) {
                ((TextView) singleLayout.findViewById(R.id.purchase_title)).setText(R.string.title_purchase_invite_friends);
                descRes = R.string.desc_purchase_invite_friends;
            } else {
                ((TextView) singleLayout.findViewById(R.id.purchase_title)).setText(R.string.title_purchase_invite_friends);
                descRes = R.string.desc_purchase_earn_points;
            }

            ((TextView) singleLayout.findViewById(R.id.purchase_desc)).setText(descRes);
            ((TextView) singleLayout.findViewById(R.id.purchase_price)).setText(R.string.price_purchase_invite_friends);
            btnFreeOption.setVisibility(8);
        }

        ((TextView) multipleLayout.findViewById(R.id.purchase_title)).setText(R.string.title_subscribe_vip);
        ((TextView) multipleLayout.findViewById(R.id.purchase_desc)).setText(R.string.access_vip);
        ((TextView) multipleLayout.findViewById(R.id.purchase_price)).setText(R.string.price_inapp_vip);
        View.OnClickListener selectionListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // In pro production the selection is fixed and taps on either card do nothing.
                if (!AppUtils.isProProduction()) {
                    PremiumDialog.this.selectOption(v.getId() == R.id.premium_selection_multiple ? 1 : 0);
                }
            }
        };
        singleLayout.setOnClickListener(selectionListener);
        multipleLayout.setOnClickListener(selectionListener);
        // Repurposes the free-option button: Cancel for theme triggers, invite or earn points for
        // the config trigger with a nonzero inviteMode, and hidden otherwise. This overrides the
        // visibility set in the single-card branch above.
        if (TextUtils.equals(this.trigger, "applyTheme") || TextUtils.equals(this.trigger, "configTheme")) {
            btnFreeOption.setText(R.string.cancel);
            View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    PremiumDialog.this.dismiss();
                }
            };
            btnFreeOption.setOnClickListener(cancelListener);
        } else if (TextUtils.equals(this.trigger, "config") && this.inviteMode != 0) {
            btnFreeOption.setVisibility(0);
            textRes = this.inviteMode == 1 ? R.string.invite_friends : R.string.earn_points;
            btnFreeOption.setText(textRes);
            View.OnClickListener freeListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    if (PremiumDialog.this.getInviteMode() == 1) {
                        PremiumDialog.this.inviteFriends("button");
                    } else {
                        PremiumDialog.this.earnPoints("button");
                    }
                }
            };
            btnFreeOption.setOnClickListener(freeListener);
        } else {
            btnFreeOption.setVisibility(8);
        }

        // Applied last so it overrides every branch above.
        if (this.isTooManyVideos()) {
            btnFreeOption.setVisibility(8);
        }

        // VIP is preselected and the card colours are painted, matching selectedOption's initial
        // value of 1.
        this.selectOption(1);
        String[] skus;
        // The themes trigger queries only the two VIP prices, so under it skuMap never holds the
        // discount SKU and showPromotionDialog just dismisses.
        if (TextUtils.equals(this.trigger, "themes")) {
            skus = new String[]{ProductSkus.accessor.getVipSku(), ProductSkus.accessor.getVipOriginalSku()};
        } else {
            skus = new String[]{ProductSkus.accessor.getSingleSku(), ProductSkus.accessor.getVipSku(),
                    ProductSkus.accessor.getVipDiscountSku(), ProductSkus.accessor.getVipOriginalSku()};
        }

        List<String> skuList = CollectionsKt.listOf(skus);
        // The query is asynchronous. skuMap and the price labels stay empty until the response
        // arrives, and a null list leaves the layout's default prices in place.
        this.billingManager.query(skuList, ProductSkus.accessor.getInAppType(), new SkusQueryCallback() {
            @Override
            public final void onSkuDetailsResponse(List<SkuItem> list) {
                if (list != null) {
                    // skuMap is filled before the label loop, so it holds every returned SKU,
                    // including ones the loop skips.
                    for (SkuItem item : list) {
                        PremiumDialog.this.getSkuMap().put(item.sku, item);
                    }

                    // Only the single and VIP SKUs reach the purchase_price write at the end of
                    // the loop. The original VIP SKU, the discount SKU and skipped cases all
                    // continue before it.
                    for (SkuItem item : list) {
                        PremiumDialog.this.log("sku: " + item.sku);
                        String sku = item.sku;
                        View card;
                        if (TextUtils.equals(sku, ProductSkus.accessor.getSingleSku())) {
                            // The single price is shown only when single is for sale and the build
                            // is not pro production.
                            if (!PremiumDialog.this.isSingleEnabled() || AppUtils.isProProduction()) {
                                continue;
                            }

                            // For tooManyVideos the single card's main price is left untouched,
                            // and only the struck original-price line may be set.
                            if (PremiumDialog.this.isTooManyVideos()) {
                                ViewGroup group = (ViewGroup) PremiumDialog.this.findViewById(R.id.premium_selection_single);
                                if (PremiumDialog.this.isShowOriginalPrice()) {
                                    TextView originalTv = (TextView) group.findViewById(R.id.purchase_price_original);
                                    originalTv.setText(Html.fromHtml(PremiumDialog.this.getContext()
                                            .getString(R.string.promotion_original_price, item.price)));
                                }
                                continue;
                            }

                            card = PremiumDialog.this.findViewById(R.id.premium_selection_single);
                        } else if (TextUtils.equals(sku, ProductSkus.accessor.getVipSku())) {
                            // After the promotion ends, the VIP card instead shows the original
                            // price, set in the original-SKU branch.
                            if (PremiumDialog.this.isPromotionExpired()) {
                                continue;
                            }

                            card = PremiumDialog.this.findViewById(R.id.premium_selection_multiple);
                        } else {
                            if (TextUtils.equals(sku, ProductSkus.accessor.getVipOriginalSku())) {
                                // The original VIP price string is handed to
                                // ProductSkus.accessor.setRedeemCode every time it arrives.
                                ProductSkus.accessor.setRedeemCode(item.price);
                                ViewGroup group = (ViewGroup) PremiumDialog.this.findViewById(R.id.premium_selection_multiple);
                                if (PremiumDialog.this.isPromotionExpired()) {
                                    ((TextView) group.findViewById(R.id.purchase_price)).setText(item.price);
                                    if (PremiumDialog.this.isShowPromotion()) {
                                        ((TextView) group.findViewById(R.id.purchase_price_promotion))
                                                .setText(R.string.promotion_is_over);
                                    }
                                    continue;
                                }

                                if (PremiumDialog.this.isShowOriginalPrice()) {
                                    TextView originalTv = (TextView) group.findViewById(R.id.purchase_price_original);
                                    originalTv.setText(Html.fromHtml(PremiumDialog.this.getContext()
                                            .getString(R.string.promotion_original_price, item.price)));
                                }

                                // The countdown starts only here, so it needs the original VIP SKU
                                // in the response. For example, a promotion ending in 90 seconds
                                // shows 00:01:30 and then the promotion-over text.
                                if (PremiumDialog.this.isShowPromotion() && !PremiumDialog.this.isTooManyVideos()) {
                                    PremiumDialog.this.startCountdown(false,
                                            (TextView) group.findViewById(R.id.purchase_price_promotion),
                                            (TextView) PremiumDialog.this.findViewById(R.id.last_minute_counting));
                                }
                            }

                            continue;
                        }

                        ((TextView) card.findViewById(R.id.purchase_price)).setText(item.price);
                    }
                }
            }
        });
        // In pro production the single card is greyed and labelled as already premium, in addition
        // to the price rules above.
        if (AppUtils.isProProduction()) {
            CardView singleCard = (CardView) this.findViewById(R.id.premium_selection_single);
            // gray
            singleCard.setCardBackgroundColor(-7829368);
            ((TextView) singleCard.findViewById(R.id.purchase_price)).setText(R.string.you_are_premium);
        }

        this.findViewById(R.id.btn_go_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View btn) {
                final String label = PremiumDialog.this.getSelectedOption() == 0 ? "Single" : "VIP";
                P3Analytics.tracker.track(PremiumDialog.this.getActivity(), PremiumDialog.this.getTrigger(), "start" + label);
                // Option 0 buys the single SKU. Option 1 buys the promotional VIP SKU while the
                // promotion runs and the original VIP SKU after it ends, matching the price the
                // card displays.
                final String sku = PremiumDialog.this.getSelectedOption() == 0 ? ProductSkus.accessor.getSingleSku()
                        : (PremiumDialog.this.isPromotionExpired() ? ProductSkus.accessor.getVipOriginalSku()
                        : ProductSkus.accessor.getVipSku());
                // Kept as a function so it can run now or later from loginCallback. A user already
                // flagged as VIP just closes the dialog.
                Function0<Unit> purchaseAction = () -> {
                    UserInfo info = PremiumDialog.this.getUser();
                    if (info != null && info.isVIPPremium) {
                        PremiumDialog.this.dismiss();
                    } else {
                        String title = PremiumDialog.this.getContext().getString(R.string.purchase_in_progress);
                        String message = PremiumDialog.this.getContext().getString(R.string.please_wait_until_dismiss);
                        final Dialog progress = ProgressDialogs.factory.show(PremiumDialog.this.getActivity(), title, message);
                        // A false return from startPurchase is tracked as failed plus the label,
                        // for example failedVIP.
                        if (!PremiumDialog.this.getBillingManager().startPurchase(sku, new PurchaseItemCallback() {
                            @Override
                            public void onPurchaseCancelled(PurchaseItem item, int code) {
                                PremiumDialog.this.log("cancelled: " + code);
                                // Only CODE_CANCELLED counts as a user cancellation; every other
                                // code becomes PURCHASE_FAILED.
                                PremiumDialog.this.setPurchaseState(code == PurchaseItem.CODE_CANCELLED
                                        ? BillingManager.PurchaseState.PURCHASE_CANCELLED
                                        : BillingManager.PurchaseState.PURCHASE_FAILED);
                                P3Analytics.tracker.track(PremiumDialog.this.getActivity(), PremiumDialog.this.getTrigger(),
                                        "cancel" + label);
                                P3Analytics.tracker.track(PremiumDialog.this.getActivity(), code);
                                progress.dismiss();
                                PremiumDialog.this.doNothing();
                                PurchaseItemCallback callback = PremiumDialog.this.getPurchaseCallback();
                                if (callback != null) {
                                    callback.onPurchaseCancelled(item, code);
                                }
                            }

                            @Override
                            public void onPurchasesUpdated(PurchaseItem purchase) {
                                // Buckets the time since install for analytics. For example, 25
                                // minutes gives hours 0, minutes 25 and level "4"; anything from
                                // 180 minutes on is level "8".
                                long elapsed = System.currentTimeMillis() - PremiumDialog.this.getPrefs().getInstalledTime();
                                long hours = elapsed / 3600000L;
                                long minutes = elapsed / 60000L;
                                String level = minutes < 5 ? "1"
                                        : minutes < 10 ? "2"
                                        : minutes < 20 ? "3"
                                        : minutes < 30 ? "4"
                                        : minutes < 60 ? "5"
                                        : minutes < 120 ? "6"
                                        : minutes < 180 ? "7" : "8";
                                EventLogger.logEvent(PremiumDialog.this.getActivity(), "PurchaseTime", "hour",
                                        String.valueOf(hours));
                                EventLogger.logEvent(PremiumDialog.this.getActivity(), "PurchaseTime_level_" + level);
                                PremiumDialog.this.handlePurchaseResult(purchase, progress);
                            }
                        })) {
                            P3Analytics.tracker.track(PremiumDialog.this.getActivity(), PremiumDialog.this.getTrigger(),
                                    "failed" + label);
                        }
                    }
                    return Unit.INSTANCE;
                };
                // Checks before buying. VIP without a user id logs in first when config requires
                // it, with the purchase deferred to loginCallback. Option 0 without single enabled
                // takes the invite or earn-points route and never calls startPurchase.
                if (PremiumDialog.this.getSelectedOption() == 1) {
                    if (!PremiumDialog.this.hasUserId() && PremiumDialog.this.isLoginRequiredForVip()) {
                        P3Analytics.tracker.track(PremiumDialog.this.getActivity(), PremiumDialog.this.getTrigger(), "login4VIP");
                        PremiumDialog.this.launchLogin(purchaseAction);
                        return;
                    }
                } else if (!PremiumDialog.this.isSingleEnabled()) {
                    if (PremiumDialog.this.getInviteMode() == 1) {
                        PremiumDialog.this.inviteFriends("option0");
                    } else {
                        PremiumDialog.this.earnPoints("option0");
                    }

                    return;
                }

                purchaseAction.invoke();
            }
        });
        View btnCancel = this.findViewById(R.id.btn_cancel);
        if (btnCancel != null) {
            View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Only a purchaseCallback that implements CancelCallback hears about this
                    // button; dismiss still reports purchaseState as usual.
                    if (PremiumDialog.this.getPurchaseCallback() instanceof PremiumDialog.CancelCallback) {
                        ((PremiumDialog.CancelCallback) PremiumDialog.this.getPurchaseCallback()).onCancelClick();
                    }

                    PremiumDialog.this.dismiss();
                }
            };
            btnCancel.setOnClickListener(cancelListener);
        }

        // Read last, but the listeners above read user only when clicked, so they still see this
        // value.
        this.user = (new UserManager(this.getContext())).getUser();
        TextView btnLogin = (TextView) this.findViewById(R.id.btn_login);
        if (this.user == null) {
            this.log("user is null");
            btnLogin.setText(Html.fromHtml(this.getContext().getString(R.string.login_if_have_account)));
            btnLogin.setVisibility(0);
            View.OnClickListener loginListener = new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // After login, a user whose local VIP preference is set closes the dialog;
                    // anyone else gets a short welcome toast and the dialog stays open.
                    PremiumDialog.this.launchLogin(() -> {
                        if (PremiumDialog.this.getPrefs().isPremiumVip()) {
                            PremiumDialog.this.dismiss();
                        } else {
                            Toast.makeText(PremiumDialog.this.getContext(), R.string.welcome_back, 0).show();
                        }
                        return Unit.INSTANCE;
                    });
                }
            };
            btnLogin.setOnClickListener(loginListener);
        } else {
            this.log(new StringBuilder().append("how come user is not null??? ").append(this.user.nickName).toString());
            btnLogin.setVisibility(8);
        }

        P3Analytics.tracker.track(this.activity, this.trigger, "display" + this.trigger);
    }

    private final void doNothing() {
    }

    /**
     * tooManyVideos never expires, so it keeps the promotional VIP SKU and price. For every other
     * trigger, the promotion is over once promotionEnd is in the past.
     */
    private final boolean isPromotionExpired() {
        return this.isTooManyVideos() ? false : this.promotionEnd < System.currentTimeMillis();
    }

    private final AlertDialog.Builder createAlertBuilder() {
        return new AlertDialog.Builder(this.getContext(), R.style.Base_Theme_AppCompat_Dialog);
    }

    /**
     * Replaces this dialog with the became-VIP confirmation. The dismiss here reports the current
     * purchaseState, which is PURCHASED on the path from updateVipState.
     */
    private final void showVipDialog() {
        P3Analytics.tracker.track(this.activity, this.trigger, "displayVIPDialog");
        Dialog vipDialog = new Dialog(this.getContext(), R.style.MGDialog);
        vipDialog.setContentView(R.layout.dialog_became_vip);
        vipDialog.show();
        AppLinkHelper.LinkUtils.bindMoreButton(vipDialog);
        this.dismiss();
    }

    /**
     * Offers a discounted VIP after a single purchase, using prices cached in skuMap; if either
     * the original or the discount entry is missing, it just dismisses. Users with an id see the
     * buy button, and others see a login button that buys after login. Cancelling the offer
     * dismisses this dialog as well.
     */
    private final void showPromotionDialog() {
        P3Analytics.tracker.track(this.activity, this.trigger, "displayPromotionDialog");
        SkuItem vipOriginal = this.skuMap.get(ProductSkus.accessor.getVipOriginalSku());
        final SkuItem vipDiscount = this.skuMap.get(ProductSkus.accessor.getVipDiscountSku());
        if (vipDiscount != null && vipOriginal != null) {
            final Dialog promotionDialog = new Dialog(this.activity, R.style.MGDialog);
            promotionDialog.setContentView(R.layout.dialog_promotion_vip);
            promotionDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public final void onCancel(DialogInterface di) {
                    PremiumDialog.this.dismiss();
                }
            });
            promotionDialog.show();
            TextView tvMsg = (TextView) promotionDialog.findViewById(R.id.purchase_msg_promotion);
            if (tvMsg != null) {
                tvMsg.setText(Html.fromHtml(this.getContext().getString(R.string.promotion_go_premium_msg_discount,
                        vipOriginal.price, vipDiscount.price)));
            }

            View btnLogin = promotionDialog.findViewById(R.id.btn_login);
            View btnVip = promotionDialog.findViewById(R.id.btn_go_vip);
            // Buys the discount SKU. The result goes through handlePurchaseResult, so it is
            // recorded and written to Users like any VIP purchase.
            final Function0<Unit> purchaseAction = () -> {
                String title = PremiumDialog.this.getContext().getString(R.string.purchase_in_progress);
                String message = PremiumDialog.this.getContext().getString(R.string.please_wait_until_dismiss);
                final Dialog progress = ProgressDialogs.factory.show(PremiumDialog.this.getActivity(), title, message);
                if (!PremiumDialog.this.getBillingManager().startPurchase(vipDiscount.sku, new PurchaseItemCallback() {
                    @Override
                    public void onPurchaseCancelled(PurchaseItem item, int code) {
                        P3Analytics.tracker.track(PremiumDialog.this.getActivity(), PremiumDialog.this.getTrigger(),
                                "cancelPromotion");
                        progress.dismiss();
                        PurchaseItemCallback callback = PremiumDialog.this.getPurchaseCallback();
                        if (callback != null) {
                            callback.onPurchaseCancelled(item, code);
                        }
                        PremiumDialog.this.dismiss();
                    }

                    @Override
                    public void onPurchasesUpdated(PurchaseItem purchase) {
                        P3Analytics.tracker.track(PremiumDialog.this.getActivity(), PremiumDialog.this.getTrigger(),
                                "updatePromotion");
                        // The outer callback is told here and may be told again inside
                        // handlePurchaseResult.
                        PurchaseItemCallback callback = PremiumDialog.this.getPurchaseCallback();
                        if (callback != null) {
                            callback.onPurchasesUpdated(purchase);
                        }
                        PremiumDialog.this.handlePurchaseResult(purchase, progress);
                    }
                })) {
                    P3Analytics.tracker.track(PremiumDialog.this.getActivity(), PremiumDialog.this.getTrigger(),
                            "failedPromotion");
                }
                return Unit.INSTANCE;
            };
            if (btnLogin != null) {
                btnLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        P3Analytics.tracker.track(PremiumDialog.this.getActivity(), PremiumDialog.this.getTrigger(),
                                "loginPromotion");
                        // The purchase becomes the pending login action and runs when
                        // onUserLoggedIn fires while this premium dialog is still registered.
                        PremiumDialog.this.launchLogin(purchaseAction);
                        promotionDialog.dismiss();
                    }
                });
            }

            if (btnVip != null) {
                btnVip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        P3Analytics.tracker.track(PremiumDialog.this.getActivity(), PremiumDialog.this.getTrigger(),
                                "purchasePromotion");
                        purchaseAction.invoke();
                        promotionDialog.dismiss();
                    }
                });
            }

            // Exactly one of the two buttons is shown, chosen by whether a user id is known.
            if (this.hasUserId()) {
                if (btnLogin != null) {
                    btnLogin.setVisibility(8);
                }

                if (btnVip != null) {
                    btnVip.setVisibility(0);
                }
            } else {
                if (btnLogin != null) {
                    btnLogin.setVisibility(0);
                }

                if (btnVip != null) {
                    btnVip.setVisibility(8);
                }
            }

        } else {
            this.dismiss();
        }
    }

    /**
     * True only for a user with a non-empty id.
     */
    private final boolean hasUserId() {
        UserInfo current = this.user;
        boolean result = false;
        if (current != null) {
            String id = current.id;
            if (id != null && id.length() > 0) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Returns this so the call can be chained after construction, as PurchaseHistoryListener does.
     */
    public final PremiumDialog setDismissCallback(Function1<? super BillingManager.PurchaseState, Unit> callback) {
        this.dismissCallback = callback;
        return this;
    }

    public final BerrisPreferences getPrefs() {
        return this.prefs;
    }

    public final void setPromotionEnd(long promotionEnd) {
        this.promotionEnd = promotionEnd;
    }

    public final void setPurchaseState(BillingManager.PurchaseState purchaseState) {
        this.purchaseState = purchaseState;
    }

    public final UserInfo getUser() {
        return this.user;
    }

    public final HashMap<String, SkuItem> getSkuMap() {
        return this.skuMap;
    }

    public final long getPromotionEnd() {
        return this.promotionEnd;
    }

    /**
     * Every close path ends here. Unregistering stops login events, so a pending loginCallback no
     * longer fires, and dismissCallback receives the final purchaseState.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        this.log("dismiss");
        EventBus.getDefault().unregister(this);
        this.dismissCallback.invoke(this.purchaseState);
    }

    public final int getInviteMode() {
        return this.inviteMode;
    }

    public final boolean isSingleEnabled() {
        return this.singleEnabled;
    }

    public final boolean isShowOriginalPrice() {
        return this.showOriginalPrice;
    }

    public final boolean isShowPromotion() {
        return this.showPromotion;
    }

    public final boolean isLoginRequiredForVip() {
        return this.loginRequiredForVip;
    }

    public final int getSelectedOption() {
        return this.selectedOption;
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final IBillManager getBillingManager() {
        return this.billingManager;
    }

    public final String getTrigger() {
        return this.trigger;
    }

    public final PurchaseItemCallback getPurchaseCallback() {
        return this.purchaseCallback;
    }

    /**
     * Delivered by EventBus only while the dialog is shown. Hides the login button and records
     * LOGGED_IN, or PURCHASED for a premium or VIP user. The user is stored before the pending
     * action runs because that action reads it.
     */
    @Subscribe
    public final void onUserLoggedIn(UserLoginEvent event) {
        if (event.user != null) {
            this.findViewById(R.id.btn_login).setVisibility(8);
            this.purchaseState = !event.user.isPremium && !event.user.isVIPPremium
                    ? BillingManager.PurchaseState.LOGGED_IN
                    : BillingManager.PurchaseState.PURCHASED;
            this.user = event.user;
            this.loginCallback.invoke();
        }
    }

    /**
     * Registering after super.show pairs with the unregister in dismiss.
     */
    @Override
    public void show() {
        super.show();
        this.log("show");
        EventBus.getDefault().register(this);
    }

    /**
     * Primary constructor. Config flags, callbacks and promotionEnd are assigned before bindViews,
     * which reads them and starts the SKU query.
     */
    public PremiumDialog(Activity activity, IBillManager billingManager, String name, PurchaseItemCallback callback) {
        super(activity, R.style.MGDialog);
        this.activity = activity;
        this.billingManager = billingManager;
        this.trigger = name;
        this.purchaseCallback = callback;
        this.purchaseState = BillingManager.PurchaseState.NONE;
        // dismissCallback and loginCallback start as shared no-op objects, so dismiss and
        // onUserLoggedIn can invoke them unconditionally.
        this.dismissCallback = NoOpStateCallback.INSTANCE;
        this.prefs = new BerrisPreferences(activity);
        this.skuMap = new HashMap<>();
        this.inviteMode = new AppConfig().getInt(AppConfig.keys.getFreeUseMethod());
        this.singleEnabled = new AppConfig().getBoolean(AppConfig.keys.getTest());
        this.showOriginalPrice = new AppConfig().getBoolean(AppConfig.keys.getDisplayPremiumSingle());
        this.showPromotion = new AppConfig().getBoolean(AppConfig.keys.getDisplayOriginalPrice());
        this.loginRequiredForVip = new AppConfig().getBoolean(AppConfig.keys.getLoginRequiredOnWidget());
        this.selectedOption = 1;
        this.maxRetries = 5;
        this.loginCallback = NoOpAction.INSTANCE;
        this.loadPromotionEnd();
        this.bindViews();
    }

    /**
     * A purchase callback that also wants to hear the cancel button; PremiumDialog detects it with
     * instanceof.
     */
    public interface CancelCallback extends PurchaseItemCallback {
        void onCancelClick();
    }

    /**
     * Opens the dialog through a fresh PremiumBillingManager. The dialog is built and shown only
     * when that manager reports purchase history to PurchaseHistoryListener.
     */
    public static final class PremiumLauncher {
        private PremiumLauncher() {
        }

        public final void launch(Activity activity, String name,
                Function1<? super BillingManager.PurchaseState, Unit> callback) {
            PremiumBillingManager manager = new PremiumBillingManager(activity);
            manager.initWithCallback(activity, (PurchaseHistoryCallback) (new PurchaseHistoryListener(activity, manager, name, callback)));
        }

        /**
         * When bit 4 of mask is set, the callback argument is ignored and DefaultStateCallback is
         * used instead.
         */
        public static void launch(PremiumLauncher launcher, Activity activity, String name, Function1 callback,
                int mask, Object unused) {
            if ((mask & 4) != 0) {
                callback = DefaultStateCallback.INSTANCE;
            }

            launcher.launch(activity, name, callback);
        }

        public PremiumLauncher(DefaultConstructorMarker marker) {
            this();
        }
    }
}
