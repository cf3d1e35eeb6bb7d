/*
 * A dialog that lets the user earn points by watching an ad and unlocks premium once a configured
 * total is reached. showEarnPointDialog must run first, because it inflates the layout and wires
 * the buttons. The earn button then takes one of two paths chosen by useInterstitial. showLoading
 * loads an interstitial, which InterstitialLoadCallback shows and InterstitialAdCallback rewards.
 * loadRewardedVideo loads a rewarded ad that pays out on close after onRewarded. Both paths end in
 * grantRewards, and dismiss releases both ads.
 */
package billing;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ss.a2is.aron.R;
import com.ss.berris.views.NumberView;
import com.ss.common.Logger;

import app.common.AppConfig;
import com.ss.berris.analytics.AdEventLogger;
import com.ss.berris.ads.AdSettings;
import com.ss.berris.profile.rewards.PointsReward;
import com.ss.berris.impl.BerrisPreferences;
import com.ss.berris.events.ToggleState;
import com.ss.common.ads.AbsInterstitialAd;
import com.ss.common.ads.AdsFactory;
import com.ss.common.ads.AbsRewardedAd;
import com.ss.common.ads.RewardedAdListener;

import org.greenrobot.eventbus.EventBus;

public class EarnPointDialog2 extends Dialog {
    private final Activity activity;
    private final String from;
    private final boolean useInterstitial;
    private final AbsRewardedAd rewardedAd;
    private final BerrisPreferences pointsManager;
    /**
     * Seeded from the stored time of the last reward video. It is set to the current time whenever
     * a rewarded ad pays out or an interstitial is shown.
     */
    private long lastRewardTime;
    private final int rewardLimit;
    /**
     * Read from the config's display-count-down key; grantRewards compares the running point total
     * against it.
     */
    private final int pointGoal;
    /**
     * Current balance, read from preferences at construction and afterwards replaced by the total
     * that addPoints returns.
     */
    private int points;
    /**
     * Set to true only after an interstitial has loaded and been asked to show.
     */
    private boolean adLoaded;
    /**
     * A new instance is created on each showLoading call and cleared in dismiss.
     * InterstitialLoadCallback reads it back through getInterstitialAd, so a null here stops a
     * late load from showing.
     */
    private AbsInterstitialAd interstitialAd;

    /**
     * findViewById returns null until showEarnPointDialog has set the layout, hence the null
     * check.
     */
    private final void animatePoints() {
        final NumberView numberView = (NumberView)this.findViewById(R.id.text_point);
        if (numberView != null) {
            numberView.animateNumber();
        }
    }

    /**
     * Starts the interstitial path. The earn button is disabled so a second tap can't start
     * another load while one is pending, and the spinner is shown until a callback calls
     * hideLoading.
     */
    private final void showLoading() {
        final View viewById = this.findViewById(R.id.btn_earn_points);
        if (viewById != null) {
            viewById.setEnabled(false);
        }
        final View viewById2 = this.findViewById(R.id.progress_earn_point);
        if (viewById2 != null) {
            viewById2.setVisibility(View.VISIBLE);
        }
        this.log("loadInterstitialAd");
        // One ad type value drives both the ad-id lookup and every AdEventLogger call, so load,
        // success, error and click stats stay attached to the same type.
        final int rewardInterstitialType = AdSettings.Companion.getRewardInterstitialType();
        final AdEventLogger adEventLogger = new AdEventLogger((Context)this.getContext());
        final AdSettings.Companion companion = AdSettings.Companion;
        final Context context = this.getContext();
        final String admobBasedOnVendor = companion.getAdId(context, rewardInterstitialType);
        this.interstitialAd = AdsFactory.Companion.createInterstitialAd();
        final AbsInterstitialAd interstitialAd = this.interstitialAd;
        // If the factory returns no ad, nothing is loaded and no callback will ever run
        // hideLoading.
        if (interstitialAd != null) {
            final Context context2 = this.getContext();
            interstitialAd.initialize(context2, admobBasedOnVendor);
            adEventLogger.load(rewardInterstitialType);
            this.log("loading ad....");
            final AbsInterstitialAd interstitialAd2 = this.interstitialAd;
            // The callback is given the dialog, logger and ad type so it can hide the spinner, log
            // against the same type and show this.interstitialAd.
            interstitialAd2.load((AbsInterstitialAd.LoadListener)new InterstitialLoadCallback(this, adEventLogger, rewardInterstitialType));
        }
    }

    private final void updatePointsView(final int points) {
        final NumberView numberView = (NumberView)this.findViewById(R.id.text_point);
        if (numberView != null) {
            numberView.setNumberText(points);
        }
    }

