/*
 * Maps remote-config key names to string constants and reads their values through a lazily built
 * FirebaseRemoteConfig. The outer class holds each key as a static field with a static getter, and
 * the nested Companion repeats those getters as instance methods, so callers can reach them
 * through the Companion, ConfigKeys or keys fields. One shared AppConfig lives in a static slot
 * that Companion.getInstance fills on first use. Every value reader first calls initRemoteConfig,
 * which on its first run per instance installs XML defaults and, unless AppUtils.isBuildEnabled()
 * returns true, starts one asynchronous fetch whose result is activated only on success, so early
 * reads may see defaults.
 */
package app.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ss.berris.impl.AppUtils;

/**
 * Keys for the Firebase remote config and lookups of their values.
 */
public final class AppConfig {

    /**
     * The Companion constructor is private, so this field holds the only instance. ConfigKeys and
     * keys below are aliases of the same object, so AppConfig.ConfigKeys.getTest() and
     * AppConfig.keys.getTest() run the same method on the same object.
     */
    public static final Companion Companion = new Companion();
    public static final Companion ConfigKeys = Companion;
    public static final Companion keys = Companion;

    /**
     * Each String field from here down holds the exact key name looked up in Firebase Remote
     * Config and in the XML defaults. Changing a value makes every reader query a different key.
     * The private non-final ones are never reassigned by any method in this class, so they act as
     * constants.
     */
    private static String show_free_method_max2 = "show_free_method_max2";
    private static String show_set_home_max2 = "show_set_home_max2";
    private static String show_rate_us_max2 = "show_rate_us_max2";
    /**
     * Only the key name lives here. The interval itself is read by passing this string to getInt
     * or getIntWithSuffix, which return the default or the fetched value.
     */
    private static String memory_clean_interval = "memory_clean_interval";
    private static String aris_collections = "aris_collections";

    /**
     * Key string "test". Like the others, it is returned by a static getter and by a Companion
     * getter of the same name.
     */
    private static String test = "test";
    private static String displayPremiumSingle = "displayPremiumSingle";
    private static String displayOriginalPrice = "displayOriginalPrice";
    private static String displayCountDown = "displayCountDown";
    private static String goldToPremium = "goldToPremium";
    /**
     * Public and non-final, like several keys below. Code outside this class can read or reassign
     * it directly, and the getters return whatever the field holds at call time.
     */
    public static String minsToWatchRewardVideo = "minsToWatchRewardVideo";
    private static String goPremiumOnWidgetMethod = "goPremiumOnWidgetMethod";
    private static final String goPremiumWithPoints = "goPremiumWithPoints";
    private static String loginRequiredOnWidget = "loginRequiredOnWidget";
    private static String loginRequiredGoVIP = "loginRequiredGoVIP";
    private static final String showPremiumOptionOnPurchase = "showPremiumOptionOnPurchase";
    private static final String autoPremiumCount = "autoPremiumCount";
    private static final String showPremiumOptionOnStoreLaunch = "showPremiumOptionOnStoreLaunch";
    private static final String dialogPremiumMsg = "dialogPremiumMsg";
    private static final String dialogPromotionMsg = "dialogPromotionMsg";

    private static final String launchByHomeIntent = "launchByHomeIntent";
    private static final String displayInterstitialAdGap = "displayInterstitialAdGap";
    private static final String tutorialYoutubeLink = "tutorialYoutubeLink";
    private static final String tutorialYoutubeLangs = "tutorialYoutubeLangs";

    private static final String isTutorialEnabled = "isTutorialEnabled";

    private static final String adGapwInterstitial = "adGapwInterstitial";

