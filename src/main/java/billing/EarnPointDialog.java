/*
 * Runs a dialog that offers a rewarded ad and a premium option, then reports an outcome status
 * through a callback. showWithCallback stores the callback and builds the view, and the from value
 * picks the layout and previews. Rewarded-ad hooks inherited from the parent move the shared
 * status field through LOADING, LOADED, WATCHED, REWARDED and APPLIED, and a completed purchase
 * sets PURCHASED. On dismiss, status decides the next step: report directly, show a preloaded
 * interstitial first, or hand over to ApplyForFreeDialog and forward its result.
 */
package billing;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ss.a2is.aron.R;
import com.ss.arison.plugins.PluginFactory;
import com.ss.arison.plugins.PluginSettings;
import com.ss.berris.BillingManager;
import com.ss.berris.ads.AdAvailability;
import com.ss.berris.ads.AdSettings;
import com.ss.berris.analytics.AdEventLogger;
import com.ss.berris.impl.BerrisPreferences;
import com.ss.common.WrapImageLoader;
import com.ss.common.ads.AbsInterstitialAd;
import com.ss.common.ads.AdsFactory;
import com.ss.res.ViewIds.Id;
import com.ss.views.CodingTextView;

import app.common.AppConfig;

import indi.shinado.piping.bridge.IConfigBridge;
import indi.shinado.piping.config.InternalConfigs;
import indi.shinado.piping.utils.DisplayUtil;

import java.util.Objects;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

public class EarnPointDialog extends EarnPointDialog2 {

    private final String preview;

    /**
     * Interstitial preloaded by loadInterstitialAd; it stays null until that load succeeds, and
     * showLoading then reports without showing an ad.
     */
    private AbsInterstitialAd ad;
    /**
     * Progress of the rewarded flow, read on dismiss to choose what to report; starts at NONE.
     */
    private IConfigBridge.Status status;
    private final InternalConfigs config;
    private AdEventLogger tracker;
    /**
     * Receiver of the final status; the no-op default keeps invoke calls from failing before
     * showWithCallback replaces it.
     */
    private Function1<? super IConfigBridge.Status, Unit> callback;

    public EarnPointDialog(Activity activity, String from, String preview, boolean useInterstitial) {
        super(activity, from, useInterstitial);
        this.preview = preview;
        status = IConfigBridge.Status.NONE;
        config = new InternalConfigs(activity);
        tracker = new AdEventLogger(activity);
        callback = NoOpStatusCallback.INSTANCE;
    }

    /**
     * called when reward ads dialog is dismissed
     */
    private void onDismissedFromStatus(){
        Function1<? super IConfigBridge.Status, Unit> callback;
        IConfigBridge.Status result;
        // Read on each dismissal; when true, the applied branch and the final fallback go through
        // showLoading instead of reporting directly.
        boolean loadInterstitial = new AppConfig().getBoolean(AppConfig.Companion.getAlwaysReloadInterstitialAd());
        // With the flag, showLoading reports after the interstitial closes, or at once if none is
        // ready; without it, APPLIED goes straight to the callback.
        if(status == IConfigBridge.Status.APPLIED){
            if(loadInterstitial) {
                showLoading();
                return;
            } else {
                callback = this.callback;
                result = IConfigBridge.Status.APPLIED;
            }
        } else {
            // Any other status (NONE, LOADING, LOADED, WATCHED or REWARDED): if hideLoading is
            // true for this from value, ApplyForFreeDialog takes over and its result is forwarded.
            if(hideLoading()){
                loadAndShowAd(false);
                return;
            } else {
                if(loadInterstitial){
                    showLoading();
                    return;
                } else {
                    // With neither ApplyForFreeDialog nor the interstitial flag, the callback gets
                    // AD_NOT_DISPLAYED.
                    callback = this.callback;
                    result = IConfigBridge.Status.AD_NOT_DISPLAYED;
                }
            }

        }
        callback.invoke(result);
    }