    /**
     * Opens a separate dialog in the same style announcing premium; its OK button only closes it.
     */
    private final void showBecomePremiumDialog() {
        EarnPointAnalytics.INSTANCE.logEvent((Context)this.activity, "f_" + this.from + "_becomePremium");
        final Dialog dialog = new Dialog(this.getContext(), R.style.MGDialog);
        dialog.setContentView(R.layout.dialog_become_premium);
        dialog.show();
        dialog.findViewById(R.id.btn_ok).setOnClickListener((View.OnClickListener)new DismissOnClickListener(dialog));
    }

    public final Activity getActivity() {
        return this.activity;
    }

    public final String getFrom() {
        return this.from;
    }

    public final boolean isUseInterstitial() {
        return this.useInterstitial;
    }

    public final AbsRewardedAd getRewardedAd() {
        return this.rewardedAd;
    }

    public final BerrisPreferences getPointsManager() {
        return this.pointsManager;
    }

    public final AbsInterstitialAd getInterstitialAd() {
        return this.interstitialAd;
    }

    public final void setAdLoaded(final boolean adLoaded) {
        this.adLoaded = adLoaded;
    }

    /**
     * Points, last reward time and the goal are read once here, and the rewarded ad object is
     * created eagerly even when the interstitial path will be used.
     */
    public EarnPointDialog2(final Activity activity, final String from, final boolean useInterstitial) {
        super((Context)activity, R.style.MGDialog);
        this.activity = activity;
        this.from = from;
        this.useInterstitial = useInterstitial;
        this.rewardedAd = AdsFactory.Companion.createRewardedAd();
        this.pointsManager = new BerrisPreferences((Context)this.activity);
        this.points = this.pointsManager.getPoints();
        this.rewardLimit = new AppConfig().getInt(AppConfig.Companion.getGoldToPremium());
        this.lastRewardTime = this.pointsManager.getLastRewardVideoWatchMs();
        this.pointGoal = new AppConfig().getInt(AppConfig.Companion.getDisplayCountDown());
    }