    /**
     * An int flag, not a key name, starting at 1 and returned by getConfigFlag. configFlag2 to
     * configFlag4 are final ints 2, 3 and 4 and have no getter.
     */
    private static int configFlag = 1;
    private static final int configFlag2 = 2;
    private static final int configFlag3 = 3;
    private static final int configFlag4 = 4;
    private static String freeUseMethod = "freeUseMethod";
    private static final String showGuide = "showGuide";
    private static String showBootLog = "showBootLog";
    private static String adIdGoPremium = "adIdGoPremium";
    private static String adIdHomeBanner = "adIdHomeBanner";
    private static String adIdRewardInterstitial = "adIdRewardInterstitial";
    private static final String adIdRewardVideo = "adIdRewardVideo";
    private static String adIdRewardVideo2 = "adIdRewardVideo2";
    private static String adIdWallpaperFeed = "adIdWallpaperFeed";
    private static String adEnabledResumeArisPage = "adEnabledResumeArisPage";
    private static String adEnabledOnResume2 = "adEnabledOnResume2";
    private static final String showPremiumOnResumeAd = "showPremiumOnResumeAd";
    /**
     * The Java name ends in V2 but the key string ends in "_v2". Look the value up in the console
     * and defaults under the string, not the field name.
     */
    private static String adEnabledGoPremiumV2 = "adEnabledGoPremium_v2";
    private static final String adEnabledGoPremium = "adEnabledGoPremium";
    private static String adEnabledExitInterstitial = "adEnabledExitInterstitial";
    private static String adEnabledExitBanner2 = "adEnabledExitBanner2";
    private static final String adEnabledFeedWallpaper = "adEnabledFeedWallpaper";
    private static String adEnabledApplyTheme = "adEnabledApplyTheme";
    private static final String rewardedVideoWithEcpmFloor = "rewardedVideoWithEcpmFloor";
    public static String goPremiumAfterArisPageAd = "goPremiumAfterArisPageAd";
    public static String shouldDisplayAdOnResume = "shouldDisplayAdOnResume";
    private static final String adEnabledHomeBanner = "adEnabledHomeBanner";
    public static String displaySetDefaultHomeDialog = "displaySetDefaultHomeDialog";
    private static String displayEarnPointsDialog = "displayEarnPointsDialog";
    private static String adGapGoPremium = "adGapGoPremium";
    private static String adGapOnResume = "adGapOnResume";
    private static String adGapArisOnResume = "adGapArisOnResume";
    private static String adGapExitInterstitial = "adGapExitInterstitial";
    private static String adGapApplyTheme = "adGapApplyTheme";
    private static String forceDisplayWhenNotReady = "forceDisplayWhenNotReady";
    private static String useVideoForRewardOnly = "useVideoForRewardOnly";
    private static String enableLoadRewardOnStart = "enableLoadRewardOnStart";
    private static String showTiredOfVideos = "showTiredOfVideos";
    private static String showTiredOfVideosInterval = "showTiredOfVideosInterval";
    private static final String useEarnPointsDialog = "useEarnPointsDialog";
    /**
     * The field is named xadId but the key is "xad_id" in snake_case, as are the other xad keys
     * that follow.
     */
    private static String xadId = "xad_id";
    private static final String xadGapInMinutes = "xad_gap_in_minutes";
    private static final String xadInitGapInMinutes = "xad_init_gap_in_minutes";
    private static final String xadEnabled = "xad_enabled";
    private static final String xadEnabledOnInit = "xad_enabled_on_init";
    private static final String xadAddExtraInMinutes = "xad_add_extra_in_minutes";
    private static String tutorialDefaultHome = "tutorial_default_home";
    private static final String tutorialNotification = "tutorial_notification";
    private static final String tutorialChat = "tutorial_chat";
    private static final String tutorialFolder = "tutorial_folder";
    private static final String tutorialContact = "tutorial_contact";
    private static final String tutorialInstantRun = "tutorial_instant_run";
    /**
     * Public and non-final, so it can be read or reassigned without the getter.
     */
    public static String resumeAdFreezeMinute = "resumeAdFreezeMinute";
    private static final String goPremiumAD1PlacementOnly = "goPremiumAD1PlacementOnly";
    public static String displayLastMinuteDiscount = "displayLastMinuteDiscount";
    public static String campaignLandscapeEntered2 = "campaign_landscape_entered2";
    public static String campaignVipFailed2 = "campaign_vip_failed2";
    public static String campaignAppDrawer = "campaign_app_drawer";
    public static String interstitialOnResume = "interstitial_on_resume";
    private static String interstitialOnResumePro = "interstitial_on_resume_pro";
    public static String interstitialGoPremium = "interstitial_go_premium";
    public static String campaignStore = "campaign_store";
    public static String campaignConfig = "campaign_config";
    private static String campaignExit = "campaign_exit";
    private static final String campaignTutorial = "campaign_tutorial";
    /**
     * The only public final key string. Outside code can read it directly but cannot reassign it,
     * and it has no getter, so callers use the field itself.
     */
    public static final String adResumeCampaignFirst = "adResumeCampaignFirst";
    private static final String locationViewAlwaysShare = "location_view_always_share";
    private static final String marketingUseDynamicLink = "marketing_use_dynamic_link";
    private static final String nameCardStyle = "name_card_style";
    private static final String idPipeOnStart = "id_pipe_on_start";
    private static final String showPremiumInThemeGap = "show_premium_in_theme_gap";
    private static final String showPremiumInThemeEnabled = "show_premium_in_theme_enabled";
    private static final String displayPipeOnStartOnce = "display_pipe_on_start_once";
    private static final String countToRateUs = "count_to_rate_us";
    private static final String rateUsStyle = "rate_us_style";

    private static String toManyAdsCurrencies = "to_many_ads_currencies";
    private static String goPremiumAfterAdsGap = "go_premium_after_ads_gap";
    private static String gpaaOffset = "gpaa_offset";
    private static String alwaysUseSystemNotification = "always_use_system_notification";
    private static String themeKeyboardLocked2 = "theme_keyboard_locked2";
    public static String clickWidgetToChange = "click_widget_to_change";
    private static String usePopupNewTheme = "use_popup_new_theme";
    private static String incrementDownloads = "increment_downloads";
    private static String enableApplyThemeFree = "enable_apply_theme_free";
    private static String pipeColors = "pipe_colors";
    public static String wordsInShareLocation = "words_in_share_location";
    public static String shareNameCardRequired = "share_name_card_required";
    public static String shareNameCardProfileMustSet = "share_name_card_profile_must_set";
    private static String profileNotRequiredUseDefault = "profile_not_required_use_default";
    private static String adIdFeedNotification = "adIdFeedNotification";
    private static String adIdFeedOnEnter = "adIdFeedOnEnter";
    private static String applyThemeFreeMax = "apply_theme_free_max";
    private static String adIdExitBanner2 = "adIdExitBanner2";
    private static String notificationAdEnabled2 = "notification_ad_enabled2";
    private static String notificationAdType = "notification_ad_type";
    private static String onEnterAdEnabled2 = "on_enter_ad_enabled2";
    private static String notificationToAd = "notification_to_ad";
    private static String adGapNotification = "ad_gap_notification";
    private static String onEnterToAd = "on_enter_to_ad";
    private static String adGapOnEnter = "ad_gap_on_enter";
    private static String notificationReplyEnabled = "notification_reply_enabled";
    private static String shouldConsumePoints = "should_consume_points";
    private static String proConfigurable = "pro_configurable";
    private static String freeTrailMin = "free_trail_min";
    private static String hasReceivedRemoteConfig = "has_received_remote_config";
    private static String alwaysReloadInterstitialAd = "always_reload_interstitial_ad";
    private static String shouldDisplayAdNotEarningPts = "should_display_ad_not_earning_pts";
    private static String alwaysDisplayAdOnEarningPts = "always_display_ad_on_earning_pts";
    private static String showQuitDialog = "show_quit_dialog";
    public static String applyThemeStrategy = "apply_theme_strategy";
    private static final String serverWallpaperSize = "server_wallpaper_size";
    private static String serverWallpaperPrefix = "server_wallpaper_prefix";
    private static String hourToDisplayUnlock = "hour_to_display_unlock";
    private static String showPTutorialOnStart = "show_p_tutorial_on_start";
    private static String tutorialBlogList = "tutorial_blog_list";
    public static String numberToLuckyDraw = "number_to_lucky_draw";
    /**
     * Holds "checkThemesTimeGap", a different key from check_themes_time_min below. Only the
     * latter has a getter.
     */
    private static final String checkThemesTimeGap = "checkThemesTimeGap";
    public static String checkThemesTimeMin = "check_themes_time_min";
    private static String shouldClearNewThemeHint = "shouldClearNewThemeHint";
    private static String displayPushHomeSet = "displayPushHomeSet";
    private static final String displayAdOnMemoryClean = "displayAdOnMemoryClean";
    private static String admobManualTimeout = "admobManualTimeout";
    public static String admobTimeoutMS = "admobTimeoutMS";
    public static String maxDisplayDrawer = "maxDisplayDrawer";
    private static String locationShowSendBtn = "locationShowSendBtn";
    public static String widgetClickAreaAll = "widget_click_area_all";
    private static String widgetFreeMethodMax = "widget_free_method_max";
    private static String adGapAppDrawer = "adGapAppDrawer";
    private static String adEnabledAppDrawer = "adEnabledAppDrawer";
    public static String adIdAppDrawer = "adIdAppDrawer";
    private static String appDrawerAdType = "app_drawer_ad_type";
    private static String unlockPluginPremium1st = "unlock_plugin_premium_1st";
    private static final String setHomeToUnlockPlugin = "set_home_to_unlock_plugin";
    private static String setHomeToUnlockPlugin1st = "set_home_to_unlock_plugin_1st";
    private static String alwaysUnlockMemoryWidget = "always_unlock_memory_widget";
    private static String memoryWidgetBling = "memory_widget_bling";
    private static final String lockWidgetOnResume = "lock_widget_on_resume";
    public static String countToLockWidget = "count_to_lock_widget";
    private static String countToR4p = "count_to_r4p";