    /**
     * Opens ApplyForFreeDialog with the same from and preview; its APPLIED result is forwarded and
     * stamps the apply_4_free campaign time, and any other result becomes AD_NOT_DISPLAYED. Both
     * callers pass false for success.
     */
    private void loadAndShowAd(boolean success){
        new ApplyForFreeDialog(getActivity(), getFrom(), preview)
                .showWithCallback(success, new Function1<IConfigBridge.Status, Unit>() {
                    @Override
                    public Unit invoke(IConfigBridge.Status e) {
                        if(e == IConfigBridge.Status.APPLIED) {
                            callback.invoke(IConfigBridge.Status.APPLIED);
                            config.updateCampaignLastDisplayTime("apply_4_free");
                        } else {
                            callback.invoke(IConfigBridge.Status.AD_NOT_DISPLAYED);
                        }
                        return Unit.INSTANCE;
                    }
                });
    }
    /**
     * Marks REWARDED and disables the earn button while the hint and then the button label are
     * typed out; only after the second typing finishes is the button re-enabled with a click
     * handler that sets APPLIED and dismisses, so the dismiss listener sees APPLIED.
     */
    @Override
    public void grantRewards() {
        status = IConfigBridge.Status.REWARDED;
        findViewById(R.id.btn_earn_points).setEnabled(false);
        ((CodingTextView) findViewById(Id.hint_ctv)).typeText(getContext().getString(R.string.ready_to_apply),
                CodingTextView.TypingStyle.getDefault(), new CodingTextView.OnTypingDone() {
            @Override
            public void onDone() {
                ((CodingTextView) findViewById(Id.button_ctv)).typeText(getContext().getString(R.string.apply),
                        CodingTextView.TypingStyle.getDefault(), new CodingTextView.OnTypingDone() {
                    @Override
                    public void onDone() {
                        findViewById(R.id.btn_earn_points).setEnabled(true);
                        ((LinearLayout)findViewById(Id.btn_earn_points)).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        status = IConfigBridge.Status.APPLIED;
                                        dismiss();
                                    }
                                });
                    }
                });
            }
        });
    }

    @Override
    public void onRewardCancelled() {
        super.onRewardCancelled();
        status = IConfigBridge.Status.WATCHED;
        // In the applyKeyboard flow the dialog closes as soon as the reward is cancelled, so
        // onDismissedFromStatus runs with WATCHED.
        if(Objects.equals("applyKeyboard", getFrom())) {
            dismiss();
        }
    }

    @Override
    public void onRewardedAdReady() {
        super.onRewardedAdReady();
        status = IConfigBridge.Status.LOADED;
        //if not using interstitial, preload one to show when the dialog is dismissed
        if(!isUseInterstitial() && AdAvailability.checker.isAvailable(getPointsManager(), AdSettings.Companion.getApplyThemeType())){
            log("load interstitial ad");
            loadInterstitialAd();
        }
    }

    @Override
    public void loadRewardedVideo() {
        // Set before the parent starts loading, so if readiness is reported synchronously, the
        // LOADED set in onRewardedAdReady is not overwritten.
        status = IConfigBridge.Status.LOADING;
        super.loadRewardedVideo();
    }

    /**
     * Turns a stored plugin id into a usable one: -1 means none is stored and falls back to the
     * integer resource default for slot 1, or the slot 2 default for any other slot; e.g. (1, -1)
     * gives slot1_default_id's value and (2, 7) gives 7.
     */
    private int resolveSlotId(int slot, int id) {
        if(id == -1) {
            int defId;
            if(slot == 1) {
                defId = R.integer.slot1_default_id;
            } else {
                defId = R.integer.slot2_default_id;
            }
            return getContext().getResources().getInteger(defId);
        }
        return id;
    }

    @Override
    public void showEarnPointDialog() {
        // Logged before any branch, so the show event counts even when ApplyForFreeDialog replaces
        // this dialog.
        EarnPointAnalytics.tracker.logEvent(getActivity(), "f_" + getFrom() + "_show");

        // When both checks pass, this dialog never sets a view or calls show(); ApplyForFreeDialog
        // opens instead and reports through the same callback.
        if(hideLoading() && animatePoints()){
            loadAndShowAd(false);
            return;
        }

        int id;
        // Any unlisted from value gets the themes layout.
        switch (getFrom()) {
            case "keyboard": id = R.layout.dialog_earn_point_4_keyboard; break;
            case "plugin1":
            case "plugin2": id = R.layout.dialog_earn_point_4_plugins_v3; break;
            case "unlock1":
            case "unlock2": id = R.layout.dialog_earn_point_4_the_other_plugin; break;
            case "EP": id = R.layout.dialog_earn_point_to_unlock; break;
            case "applyKeyboard": id = R.layout.dialog_loading_rewarded_ads; break;
            default: id = R.layout.dialog_earn_point_4_themes; break;
        }

        setContentView(id);
        // Only layouts with a theme_screenshot view get the preview, which slides from 100 dp left
        // to its place over 300 ms while fading to full alpha.
        if(findViewById(Id.theme_screenshot) != null) {
            WrapImageLoader.getInstance().displayImage(
                    preview, ((ImageView) findViewById(Id.theme_screenshot)));
            findViewById(Id.theme_screenshot).setTranslationX(DisplayUtil.dip2px(getContext(), -100));
            findViewById(Id.theme_screenshot).animate()
                    .alpha(1).translationX(0).setDuration(300)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }

        // The hint is HTML built from a string resource that embeds the redeem code.
        if(Objects.equals(getFrom(), "EP")){
            ((TextView)findViewById(R.id.hint_tv)).setText(Html.fromHtml(
                    getContext().getString(R.string.unlock_widget_watching_ad, ProductSkus.accessor.getRedeemCode())
            ));
        }

        if(CollectionsKt.listOf("plugin1", "plugin2", "unlock1", "unlock2")
                .contains(getFrom())){
            BerrisPreferences prefs = new BerrisPreferences(getActivity());
            String wpp = prefs.getWpp(getActivity().getPackageName());
            PluginSettings settingsFromSlot = new PluginSettings(getActivity());

            ImageView wallpaperView = (ImageView) findViewById(R.id.wallpaper);
            try{
                // A stored wallpaper that parses as an int is used as a colour; any other value,
                // null included, throws and is passed to the image loader instead.
                int wallpaperColor = Integer.parseInt(wpp);
                wallpaperView.setImageDrawable(new ColorDrawable(wallpaperColor));
            } catch(Exception e){
                WrapImageLoader.getInstance().displayImage(wpp, wallpaperView);
            }

            ImageView plugin;
            ImageView background;
            float direction;
            int slot;

            // The opposite slot keeps its configured plugin so the preview sits next to it; the
            // preview slides in from the left for plugin1 and unlock1, and from the right
            // otherwise.
            if(Objects.equals("plugin1", getFrom()) ||
                    Objects.equals("unlock1", getFrom())){
                //preview on slot1
                slot = 2;
                plugin = (ImageView) findViewById(R.id.plugin2);
                background = (ImageView) findViewById(R.id.plugin1);
                direction = -100f;
            } else {
                //preview on slot2
                slot = 1;
                plugin = (ImageView) findViewById(R.id.plugin1);
                background = (ImageView) findViewById(R.id.plugin2);
                direction = 100f;
            }

            // A slot with no stored id (-1) falls back to that slot's default before the name
            // resource is looked up.
            int plugId = settingsFromSlot.getSlot(slot);
            int resId = resolveSlotId(slot, plugId);
            plugin.setImageResource(PluginFactory.instance.getNameResId(resId));
            WrapImageLoader.getInstance().displayImage(
                    preview, background);
            background.setTranslationX(DisplayUtil.dip2px(getContext(), direction));
            background.animate()
                    .alpha(1).translationX(0).setDuration(300)
                    .setInterpolator(new DecelerateInterpolator())
                    .start();
        }

        // Layouts without btn_earn_points skip this; the click goes to the inherited
        // onEarnPointsClicked.
        View v = findViewById(R.id.btn_earn_points);

        if(v != null){
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onEarnPointsClicked();

                }
            });
        }

        if(findViewById(Id.btn_go_premium) != null){
            (findViewById(Id.btn_go_premium)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PremiumDialog.launcher.launch(
                            getActivity(),
                            getFrom(),
                            new Function1<BillingManager.PurchaseState, Unit>() {
                                @Override
                                public Unit invoke(BillingManager.PurchaseState purchaseState) {
                                    // Other purchase states leave the dialog open with status
                                    // unchanged.
                                    if(purchaseState == BillingManager.PurchaseState.PURCHASED){
                                        status = IConfigBridge.Status.PURCHASED;
                                        dismiss();
                                    }
                                    return Unit.INSTANCE;
                                }
                            });
                }
            });
        }

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // A purchase is reported as is, bypassing the interstitial and free-apply paths in
                // onDismissedFromStatus.
                if(status == IConfigBridge.Status.PURCHASED){
                    callback.invoke(status);
                    return;
                }
                onDismissedFromStatus();
            }
        });

        // Back presses and outside taps no longer close the dialog; btn_cancel is looked up
        // without a null check, so every chosen layout must contain it.
        setCancelable(false);
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        show();

        // This layout starts loading the rewarded ad right after showing, without waiting for a
        // click.
        if(Objects.equals("applyKeyboard", getFrom())) {
            loadRewardedVideo();
        }

    }

    /**
     * False for keyboard, unlock1, unlock2 and EP; any other from value returns the AppConfig flag
     * read with a suffix, defaulting to true.
     */
    private boolean hideLoading(){
        if(CollectionsKt.listOf("keyboard", "unlock1", "unlock2", "EP").contains(getFrom())){
            return false;
        }
        boolean enable = new AppConfig().getBooleanWithSuffix(getContext(), AppConfig.Companion.getIncrementDownloads(), true);
        return enable;
    }

    /**
     * True once the apply_4_free campaign has been shown at least the configured number of times,
     * 2 by default; e.g. 1 display gives false, 2 gives true.
     */
    private boolean animatePoints(){
        int conut = config.getCampaignDisplayTimes("apply_4_free");
        return conut >= new AppConfig().getIntWithSuffix(getContext(), AppConfig.Companion.getEnableApplyThemeFree(), 2);
    }

    /**
     * Must precede showing if the outcome is wanted; otherwise the no-op callback receives it.
     */
    public void showWithCallback(Function1<? super IConfigBridge.Status, Unit> callback){
        this.callback = callback;
        showEarnPointDialog();
    }

    private void loadInterstitialAd() {
        final int adType = AdSettings.Companion.getApplyThemeType();
        final String adId = AdSettings.Companion.getAdId(getContext(), adType);
        final AbsInterstitialAd interstitialAd = AdsFactory.Companion.createInterstitialAd();

        // The factory may return null, in which case nothing loads and ad stays null.
        if(interstitialAd != null) {
            interstitialAd.initialize(getActivity(), adId);
            tracker.load(adType);
            log("loading ad...." + adType + ", " + adId);
            interstitialAd.load(new AbsInterstitialAd.LoadListener() {
                @Override
                public void onAdLoaded(AbsInterstitialAd ad) {
                    log("ad loaded");
                    tracker.succeed(adType);
                    // The instance created here, not the listener argument, is kept for
                    // showLoading.
                    EarnPointDialog.this.ad = interstitialAd;
                }

                @Override
                public void onAdError(String msg) {
                    log("ad error: " + msg);
                    // On failure ad stays unset, so showLoading later reports without showing one.
                    tracker.triggerWithError(adType, msg);
                }
            });
        }
    }

    // shows the preloaded interstitial ad; reports APPLIED unless show() returns the dismiss code
    private void showLoading(){
        Integer flag = ad != null ? ad.show(new AbsInterstitialAd.ShowListener() {
            @Override
            public void onAdClosed() {
                // Reports whatever status holds when the ad closes.
                callback.invoke(status);
            }

            @Override
            public void onAdShown(AbsInterstitialAd ad) {
            }

            @Override
            public void onAdClicked(AbsInterstitialAd ad) {

            }
        }) : null;

        // flag is null when no ad was preloaded; then, or when show() returns any value but
        // resultShown(), APPLIED is reported at once without waiting for onAdClosed.
        if(flag == null || flag != AbsInterstitialAd.resultShown()) {
            callback.invoke(IConfigBridge.Status.APPLIED);
        }
    }

}