    /**
     * Use this instead of show(), because the layout and all click handlers are set up here before
     * the dialog appears.
     */
    public void showEarnPointDialog() {
        EarnPointAnalytics.INSTANCE.logEvent((Context)this.activity, "f_" + this.from + "_show");
        this.setContentView(R.layout.dialog_earn_point);
        final TextView textView = (TextView)this.findViewById(R.id.desc_3);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                EarnPointsFragment.Companion.launch((Context)EarnPointDialog2.this.getActivity(), EarnPointDialog2.this.getFrom());
            }
        });
        // The description string resource is parsed as HTML so its markup is rendered, and tapping
        // it opens the earn-points screen.
        textView.setText((CharSequence)Html.fromHtml(this.activity.getString(R.string.earn_points_desc_premium)));
        this.findViewById(R.id.btn_earn_points).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                EarnPointDialog2.this.onEarnPointsClicked();
            }
        });
        this.findViewById(R.id.btn_go_premium).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                PremiumDialog.PremiumLauncher.launch(PremiumDialog.launcher, EarnPointDialog2.this.getActivity(), EarnPointDialog2.this.getFrom(), null, 4, null);
            }
        });
        this.updatePointsView(this.points);
        this.show();
    }

    /**
     * useInterstitial is fixed at construction, so every tap on this dialog takes the same ad
     * path.
     */
    public final void onEarnPointsClicked() {
        if (this.useInterstitial) {
            this.showLoading();
        }
        else {
            this.loadRewardedVideo();
        }
    }

    /**
     * Rewarded-ad path: it disables the button, shows the spinner and loads the rewarded ad with
     * the rewarded-video ad id. The listener shows the ad as soon as it loads.
     */
    public void loadRewardedVideo() {
        EarnPointAnalytics.INSTANCE.logEvent((Context)this.activity, "f_" + this.from + "_loadVideo");
        final View viewById = this.findViewById(R.id.btn_earn_points);
        if (viewById != null) {
            viewById.setEnabled(false);
        }
        final View viewById2 = this.findViewById(R.id.progress_earn_point);
        if (viewById2 != null) {
            // 0 is View.VISIBLE.
            viewById2.setVisibility(0);
        }
        final AbsRewardedAd rewardedAd = this.rewardedAd;
        if (rewardedAd != null) {
            final Context context = (Context)this.activity;
            final AdSettings.Companion companion = AdSettings.Companion;
            final Context context2 = this.getContext();
            rewardedAd.load(context, companion.getAdId(context2, AdSettings.Companion.getRewardVideoType()), new RewardedAdListener() {
                // Set in onRewarded and consumed in onAdClosed, so points are granted only for a
                // closed ad that actually paid out.
                private boolean rewarded;

                @Override
                public void onAdOpened() {
                    log("onRewardedVideoAdOpened");
                }

                // If onRewarded fired before the close, the flag is cleared so a repeated close
                // can't grant twice, and grantRewards runs. Otherwise the close counts as a cancel
                // and the onRewardCancelled hook runs.
                @Override
                public void onAdClosed() {
                    log("onRewardedVideoAdClosed");
                    if (this.rewarded) {
                        this.rewarded = false;
                        EarnPointAnalytics.INSTANCE.logEvent((Context)getActivity(), "f_" + getFrom() + "_getRewards");
                        EarnPointDialog2.this.grantRewards();
                    }
                    else {
                        EarnPointAnalytics.INSTANCE.logEvent((Context)getActivity(), "f_" + getFrom() + "_cancel");
                        EarnPointDialog2.this.onRewardCancelled();
                    }
                }

                @Override
                public void onRewarded(final int n) {
                    EarnPointDialog2.this.setLastRewardTime(System.currentTimeMillis());
                    EarnPointDialog2.this.log("onRewarded:" + n);
                    this.rewarded = true;
                }

                @Override
                public void onAdFailedToLoad(final int n) {
                    EarnPointDialog2.this.log("onRewardedVideoAdFailedToLoad:" + n);
                    EarnPointAnalytics.INSTANCE.logEvent((Context)getActivity(), "f_" + getFrom() + "_loadRewardedAdFailed");
                    EarnPointDialog2.this.hideLoading();
                    // Duration 1 is Toast.LENGTH_LONG. The button is already re-enabled, so the
                    // user can retry.
                    Toast.makeText(EarnPointDialog2.this.getContext(), R.string.fail_to_load_video, 1).show();
                }

                @Override
                public void onAdLeftApplication() {
                    log("onRewardedVideoAdLeftApplication");
                }

                @Override
                public void onVideoCompleted() {
                    log("onRewardedVideoCompleted");
                }

                // The ad is shown right after loading, and the spinner is hidden first so the
                // dialog is back in its idle state behind it.
                @Override
                public void onAdLoaded() {
                    log("onRewardedVideoAdLoaded");
                    EarnPointDialog2.this.hideLoading();
                    EarnPointAnalytics.INSTANCE.logEvent((Context)getActivity(), "f_" + getFrom() + "_showVideo");
                    EarnPointDialog2.this.getRewardedAd().show(getContext());
                    EarnPointDialog2.this.onRewardedAdReady();
                }

                @Override
                public void onVideoStarted() {
                    log("onRewardedVideoStarted");
                }
            });
        }
    }

    /**
     * Reverses showLoading and showing the progress: it re-enables the earn button and removes the
     * spinner from the layout.
     */
    private final void hideLoading() {
        final View viewById = this.findViewById(R.id.btn_earn_points);
        if (viewById != null) {
            viewById.setEnabled(true);
        }
        final View viewById2 = this.findViewById(R.id.progress_earn_point);
        if (viewById2 != null) {
            viewById2.setVisibility(View.GONE);
        }
    }

    /**
     * Adds 10 points and broadcasts the new total. For example, with 90 points and a goal of 100,
     * addPoints returns 100, which meets the goal. A ToggleState is posted, the premium dialog
     * opens and this dialog is dismissed. The number animation still runs afterwards.
     */
    public void grantRewards() {
        this.points = this.pointsManager.addPoints(10);
        EventBus.getDefault().post(new PointsReward(this.points, null, 2, null));
        this.updatePointsView(this.points);
        // Enough points collected: unlock premium
        if (this.points >= this.pointGoal) {
            EventBus.getDefault().post(new ToggleState(true, false, 2, null));
            this.showBecomePremiumDialog();
            this.dismiss();
        }
        this.animatePoints();
    }

    public final void setLastRewardTime(final long lastRewardTime) {
        this.lastRewardTime = lastRewardTime;
    }

    public final void log(final String s) {
        Logger.d("EarnPointDialog", s);
    }

    public void onRewardCancelled() {
    }

    public void onRewardedAdReady() {
    }

    /**
     * Static entry point that lets InterstitialLoadCallback, a separate class, run the private
     * hideLoading.
     */
    public static final void access$hideLoading(final EarnPointDialog2 earnPointDialog2) {
        earnPointDialog2.hideLoading();
    }

    /**
     * Calls the parent dismiss first and then destroys both ads. Nulling the interstitial makes
     * InterstitialLoadCallback.onAdLoaded return early if a load finishes after the dialog is
     * gone.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        final AbsInterstitialAd interstitialAd = this.interstitialAd;
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        this.interstitialAd = null;
        final AbsRewardedAd rewardedAd = this.rewardedAd;
        if (rewardedAd != null) {
            final Context context = this.getContext();
            rewardedAd.destroy(context);
        }
    }
}