    /**
     * Passed to fetch as the cache lifetime in seconds. With 3600, a value set downloaded less
     * than an hour earlier is reused instead of being requested again.
     */
    private static long fetchIntervalSeconds = 3600L;

    /**
     * Each static getter below returns its field unchanged. None of them touch Firebase, so they
     * work before any AppConfig exists and before any fetch.
     */
    public static final String getShowFreeMethodMax2() {
        return show_free_method_max2;
    }

    public static final String getShowSetHomeMax2() {
        return show_set_home_max2;
    }

    public static final String getShowRateUsMax2() {
        return show_rate_us_max2;
    }

    /**
     * Returns only the key name. The number stored under it must be read with getInt or
     * getIntWithSuffix.
     */
    public static final String getMemoryCleanInterval() {
        return memory_clean_interval;
    }

    public static final String getArisCollections() {
        return aris_collections;
    }

    public static final String getTest() {
        return test;
    }

    public static final String getDisplayPremiumSingle() {
        return displayPremiumSingle;
    }

    public static final String getDisplayOriginalPrice() {
        return displayOriginalPrice;
    }

    public static final String getDisplayCountDown() {
        return displayCountDown;
    }

    public static final String getGoldToPremium() {
        return goldToPremium;
    }

    public static final String getMinsToWatchRewardVideo() {
        return minsToWatchRewardVideo;
    }

    public static final String getGoPremiumOnWidgetMethod() {
        return goPremiumOnWidgetMethod;
    }

    public static final String getLoginRequiredOnWidget() {
        return loginRequiredOnWidget;
    }

    public static final String getLoginRequiredGoVIP() {
        return loginRequiredGoVIP;
    }

    /**
     * The only static getter here that returns a number instead of a key name. It yields
     * configFlag, which starts at 1.
     */
    public static final int getConfigFlag() {
        return configFlag;
    }

    public static final String getFreeUseMethod() {
        return freeUseMethod;
    }

    public static final String getShowBootLog() {
        return showBootLog;
    }

    /**
     * Returns the name of the key that stores the ad id, not the id. Pass the result to getString2
     * to read the id itself.
     */
    public static final String getAdIdGoPremium() {
        return adIdGoPremium;
    }

    public static final String getAdIdHomeBanner() {
        return adIdHomeBanner;
    }

    public static final String getAdIdRewardInterstitial() {
        return adIdRewardInterstitial;
    }

    public static final String getAdIdRewardVideo2() {
        return adIdRewardVideo2;
    }

    public static final String getAdIdWallpaperFeed() {
        return adIdWallpaperFeed;
    }

    public static final String getAdEnabledResumeArisPage() {
        return adEnabledResumeArisPage;
    }

    public static final String getAdEnabledOnResume2() {
        return adEnabledOnResume2;
    }

    /**
     * Returns "adEnabledGoPremium_v2", whose spelling differs from the getter name.
     */
    public static final String getAdEnabledGoPremiumV2() {
        return adEnabledGoPremiumV2;
    }

    public static final String getAdEnabledExitInterstitial() {
        return adEnabledExitInterstitial;
    }

    public static final String getAdEnabledExitBanner2() {
        return adEnabledExitBanner2;
    }

    public static final String getAdEnabledApplyTheme() {
        return adEnabledApplyTheme;
    }

    public static final String getGoPremiumAfterArisPageAd() {
        return goPremiumAfterArisPageAd;
    }

    public static final String getShouldDisplayAdOnResume() {
        return shouldDisplayAdOnResume;
    }

    public static final String getDisplaySetDefaultHomeDialog() {
        return displaySetDefaultHomeDialog;
    }

    public static final String getDisplayEarnPointsDialog() {
        return displayEarnPointsDialog;
    }

    /**
     * Gap getters return key names. The gap numbers come from getInt or getIntWithSuffix called
     * with these names.
     */
    public static final String getAdGapGoPremium() {
        return adGapGoPremium;
    }

    public static final String getAdGapOnResume() {
        return adGapOnResume;
    }

    public static final String getAdGapArisOnResume() {
        return adGapArisOnResume;
    }

    public static final String getAdGapExitInterstitial() {
        return adGapExitInterstitial;
    }

    public static final String getAdGapApplyTheme() {
        return adGapApplyTheme;
    }

    public static final String getForceDisplayWhenNotReady() {
        return forceDisplayWhenNotReady;
    }

    public static final String getUseVideoForRewardOnly() {
        return useVideoForRewardOnly;
    }

    public static final String getEnableLoadRewardOnStart() {
        return enableLoadRewardOnStart;
    }

    public static final String getShowTiredOfVideos() {
        return showTiredOfVideos;
    }

    public static final String getShowTiredOfVideosInterval() {
        return showTiredOfVideosInterval;
    }

    /**
     * Returns "xad_id".
     */
    public static final String getXadId() {
        return xadId;
    }

    public static final String getTutorialDefaultHome() {
        return tutorialDefaultHome;
    }

    public static final String getResumeAdFreezeMinute() {
        return resumeAdFreezeMinute;
    }

    public static final String getDisplayLastMinuteDiscount() {
        return displayLastMinuteDiscount;
    }

    public static final String getCampaignLandscapeEntered2() {
        return campaignLandscapeEntered2;
    }

    public static final String getCampaignVipFailed2() {
        return campaignVipFailed2;
    }

    public static final String getCampaignAppDrawer() {
        return campaignAppDrawer;
    }

    /**
     * Returns the current value of a public non-final field, so an outside reassignment changes
     * what this getter returns.
     */
    public static final String getInterstitialOnResume() {
        return interstitialOnResume;
    }

    public static final String getInterstitialOnResumePro() {
        return interstitialOnResumePro;
    }

    public static final String getInterstitialGoPremium() {
        return interstitialGoPremium;
    }

    public static final String getCampaignStore() {
        return campaignStore;
    }

    public static final String getCampaignConfig() {
        return campaignConfig;
    }

    public static final String getCampaignExit() {
        return campaignExit;
    }

    public static final String getPipeColors() {
        return pipeColors;
    }

    public static final String getWordsInShareLocation() {
        return wordsInShareLocation;
    }

    public static final String getShareNameCardRequired() {
        return shareNameCardRequired;
    }

    public static final String getShareNameCardProfileMustSet() {
        return shareNameCardProfileMustSet;
    }

    public static final String getProfileNotRequiredUseDefault() {
        return profileNotRequiredUseDefault;
    }

    public static final String getAdIdFeedNotification() {
        return adIdFeedNotification;
    }

    public static final String getAdIdFeedOnEnter() {
        return adIdFeedOnEnter;
    }

    public static final String getAdIdExitBanner2() {
        return adIdExitBanner2;
    }

    public static final String getNotificationAdEnabled2() {
        return notificationAdEnabled2;
    }

    public static final String getNotificationAdType() {
        return notificationAdType;
    }

    public static final String getOnEnterAdEnabled2() {
        return onEnterAdEnabled2;
    }

    public static final String getNotificationToAd() {
        return notificationToAd;
    }

    public static final String getAdGapNotification() {
        return adGapNotification;
    }

    public static final String getOnEnterToAd() {
        return onEnterToAd;
    }

    public static final String getAdGapOnEnter() {
        return adGapOnEnter;
    }

    public static final String getNotificationReplyEnabled() {
        return notificationReplyEnabled;
    }

    public static final String getShouldConsumePoints() {
        return shouldConsumePoints;
    }

    public static final String getProConfigurable() {
        return proConfigurable;
    }

    public static final String getFreeTrailMin() {
        return freeTrailMin;
    }

    /**
     * Returns the key name "has_received_remote_config". It does not report whether a fetch has
     * completed.
     */
    public static final String getHasReceivedRemoteConfig() {
        return hasReceivedRemoteConfig;
    }

    public static final String getAlwaysReloadInterstitialAd() {
        return alwaysReloadInterstitialAd;
    }

    public static final String getShouldDisplayAdNotEarningPts() {
        return shouldDisplayAdNotEarningPts;
    }

    public static final String getAlwaysDisplayAdOnEarningPts() {
        return alwaysDisplayAdOnEarningPts;
    }

    public static final String getShowQuitDialog() {
        return showQuitDialog;
    }

    public static final String getApplyThemeStrategy() {
        return applyThemeStrategy;
    }

    public static final String getServerWallpaperPrefix() {
        return serverWallpaperPrefix;
    }

    public static final String getHourToDisplayUnlock() {
        return hourToDisplayUnlock;
    }

    public static final String getTutorialBlogList() {
        return tutorialBlogList;
    }

    public static final String getNumberToLuckyDraw() {
        return numberToLuckyDraw;
    }

    /**
     * Returns "check_themes_time_min", the snake_case key, and not the checkThemesTimeGap
     * constant.
     */
    public static final String getCheckThemesTimeMin() {
        return checkThemesTimeMin;
    }

    public static final String getShouldClearNewThemeHint() {
        return shouldClearNewThemeHint;
    }

    public static final String getDisplayPushHomeSet() {
        return displayPushHomeSet;
    }

    public static final String getAdmobManualTimeout() {
        return admobManualTimeout;
    }

    /**
     * Returns the key name for the timeout. The millisecond count must be read through getInt with
     * this name.
     */
    public static final String getAdmobTimeoutMS() {
        return admobTimeoutMS;
    }

    public static final String getMaxDisplayDrawer() {
        return maxDisplayDrawer;
    }

    public static final String getLocationShowSendBtn() {
        return locationShowSendBtn;
    }

    public static final String getWidgetClickAreaAll() {
        return widgetClickAreaAll;
    }

    public static final String getWidgetFreeMethodMax() {
        return widgetFreeMethodMax;
    }

    public static final String getAdGapAppDrawer() {
        return adGapAppDrawer;
    }

    public static final String getAdEnabledAppDrawer() {
        return adEnabledAppDrawer;
    }

    public static final String getAdIdAppDrawer() {
        return adIdAppDrawer;
    }

    public static final String getAppDrawerAdType() {
        return appDrawerAdType;
    }

    public static final String getUnlockPluginPremium1st() {
        return unlockPluginPremium1st;
    }

    public static final String getSetHomeToUnlockPlugin1st() {
        return setHomeToUnlockPlugin1st;
    }

    public static final String getShowPTutorialOnStart() {
        return showPTutorialOnStart;
    }

    public static final String getAlwaysUnlockMemoryWidget() {
        return alwaysUnlockMemoryWidget;
    }

    public static final String getMemoryWidgetBling() {
        return memoryWidgetBling;
    }

    public static final String getCountToLockWidget() {
        return countToLockWidget;
    }

    public static final String getCountToR4p() {
        return countToR4p;
    }

    public static final String getToManyAdsCurrencies() {
        return toManyAdsCurrencies;
    }

    public static final String getGoPremiumAfterAdsGap() {
        return goPremiumAfterAdsGap;
    }

    public static final String getGpaaOffset() {
        return gpaaOffset;
    }

    public static final String getAlwaysUseSystemNotification() {
        return alwaysUseSystemNotification;
    }

    public static final String getThemeKeyboardLocked2() {
        return themeKeyboardLocked2;
    }

    public static final String getClickWidgetToChange() {
        return clickWidgetToChange;
    }

    public static final String getUsePopupNewTheme() {
        return usePopupNewTheme;
    }

    public static final String getIncrementDownloads() {
        return incrementDownloads;
    }

    public static final String getEnableApplyThemeFree() {
        return enableApplyThemeFree;
    }

    public static final String getApplyThemeFreeMax() {
        return applyThemeFreeMax;
    }

    /**
     * Instance-method mirror of the static key getters, plus getInstance. Each getter forwards to
     * the static method of the same name, so reading through the Companion and through AppConfig
     * always yields the same string. Only the static field above creates it, because the
     * constructor is private.
     */
    public static final class Companion {

        private Companion() {
        }

        /**
         * The one Companion getter returning a number. It forwards to the int configFlag and not
         * to a key name.
         */
        public final int getConfigFlag() {
            return AppConfig.getConfigFlag();
        }

        /**
         * Forwards to the static getter. The same pattern holds for every String getter in this
         * class.
         */
        public final String getFreeUseMethod() {
            return AppConfig.getFreeUseMethod();
        }

        public final String getShowBootLog() {
            return AppConfig.getShowBootLog();
        }

        public final String getAdIdGoPremium() {
            return AppConfig.getAdIdGoPremium();
        }

        public final String getAdIdHomeBanner() {
            return AppConfig.getAdIdHomeBanner();
        }

        public final String getAdIdRewardInterstitial() {
            return AppConfig.getAdIdRewardInterstitial();
        }

        public final String getAdIdRewardVideo2() {
            return AppConfig.getAdIdRewardVideo2();
        }

        public final String getAdIdWallpaperFeed() {
            return AppConfig.getAdIdWallpaperFeed();
        }

        public final String getAdEnabledResumeArisPage() {
            return AppConfig.getAdEnabledResumeArisPage();
        }

        public final String getAdEnabledOnResume2() {
            return AppConfig.getAdEnabledOnResume2();
        }

        public final String getAdEnabledGoPremiumV2() {
            return AppConfig.getAdEnabledGoPremiumV2();
        }

        public final String getAdEnabledExitInterstitial() {
            return AppConfig.getAdEnabledExitInterstitial();
        }

        public final String getAdEnabledExitBanner2() {
            return AppConfig.getAdEnabledExitBanner2();
        }

        public final String getAdEnabledApplyTheme() {
            return AppConfig.getAdEnabledApplyTheme();
        }

        public final String getGoPremiumAfterArisPageAd() {
            return AppConfig.getGoPremiumAfterArisPageAd();
        }

        public final String getShouldDisplayAdOnResume() {
            return AppConfig.getShouldDisplayAdOnResume();
        }

        public final String getDisplaySetDefaultHomeDialog() {
            return AppConfig.getDisplaySetDefaultHomeDialog();
        }

        public final String getDisplayEarnPointsDialog() {
            return AppConfig.getDisplayEarnPointsDialog();
        }

        public final String getAdGapGoPremium() {
            return AppConfig.getAdGapGoPremium();
        }

        public final String getAdGapOnResume() {
            return AppConfig.getAdGapOnResume();
        }

        public final String getAdGapArisOnResume() {
            return AppConfig.getAdGapArisOnResume();
        }

        public final String getAdGapExitInterstitial() {
            return AppConfig.getAdGapExitInterstitial();
        }

        public final String getAdGapApplyTheme() {
            return AppConfig.getAdGapApplyTheme();
        }

        public final String getForceDisplayWhenNotReady() {
            return AppConfig.getForceDisplayWhenNotReady();
        }

        public final String getUseVideoForRewardOnly() {
            return AppConfig.getUseVideoForRewardOnly();
        }

        public final String getEnableLoadRewardOnStart() {
            return AppConfig.getEnableLoadRewardOnStart();
        }

        public final String getShowTiredOfVideos() {
            return AppConfig.getShowTiredOfVideos();
        }

        public final String getShowTiredOfVideosInterval() {
            return AppConfig.getShowTiredOfVideosInterval();
        }

        /**
         * Returns "xad_id" through the static getter.
         */
        public final String getXadId() {
            return AppConfig.getXadId();
        }

        public final String getTutorialDefaultHome() {
            return AppConfig.getTutorialDefaultHome();
        }

        public final String getResumeAdFreezeMinute() {
            return AppConfig.getResumeAdFreezeMinute();
        }

        public final String getDisplayLastMinuteDiscount() {
            return AppConfig.getDisplayLastMinuteDiscount();
        }

        public final String getCampaignLandscapeEntered2() {
            return AppConfig.getCampaignLandscapeEntered2();
        }

        public final String getCampaignVipFailed2() {
            return AppConfig.getCampaignVipFailed2();
        }

        public final String getCampaignAppDrawer() {
            return AppConfig.getCampaignAppDrawer();
        }

        public final String getInterstitialOnResume() {
            return AppConfig.getInterstitialOnResume();
        }

        public final String getInterstitialOnResumePro() {
            return AppConfig.getInterstitialOnResumePro();
        }

        public final String getInterstitialGoPremium() {
            return AppConfig.getInterstitialGoPremium();
        }

        public final String getCampaignStore() {
            return AppConfig.getCampaignStore();
        }

        public final String getCampaignConfig() {
            return AppConfig.getCampaignConfig();
        }

        public final String getCampaignExit() {
            return AppConfig.getCampaignExit();
        }

        public final String getPipeColors() {
            return AppConfig.getPipeColors();
        }

        public final String getWordsInShareLocation() {
            return AppConfig.getWordsInShareLocation();
        }

        public final String getShareNameCardRequired() {
            return AppConfig.getShareNameCardRequired();
        }

        public final String getShareNameCardProfileMustSet() {
            return AppConfig.getShareNameCardProfileMustSet();
        }

        public final String getProfileNotRequiredUseDefault() {
            return AppConfig.getProfileNotRequiredUseDefault();
        }

        public final String getAdIdFeedNotification() {
            return AppConfig.getAdIdFeedNotification();
        }

        public final String getAdIdFeedOnEnter() {
            return AppConfig.getAdIdFeedOnEnter();
        }

        public final String getAdIdExitBanner2() {
            return AppConfig.getAdIdExitBanner2();
        }

        public final String getNotificationAdEnabled2() {
            return AppConfig.getNotificationAdEnabled2();
        }

        public final String getNotificationAdType() {
            return AppConfig.getNotificationAdType();
        }

        public final String getOnEnterAdEnabled2() {
            return AppConfig.getOnEnterAdEnabled2();
        }

        public final String getNotificationToAd() {
            return AppConfig.getNotificationToAd();
        }

        public final String getAdGapNotification() {
            return AppConfig.getAdGapNotification();
        }

        public final String getOnEnterToAd() {
            return AppConfig.getOnEnterToAd();
        }

        public final String getAdGapOnEnter() {
            return AppConfig.getAdGapOnEnter();
        }

        public final String getNotificationReplyEnabled() {
            return AppConfig.getNotificationReplyEnabled();
        }

        public final String getShouldConsumePoints() {
            return AppConfig.getShouldConsumePoints();
        }

        public final String getProConfigurable() {
            return AppConfig.getProConfigurable();
        }

        public final String getFreeTrailMin() {
            return AppConfig.getFreeTrailMin();
        }

        /**
         * Yields only the key string. It does not report whether any fetch has happened.
         */
        public final String getHasReceivedRemoteConfig() {
            return AppConfig.getHasReceivedRemoteConfig();
        }

        public final String getAlwaysReloadInterstitialAd() {
            return AppConfig.getAlwaysReloadInterstitialAd();
        }

        public final String getShouldDisplayAdNotEarningPts() {
            return AppConfig.getShouldDisplayAdNotEarningPts();
        }

        public final String getAlwaysDisplayAdOnEarningPts() {
            return AppConfig.getAlwaysDisplayAdOnEarningPts();
        }

        public final String getShowQuitDialog() {
            return AppConfig.getShowQuitDialog();
        }

        public final String getApplyThemeStrategy() {
            return AppConfig.getApplyThemeStrategy();
        }

        public final String getServerWallpaperPrefix() {
            return AppConfig.getServerWallpaperPrefix();
        }

        public final String getHourToDisplayUnlock() {
            return AppConfig.getHourToDisplayUnlock();
        }

        public final String getTutorialBlogList() {
            return AppConfig.getTutorialBlogList();
        }

        public final String getNumberToLuckyDraw() {
            return AppConfig.getNumberToLuckyDraw();
        }

        public final String getCheckThemesTimeMin() {
            return AppConfig.getCheckThemesTimeMin();
        }

        public final String getShouldClearNewThemeHint() {
            return AppConfig.getShouldClearNewThemeHint();
        }

        public final String getDisplayPushHomeSet() {
            return AppConfig.getDisplayPushHomeSet();
        }

        public final String getAdmobManualTimeout() {
            return AppConfig.getAdmobManualTimeout();
        }

        /**
         * Returns the key name. The timeout value itself comes from getInt on the shared instance.
         */
        public final String getAdmobTimeoutMS() {
            return AppConfig.getAdmobTimeoutMS();
        }

        public final String getMaxDisplayDrawer() {
            return AppConfig.getMaxDisplayDrawer();
        }

        public final String getLocationShowSendBtn() {
            return AppConfig.getLocationShowSendBtn();
        }

        public final String getWidgetClickAreaAll() {
            return AppConfig.getWidgetClickAreaAll();
        }

        public final String getWidgetFreeMethodMax() {
            return AppConfig.getWidgetFreeMethodMax();
        }

        public final String getAdGapAppDrawer() {
            return AppConfig.getAdGapAppDrawer();
        }

        public final String getAdEnabledAppDrawer() {
            return AppConfig.getAdEnabledAppDrawer();
        }

        public final String getAdIdAppDrawer() {
            return AppConfig.getAdIdAppDrawer();
        }

        public final String getAppDrawerAdType() {
            return AppConfig.getAppDrawerAdType();
        }

        public final String getUnlockPluginPremium1st() {
            return AppConfig.getUnlockPluginPremium1st();
        }

        public final String getSetHomeToUnlockPlugin1st() {
            return AppConfig.getSetHomeToUnlockPlugin1st();
        }

        public final String getShowPTutorialOnStart() {
            return AppConfig.getShowPTutorialOnStart();
        }

        public final String getAlwaysUnlockMemoryWidget() {
            return AppConfig.getAlwaysUnlockMemoryWidget();
        }

        public final String getMemoryWidgetBling() {
            return AppConfig.getMemoryWidgetBling();
        }

        public final String getCountToLockWidget() {
            return AppConfig.getCountToLockWidget();
        }

        public final String getCountToR4p() {
            return AppConfig.getCountToR4p();
        }

        public final String getToManyAdsCurrencies() {
            return AppConfig.getToManyAdsCurrencies();
        }

        public final String getGoPremiumAfterAdsGap() {
            return AppConfig.getGoPremiumAfterAdsGap();
        }

        public final String getGpaaOffset() {
            return AppConfig.getGpaaOffset();
        }

        public final String getAlwaysUseSystemNotification() {
            return AppConfig.getAlwaysUseSystemNotification();
        }

        public final String getThemeKeyboardLocked2() {
            return AppConfig.getThemeKeyboardLocked2();
        }

        public final String getClickWidgetToChange() {
            return AppConfig.getClickWidgetToChange();
        }

        public final String getUsePopupNewTheme() {
            return AppConfig.getUsePopupNewTheme();
        }

        public final String getIncrementDownloads() {
            return AppConfig.getIncrementDownloads();
        }

        public final String getEnableApplyThemeFree() {
            return AppConfig.getEnableApplyThemeFree();
        }

        public final String getApplyThemeFreeMax() {
            return AppConfig.getApplyThemeFreeMax();
        }

        /**
         * Returns the shared instance, creating it on first use.
         */
        public final AppConfig getInstance() {
            // Creates an object only when the slot is empty. An object stored earlier through
            // setInstance is returned unchanged. Creating an AppConfig does no Firebase work,
            // because remoteConfig stays null until the first read or fetchConfig call on it.
            if (AppConfig.getInstance() == null) {
                AppConfig.setInstance(new AppConfig());
            }
            // The result is read back from the static slot rather than taken from the new local
            // object, so both branches return whatever the slot now holds.
            AppConfig instance = AppConfig.getInstance();
            return instance;
        }

        public final String getLoginRequiredOnWidget() {
            return AppConfig.getLoginRequiredOnWidget();
        }

        public final String getLoginRequiredGoVIP() {
            return AppConfig.getLoginRequiredGoVIP();
        }

        public final String getGoPremiumOnWidgetMethod() {
            return AppConfig.getGoPremiumOnWidgetMethod();
        }

        public final String getGoldToPremium() {
            return AppConfig.getGoldToPremium();
        }

        public final String getMinsToWatchRewardVideo() {
            return AppConfig.getMinsToWatchRewardVideo();
        }

        /**
         * Returns the key "test" like any other key getter.
         */
        public final String getTest() {
            return AppConfig.getTest();
        }

        public final String getDisplayPremiumSingle() {
            return AppConfig.getDisplayPremiumSingle();
        }

        public final String getDisplayOriginalPrice() {
            return AppConfig.getDisplayOriginalPrice();
        }

        public final String getDisplayCountDown() {
            return AppConfig.getDisplayCountDown();
        }

        public final String getShowFreeMethodMax2() {
            return AppConfig.getShowFreeMethodMax2();
        }

        public final String getShowSetHomeMax2() {
            return AppConfig.getShowSetHomeMax2();
        }

        public final String getShowRateUsMax2() {
            return AppConfig.getShowRateUsMax2();
        }

        public final String getMemoryCleanInterval() {
            return AppConfig.getMemoryCleanInterval();
        }

        /**
         * Last of the forwarding getters. Any key added to the outer class needs both a static
         * getter and a Companion getter here to be reachable through ConfigKeys or keys.
         */
        public final String getArisCollections() {
            return AppConfig.getArisCollections();
        }
    }

    /**
     * Null until initRemoteConfig first runs on this instance. After that it is never cleared,
     * which limits settings, defaults and the fetch to one run per instance.
     */
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Shared slot read by getInstance and written by setInstance and Companion.getInstance. It
     * stays null until one of those writers runs.
     */
    private static AppConfig instance;

    /**
     * Returns the field as it stands without initializing it. It is null if this instance has not
     * yet read a value or called fetchConfig. The completion listener uses it to reach the object.
     */
    public static final FirebaseRemoteConfig getRemoteConfig(AppConfig config) {
        return config.remoteConfig;
    }

    /**
     * Access the remoteConfig object and try to fetch the new values,
     * note that we cannot guarantee the value will be the new in the very first time we access the config.
     *
     * @return {@link FirebaseRemoteConfig}
     */
    private FirebaseRemoteConfig initRemoteConfig() {
        // Entered only on the first call per instance. Every later call goes straight to the
        // return, so configuring and fetching are never repeated for the same AppConfig.
        if (remoteConfig == null) {
            // The library hands out one object per default Firebase app, so separate AppConfig
            // instances end up sharing the same underlying config.
            remoteConfig = FirebaseRemoteConfig.getInstance();
            // No builder options are set, so the library's default settings apply.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .build();
            if (remoteConfig != null) {
                remoteConfig.setConfigSettings(configSettings);
            }
            if (remoteConfig != null) {
                // Defaults from the XML resource answer every read until fetched values are
                // activated. They also answer any key that has no remote value.
                remoteConfig.setDefaults(com.ss.common.R.xml.remote_config_defaults);
            }
            // When AppUtils.isBuildEnabled() returns true, no fetch is started. Reads then come
            // only from the defaults and from values the library already holds as active.
            if (!AppUtils.isBuildEnabled()) {
                Task<Void> fetch;
                // Requests values with the one-hour cache lifetime. A recent cached download is
                // reused, otherwise the library contacts the server. The returned Task completes
                // later.
                if (remoteConfig != null && (fetch = remoteConfig.fetch(fetchIntervalSeconds)) != null) {
                    // The listener runs asynchronously after initRemoteConfig has returned. The
                    // read that triggered initialization, and any read before completion, still
                    // gets the older values.
                    fetch.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public final void onComplete(Task<Void> task) {
                            // On a failed fetch nothing is activated and the previous values stay
                            // in use. This instance does not retry, because remoteConfig is
                            // already set and the lazy branch is skipped.
                            if (task.isSuccessful()) {
                                // This local shadows the field. It reads through the static
                                // accessor, which by this time returns the object assigned when
                                // initialization began.
                                FirebaseRemoteConfig remoteConfig = getRemoteConfig(AppConfig.this);
                                if (remoteConfig != null) {
                                    // Activation swaps the fetched set in, so later getInt,
                                    // getBoolean and getString2 calls see the new values.
                                    remoteConfig.activateFetched();
                                }
                            }
                        }
                    });
                }
            }
        }
        // Returns the cached object. The readers below use it only as a null check and then read
        // the remoteConfig field directly.
        return remoteConfig;
    }

    /**
     * Returns the slot without creating anything, so it can be null. Use Companion.getInstance
     * when an object is required.
     */
    public static final AppConfig getInstance() {
        return instance;
    }

    /**
     * Replaces the shared object. A fresh replacement starts with remoteConfig null, so its first
     * read runs the defaults and the fetch again.
     */
    public static final void setInstance(AppConfig config) {
        instance = config;
    }

    /**
     * Only triggers initialization. The first call on an instance sets defaults and starts the
     * fetch, later calls do nothing, and it never waits for the fetch to finish.
     */
    public final void fetchConfig() {
        initRemoteConfig();
    }

    public final int getInt(String key) {
        // Reads the value as a long and narrows it to int. Values outside int range keep only
        // their low 32 bits, so 4294967297 becomes 1. The library returns 0 for a key with neither
        // remote nor default value.
        return (int) (initRemoteConfig() != null ? remoteConfig.getLong(key) : 0);
    }

    public final boolean getBoolean(String key) {
        // Short-circuits to false if initialization yields null. Otherwise the library's boolean
        // for the key is returned, which is false for a key with no value.
        return initRemoteConfig() != null && remoteConfig.getBoolean(key);
    }

    public final String getString2(String key) {
        // The library returns "" for an unknown key. The null case arises only when initialization
        // yields null.
        String string = initRemoteConfig() != null ? remoteConfig.getString(key) : null;
        // Never returns null, so callers can test the result with isEmpty instead of a null check.
        return string != null ? string : "";
    }

    // Reads key + "_" + channel first and falls back to the plain key when that is empty.
    public final boolean getBooleanWithSuffix(Context context, String key, boolean defaultValue) {
        // The caller's default is kept unless a non-empty string is found under one of the two
        // keys.
        boolean b = defaultValue;
        // Java concatenation turns a null channel into "null", giving key + "_null". For key
        // "show_quit_dialog" and channel "abc", the first lookup is "show_quit_dialog_abc".
        String suffix = AppUtils.getChannel(context);
        // The library returns "" for an unknown key, so a missing per-channel entry arrives here
        // as an empty string.
        String s = initRemoteConfig() != null ? remoteConfig.getString(key + "_" + suffix) : "";
        // Falls back to the plain key when the per-channel string is empty. A per-channel value
        // deliberately set to "" also falls back. The second initRemoteConfig call just returns
        // the cached object.
        if (TextUtils.isEmpty(s) && initRemoteConfig() != null) {
            s = remoteConfig.getString(key);
        }
        // If both lookups are empty, defaultValue is returned. Otherwise parseBoolean yields true
        // only for "true" in any letter case, so "1" or "yes" returns false rather than the
        // default.
        if (!TextUtils.isEmpty(s)) {
            try {
                b = Boolean.parseBoolean(s);
            } catch (Exception ignore) {
            }
        }
        return b;
    }

    // Reads key + "_" + channel first and falls back to the plain key when that is empty.
    public final int getIntWithSuffix(Context context, String key, int defaultValue) {
        // Same two-step lookup as getBooleanWithSuffix, with the caller's default kept unless a
        // parsable number is found.
        int ret = defaultValue;
        String suffix = AppUtils.getChannel(context);
        // For key "count_to_rate_us" and channel "abc", this reads "count_to_rate_us_abc" first.
        String s = initRemoteConfig() != null ? remoteConfig.getString(key + "_" + suffix) : "";
        if (TextUtils.isEmpty(s) && initRemoteConfig() != null) {
            // Reached when the per-channel string is empty, including when no such key exists.
            s = remoteConfig.getString(key);
        }
        // Empty after both lookups leaves defaultValue in place.
        if (!TextUtils.isEmpty(s)) {
            try {
                // "30" gives 30, and "0" gives 0 rather than the default. Text such as "1.5",
                // "abc", " 30" or "3000000000" makes parseInt throw NumberFormatException, which
                // is caught, so ret keeps defaultValue.
                ret = Integer.parseInt(s);
            } catch (Exception ignore) {
            }
        }
        return ret;
    }
}
