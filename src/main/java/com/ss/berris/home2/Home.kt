/*
 * Hosts a remote launcher activity and ties it to premium purchases, install attribution, theme
 * sync, campaigns and ads. onCreate installs the preferences object and behaviour log before
 * anything else. It then preloads banners, reads the install referrer once, starts billing and
 * checks the signing certificate before handling the launch intent. Billing's ready callback
 * prices the VIP SKUs and may import a user from sibling apps. EventBus events from settings
 * screens reach mRemoteActivity only when it implements the matching interface. Shared state
 * includes the SKU price map, campaignHelper (built in onRemoteActivityReady), and onResumeAction
 * plus adsRemovedPending, which onResume consumes.
 */
package com.ss.berris.home2

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.HorizontalScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import billing.DialogCallback
import billing.EarnPointAnalytics
import billing.EarnPointDialog
import billing.EarnPointsFragment
import billing.FreeMethodDialog
import billing.P3Analytics
import billing.PremiumBillingManager
import billing.PremiumDialog
import billing.ProductSkus
import billing.UnlockEarnPointDialog

import com.activeandroid.query.Select
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.util.DisplayUtil
import com.ss.a2is.aron.R
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.pipes.MarketingHelper
import com.ss.aris.open.pipes.impl.ScriptConvertor
import com.ss.aris.open.pipes.pri.PRI
import com.ss.arison.BaseTerminalLauncher
import com.ss.arison.Preview
import com.ss.arison.configs.ColorSetting
import com.ss.arison.configs.Level
import com.ss.arison.configs.Size
import com.ss.arison.configs.Summary
import com.ss.arison.configs.ThemeBundleBuilder
import com.ss.arison.configs.Title
import com.ss.arison.multiple.PreviewItem
import com.ss.berris.BaseBerrisLauncher
import com.ss.berris.BillingManager
import com.ss.berris.IKeyboard
import com.ss.berris.IKeyboardV24
import com.ss.berris.IKeyboardV26
import com.ss.berris.ITexture
import com.ss.berris.ITextureSize
import com.ss.berris.IWallpaper
import com.ss.berris.LongClickable
import com.ss.berris.OriginInfo
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.account.InvitationDialog
import com.ss.berris.ads.AdSettings
import com.ss.berris.ads.BaseAdActivity
import com.ss.berris.analytics.Analytics
import com.ss.berris.analytics.UserBehaviorLog
import com.ss.berris.configs.ConfigFragment
import com.ss.berris.configs.HomeConfigActivity
import com.ss.berris.configs.NotificationStyleChangeEvent
import com.ss.berris.configs.markers.ConfigMarkerA
import com.ss.berris.configs.markers.ConfigMarkerB
import com.ss.berris.configs.values.BoolConfigA
import com.ss.berris.configs.values.BoolConfigE
import com.ss.berris.configs.values.IntConfigB
import com.ss.berris.configs.values.IntConfigC
import com.ss.berris.configs.values.IntConfigD
import com.ss.berris.configs.values.IntConfigF
import com.ss.berris.configs.values.IntConfigG
import com.ss.berris.configs.values.IntConfigH
import com.ss.berris.dialog.ProgressDialogs
import com.ss.berris.events.ToggleState
import com.ss.berris.events.UnusedStub
import com.ss.berris.impl.AppUtils
import com.ss.berris.impl.BerrisPreferences
import com.ss.berris.market.Campaign
import com.ss.berris.market.CampaignManager
import com.ss.berris.saas.LCObject
import com.ss.berris.store.StoreFragment
import com.ss.berris.themes.PackageUtils
import com.ss.berris.themes.Theme2
import com.ss.berris.themes.ThemeAppliedEvent
import com.ss.berris.home.BrowserUtils
import com.ss.berris.home.HomeLauncherChecker
import com.ss.common.Logger
import com.ss.common.WrapImageLoader

import app.common.AppConfig
import app.links.AppLinkHelper
import guard.ContextGuard

import com.talsavia.piping.keyboard.KeyboardPreviewItem

import fcm.FcmPayload
import fcm.FirebaseMessageHandleActivity
import fcm.PushNotificationEvent

import indi.shinado.piping.account.LoginRequestEvent
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bill.PurchaseItemCallback
import indi.shinado.piping.bill.SkuItem
import indi.shinado.piping.bill.SkusQueryCallback
import indi.shinado.piping.bridge.AdBridge
import indi.shinado.piping.bridge.ICampaignBridge
import indi.shinado.piping.bridge.IConfigBridge
import indi.shinado.piping.bridge.IInstantRun
import indi.shinado.piping.bridge.INotification
import indi.shinado.piping.bridge.IPushNotification
import indi.shinado.piping.bridge.IScriptExecutor
import indi.shinado.piping.config.RestartEvent
import indi.shinado.piping.feed.NotificationEvent
import indi.shinado.piping.feed.NotificationLifecycleEvent
import indi.shinado.piping.pipes.impl.action.text.InstantRunChangeEvent
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SaasFactory

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

import java.util.Date

/**
 * The bridge interfaces are satisfied by the override methods near the end, which open dialogs and
 * screens on behalf of the hosted launcher and its dialogs.
 */
class Home : BaseAdActivity(), BillingManager, AdBridge, ICampaignBridge, IConfigBridge {

    /**
     * Expected value of the first signing certificate's toCharsString(); verifySignature compares
     * it as one whole string, so any other signing certificate fails the check.
     */
    private val signatureHex = "3082036d30820255a0030201020204261e59b3300d06092a864886f70d01010b05003067310b300906035504061302636e310e300c0603550408130568756e616e3111300f060355040713086368616e67736861310e300c060355040a13056d6f636161310e300c060355040b13056d6f636161311530130603550403130c59756a69616e204875616e67301e170d3135313132373037313933335a170d3433303431343037313933335a3067310b300906035504061302636e310e300c0603550408130568756e616e3111300f060355040713086368616e67736861310e300c060355040a13056d6f636161310e300c060355040b13056d6f636161311530130603550403130c59756a69616e204875616e6730820122300d06092a864886f70d01010105000382010f003082010a0282010100906f20a79740b0354436d7934ffe2a8cae74aaccf52c00115e259be9fb4ba38836562b14091654fc185414eed735194c7543481d75190477cd0dc116ad184a8b95ef99680b33a12a46cd83e2936449c422951bef7f8140d9dd1562e9321952d2e64a6bd99e292a57e523e5020a94add651469b587fa681782340ca1fd5088119e262fa79aa749ee015bdcf63115579d29a4ea3113b42df161df3b201e275a503eaaf785921d5fe37eee2f1adf08c751e75a8ed867888340dd43aa0a5417157320bbb72049b93dc0d234f789fcc12d3f900e3ae6714e458d82754f4e49ca4064572e9a66f6617a4273732b4b629e77b4defcb106000569a6f397bc892d2f5b2010203010001a321301f301d0603551d0e04160414f40f28df0a00f7a23eded61b53f8e6e41be65694300d06092a864886f70d01010b05000382010100610658b41281d14ea58097bf2b69eba8621d302876d78ec02d65d4c214e4482bf59602d295a3584de89d9345c2fe37d29fe706d2a4a417e9cd8fc8a7534a428a1d3f6d8d45a1031dfc05ab5e88be6152093cbfaed7ce4b2101c2c3c7111584f85bdf10bc3630b4acc9fd55477c428a025981afe5c66dd95c1c2983ad0ce6712e7f3de78f6ab43287f89c23058e69e26da30cafe19575b11123f7f4e872bc238377a119fe5b2577968e0b372ed541a41ca25b27b6a7a3b25a48de66f96480a4c6bab012aa9aad83938e9ac060aa7d104e67f568814969a59bf82ff43c59c3d46308ba19781ea6c4bf074dd9c73d22a562c0dd888e4522d132673b03138aec34b9"

    /**
     * Instance used for remote-config reads (getInt, getBoolean, getString2); the keys themselves
     * are static fields on AppConfig.
     */
    private val configs = AppConfig()

    /**
     * Recomputed on every access: activities that answer this action in the default category,
     * which can include this app's own activity; checkLoggedInUser skips its own package.
     */
    private val arisActivities: List<ResolveInfo>?
        get() {
            val intent = Intent("com.ss.aris.start")
            intent.addCategory(Intent.CATEGORY_DEFAULT)
            return packageManager.queryIntentActivities(intent, 0)
        }

    /**
     * Starts banner downloads for four campaign config keys during onCreate, ahead of any campaign
     * display.
     */
    private fun preloadCampaigns() {
        preloadCampaignBanners(AppConfig.campaignStore)
        preloadCampaignBanners(AppConfig.campaignConfig)
        preloadCampaignBanners(AppConfig.goPremiumAfterArisPageAd)
        preloadCampaignBanners(AppConfig.interstitialGoPremium)
    }

    private fun preloadThemes() {
        // Themes are re-synced at most once per configured number of minutes, read from
        // AppConfig.numberToLuckyDraw: e.g. a last check 90 minutes ago with a setting of 120
        // gives 90 < 120, so nothing is fetched.
        val lastThemeCheckTime = getLauncherSupport().lastThemesCheckTime
        val deltaMinute = (System.currentTimeMillis() - lastThemeCheckTime) / 60000L
        val minutesToCheckThemes = configs.getInt(AppConfig.numberToLuckyDraw)
        log("preload: $deltaMinute, $minutesToCheckThemes")
        if (deltaMinute < minutesToCheckThemes)
            log("do not preload themes")
        else {
            val updateTime = System.currentTimeMillis()
            // Local themes for this app's target package, newest first; only the first row's
            // update time is used, as a cursor for the server query.
            val themes1 = Select().from(Theme2::class.java).where("lastUpdateTime < ? and packageName = ?", updateTime, PackageUtils.getTargetPackage(packageName)).orderBy("lastUpdateTime DESC").execute<Theme2>()
            for (theme in themes1) {
                log("local: " + theme.getThemeName())
            }
            val last: Long
            // With no local themes the cursor is 0, so every server theme updated after the epoch
            // is requested.
            if (themes1.isEmpty())
                last = 0
            else
                last = themes1[0].getUpdateTime()
            val date = Date(last)
            log("preload themes: " + date.toString())
            // Server query for themes of the fixed package name updated after the cursor; the
            // answer arrives later in found or onFailed.
            SaasFactory.getThemes(this)
                    .equalTo("cPackageName", "com.ss.aris")
                    .greaterThan("updatedAt", date)
                    .find(object : IFoundCallback {
                        override fun found(list: List<ISObject>?) {
                            // The check time is stamped only when the query answers, even with an
                            // empty list; onFailed stamps nothing, so the next onResume tries
                            // again without waiting out the interval.
                            getLauncherSupport().updateThemesCheckTime()
                            if (list == null || list.isEmpty()) {
                                log("found zero")
                            } else {
                                log("found: "+list.size)
                                var firstPackageName: Theme2? = null
                                var newThemes = ""
                                // firstPackageName ends up as the first theme of the response, new
                                // or not; only themes reporting isNewTheme are saved and appended
                                // as "name;".
                                for (`object` in list) {
                                    val theme = Theme2(`object`)
                                    if (firstPackageName == null)
                                        firstPackageName = theme
                                    if (theme.isNewTheme()) {
                                        theme.saveLocally()
                                        newThemes += "${theme.getThemeName()};"
                                    }
                                }
                                log("has new themes")
                                // Set whenever the server returned at least one theme, even if
                                // none of them was new.
                                getConfigurations().setHasNewThemes(true)
                                // Names are recorded only when local themes existed before this
                                // sync, so a first sync on an empty table sets the flag but lists
                                // no names.
                                if (themes1.size != 0)
                                    getConfigurations().addNewThemes(newThemes)

                                if (firstPackageName != null) {
                                    // Announces the first returned theme's server id and preview
                                    // to EventBus subscribers.
                                    EventBus.getDefault().post(PreviewItem(firstPackageName.getServerId(), firstPackageName.getPreview()))
                                }
                            }
                        }

                        override fun onFailed() {

                        }
                    })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Preferences and the behaviour log are set before super.onCreate, so they already exist
        // while the base class's onCreate runs; getLauncherSupport and ubAnalysis are used
        // throughout this class.
        setLauncherSupport(BerrisPreferences(this))
        ubAnalysis = UserBehaviorLog(this)
        super.onCreate(savedInstanceState)
        // Snapshot of premium state at creation; showRateToRemoveAdsDialog later overwrites it
        // with true.
        premiumOnCreate = getLauncherSupport().isPremiumOrPro
        preloadCampaigns()
        checkReferrer()
        // The billing callbacks call queryPurchases, which fills the SKU price map; promotion
        // dialogs requested before that answer return early.
        initBilling()
        // On a signature mismatch this shows a dialog whose dismissal finishes the activity; the
        // remaining steps of onCreate still run.
        verifySignature()
        handleIntent(intent)

        // Only logged: the remote config string for the collections key and for the same key with
        // the channel suffix.
        val configKey = AppConfig.getArisCollections()+"_"+AppUtils.getChannel(this)
        log("remote config: test -> ${configs.getString2(AppConfig.getArisCollections())}, $configKey -> ${configs.getString2(configKey)}")
    }

    private fun initBilling() {
        // The purchase manager must be set before anything calls getPurchaseManager, including
        // onPause and onResume.
        setPurchaseManager(PremiumBillingManager(this))
        val pm = getPurchaseManager()
        // Both onClosed overloads re-query purchases, so prices load whichever close callback the
        // manager reports.
        pm.initWithCallback(this, object : DialogCallback {
            override fun onClosed(success: Boolean) {
                queryPurchases()
            }

            override fun onClosed() {
                queryPurchases()
            }
        })
    }

    private fun queryPurchases() {
        val skus = ArrayList<String>()
        // Only the original and discounted VIP SKUs are priced here; showPromotionDialog needs
        // both entries.
        skus.add(ProductSkus.accessor.getVipOriginalSku())
        skus.add(ProductSkus.accessor.getVipDiscountSku())
        val pm = getPurchaseManager()

        pm.query(skus, ProductSkus.accessor.getInAppType(), object : SkusQueryCallback {
            override fun onSkuDetailsResponse(details: List<SkuItem>?) {
                // Each detail is stored under its SKU id in the shared map; a null response leaves
                // the map unchanged, and the attempt handling below still runs.
                if (details != null)
                    for (skuItem in details) {
                        getSkuDetails().put(skuItem.sku, skuItem)
                    }

                // A purchase attempt flagged earlier that did not leave the user premium is
                // handled here. With no stored user, a failure dialog offers a link or a support
                // mail depending on isChinaVersion. With a stored user, the login screen is
                // opened.
                if (getLauncherSupport().hasAttemptedPurchase()) {
                    if (!getLauncherSupport().isPremiumOrPro) {
                        val user = UserManager(this@Home).user
                        if (user == null) {
                            P3Analytics.tracker.logMessage(this@Home, "attempt2")
                            AlertDialog.Builder(this@Home).setTitle(R.string.purchase_failed)
                                    .setMessage(R.string.has_purchase_attempt)
                                    .setPositiveButton(R.string.ok) { dialog, _ ->
                                        if (AppUtils.isChinaVersion())
                                            BrowserUtils.openUrl(this@Home, "https://links.example/a")
                                        else
                                            BrowserUtils.sendEmail(this@Home, "support@aris.example", "Purchase Has Failed(code 109)", "")
                                        dialog.dismiss()
                                    }.show()
                        } else {
                            LoginActivity.launcher.start(this@Home)
                            P3Analytics.tracker.logMessage(this@Home, "attempt1")
                        }
                    }
                    // The attempt flag is cleared in every branch, so this handling happens once
                    // per attempt.
                    getLauncherSupport().setHasAttemptPurchase(false)
                } else {
                    // Without a pending attempt, and only when isBuildEnabled is false, the app
                    // tries to import an account from sibling apps.
                    if (!AppUtils.isBuildEnabled())
                        checkLoggedInUser()
                }
            }
        })
    }

    private fun checkLoggedInUser() {
        log("checking logged in user")
        val manager = UserManager(this)
        // An existing local user ends the search; nothing is imported over it.
        if (manager.user != null) {
            return
        }

        val activities = arisActivities
        var found: UserInfo? = null
        var otherApps: Int
        if (activities != null) {
            log("themes: " + activities.size)
            otherApps = 0
            // Selection order: a VIP user stops the scan at once; a premium user replaces any
            // earlier pick; a plain user is kept only if nothing was picked yet. E.g. packages A
            // plain, B premium, C plain give B.
            for (info in activities) {
                val pkg = info.activityInfo.packageName
                if (pkg != null && pkg != packageName) {
                    // Counts every sibling package queried, whether or not it holds a user; the
                    // branches below use it to tell returning users from first installs.
                    otherApps++
                    val user = UserManager(this, pkg).user
                    log("query user-> " + pkg + ", " + (user?.nickName ?: "nil"))
                    if (user != null) {
                        log("another user: " + user.packageName + ": " + user.isPremium + ", " + user.isVIPPremium)
                        if (user.isVIPPremium) {
                            found = user
                            break
                        }
                        if (user.isPremium || found == null) {
                            found = user
                        }
                    }
                }
            }
        } else {
            log("get null from themes")
            otherApps = 0
        }

        if (found != null) {
            // The chosen sibling user is logged in locally. isPremium is tested before
            // isVIPPremium, so a user with both flags gets the secondary premium flag and
            // ToggleState(true, false).
            manager.login(found)
            if (found.isPremium) {
                getLauncherSupport().setPremiumSecondary(true)
                EventBus.getDefault().post(ToggleState(true, false))
            } else if (found.isVIPPremium) {
                getLauncherSupport().setPremiumVip(true)
                EventBus.getDefault().post(ToggleState(true, true))
            }
            // Labels the outcome VIP, Premium or Nothing for analytics, checking VIP first.
            Analytics.logEvent(this, "LogInAris2",
                    if (found.isVIPPremium) "VIP" else if (found.isPremium) "Premium" else "Nothing")
            displayWelcomeDialog(found)
        } else if (otherApps != 0) {
            Analytics.logEvent(this, "LogInAris2", "Null")
            if (getConfigurations().isFirstTimeUsing("log_in_aris_not_logged_in")) {
                showPromotionDialog(null, R.string.welcome_back_not_logged_in)
            }
        } else {
            // No sibling app at all is logged as a first install.
            Analytics.logEvent(this, "LogInAris2", "First")
        }
    }

    private fun checkReferrer() {
        // isFirstTimeUsing guards the whole method, so the referrer is read at most once per
        // install, even if the connection below fails.
        if (getConfigurations().isFirstTimeUsing("check_referrer")) {
            getConfigurations().set("new_user_282", true)
            val client = InstallReferrerClient.newBuilder(this).build()
            // The connection starts only when the client is not already ready; results arrive in
            // the listener.
            if (!client.isReady) {
                client.startConnection(object : InstallReferrerStateListener {
                    @SuppressLint("SwitchIntDef")
                    override fun onInstallReferrerSetupFinished(i: Int) {
                        // Any response other than OK is logged as an unknown source, and nothing
                        // is stored.
                        if (i == InstallReferrerClient.InstallReferrerResponse.OK) {
                            // Connection established.
                            val response = client.installReferrer
                            val referrer = response.installReferrer
                            Log.d("Abskwjejx", "referrer: $referrer")

                            var specialEvent = false

                            if (intent.hasExtra("extra.script")) {
                                val script = intent.getStringExtra("extra.script")
                                Analytics.logEvent(this@Home, "installed_f_encryption")
                                val pri = PRI.parse(script)
                                if (pri != null) {
                                    getLauncherSupport().setOriginal("pipe://id=" + pri.id)
                                } else {
                                    getLauncherSupport().setOriginal("pipe://NULL")
                                }
                                specialEvent = true
                            } else {
                                // Otherwise the raw referrer is stored as the original. Each
                                // marker below that matches logs its own event, and several can
                                // match the same referrer.
                                getLauncherSupport().setOriginal(referrer)

                                if (referrer.startsWith("original")) {
                                    Analytics.logEvent(this@Home, "installed_f_themes")
                                    specialEvent = true
                                }

                                if (referrer.contains("adsplayload")) {
                                    getLauncherSupport().setFromAdCampaign(true)
                                    Analytics.logEvent(this@Home, "installed_f_campaign")
                                    specialEvent = true
                                }

                                if (referrer.contains("invitation_code")) {
                                    Analytics.logEvent(this@Home, "installed_f_invitation")
                                    specialEvent = true
                                }

                                if (referrer.startsWith("encrypted")) {
                                    Analytics.logEvent(this@Home, "installed_f_encrypted")
                                    handleEncryptedReferrer(referrer)
                                    specialEvent = true
                                }
                            }

                            if (!specialEvent){
                                // Referrers matching no marker are logged by their first 10
                                // characters, e.g. "utm_source=abc" becomes
                                // installed_f_utm_source; shorter strings are used whole.
                                Analytics.logEvent(this@Home, "installed_f_" + referrer.substring(0, Math.min(referrer.length, 10)))
                            }

                            // only the first key=value pair is handled
                            for (info in referrer.split("&")) {
                                // Segments with no "=" or with several of them do not give two
                                // parts and are skipped; the return leaves the listener entirely,
                                // so an invitation code is acted on only when it is that first
                                // pair.
                                val parts = info.split("=")
                                if (parts.size == 2) {
                                    log(parts[0] + " -> " + parts[1])
                                    if (parts[0] == "invitation_code") {
                                        // Opens the invitation dialog with the code text as
                                        // received.
                                        showInfoDialog(parts[1])
                                    }
                                    return
                                }
                            }
                        } else {
                            Analytics.logEvent(this@Home, "installed_f_unknow")
                        }
                    }

                    override fun onInstallReferrerServiceDisconnected() {
                        log("disconnected")
                    }
                })
            }
        }
    }

    private fun handleIntent(intent: Intent) {
        // Missing extras read as 0.
        val flag = intent.getIntExtra("flag", 0)
        val action = intent.getIntExtra("action", 0)
        val extraValues = intent.getStringExtra("extraValues")
        log("check action: $flag, $action")
        // The flag selects at most one reaction; the action is checked separately, so one intent
        // can trigger both.
        when (flag) {
            FcmPayload.FLAG_RESTART -> {
                showUnlockPurchase()
            }
            FcmPayload.FLAG_PUSH3 -> {
                displayThemes("push3")
            }
            FcmPayload.FLAG_PUSH7 -> {
                displayThemes("push7")
            }
            FcmPayload.FLAG_SCRIPT -> {
                executeScript(54)
            }
        }

        when (action) {
            RestartEvent.ACTION_APPLY_THEME -> {
                // extraValues becomes the Preview passed to onThemeApplied, and it is null when
                // the extra is missing.
                onThemeApplied(Preview(extraValues))
            }
        }
    }

    private fun executeScript(scriptId: Int) {
        // Scripts run only when the hosted launcher can execute them; otherwise the request is
        // dropped without a log.
        if (mRemoteActivity is IScriptExecutor) {
            log("executing...$scriptId")
            (mRemoteActivity as IScriptExecutor).execute(ScriptConvertor.getScript(scriptId, ""))
        }
    }

    /**
     * Persists all six keyboard settings, then posts Level(0), which
     * onInputMethodChangeEvent(Level) forwards to setKeyboardMethod on an IKeyboardV26 launcher.
     */
    private fun applyKeyboardStyle(item: KeyboardPreviewItem) {
        getConfigurations().setDisplaySymbols(item.displaySymbols)
        getConfigurations().setKeyboardStyle(item.style)
        getConfigurations().setKeyboardTextColor(item.textColor)
        getConfigurations().setKeyboardBackground(item.background)
        getConfigurations().setKeyboardLayout(item.layout)
        getConfigurations().setKeyboardButtonColor(item.buttonColor)
        EventBus.getDefault().post(Level(0))
    }

    /**
     * Created in onCreate before super.onCreate; checkPurchase logs channel names to it.
     */
    lateinit var ubAnalysis: UserBehaviorLog

    @Subscribe
    fun onUserLoginRequestEvent(e: LoginRequestEvent) {
        // Forwards the request's flag and origin to the login screen.
        LoginActivity.launcher.start(this, false, e.flag, e.from)
    }

    private fun displayWelcomeDialog(user: UserInfo) {
        // VIP users get a plain welcome; others get the promotion, whose text resource depends on
        // isPremium.
        if (user.isVIPPremium) {
            showWelcomeBackDialog(R.string.welcome_back_vip)
        } else {
            showPromotionDialog(user, if (user.isPremium) R.string.promotion_go_premium_msg_discount else R.string.welcome_back_nill)
        }
    }

    private fun showPromotionDialog(user: UserInfo?, resId: Int) {
        val packageName = user?.packageName ?: "Null"

        P3Analytics.tracker.logFrom(this, packageName, "show")
        // Both prices come from the map filled by queryPurchases; if billing has not answered yet,
        // the dialog is skipped and only a log line remains.
        val skuVip = getSkuDetails()[ProductSkus.accessor.getVipOriginalSku()]
        val skuVipDiscount = getSkuDetails()[ProductSkus.accessor.getVipDiscountSku()]

        if (skuVipDiscount == null || skuVip == null) {
            log("try display welcome dialog but sku is null")
            return
        }

        val d = Dialog(this, R.style.MGDialog)
        d.setContentView(R.layout.dialog_promotion_vip)
        d.show()

        val msg = d.findViewById<TextView>(R.id.purchase_msg_promotion)
        // The string resource takes the original price, then the discounted price, as format
        // arguments and is rendered as HTML.
        msg?.text = Html.fromHtml(getString(resId, skuVip.price, skuVipDiscount.price))

        // A known user gets the VIP purchase button for the discounted SKU; a null user gets the
        // login button instead.
        if (user != null) {
            val btnLogin = d.findViewById<View>(R.id.btn_login)
            btnLogin?.visibility = View.GONE

            val btnGoVip = d.findViewById<View>(R.id.btn_go_vip)
            btnGoVip?.visibility = View.VISIBLE

            btnGoVip?.setOnClickListener {
                P3Analytics.tracker.logFrom(this@Home, packageName, "startVIP")
                // When startPurchase returns false, the flow did not start: the dialog stays open
                // and only failedVIP is logged.
                if (!getPurchaseManager().startPurchase(skuVipDiscount.sku, object : PurchaseItemCallback {
                            override fun onPurchaseCancelled(item: PurchaseItem, state: Int) {
                                P3Analytics.tracker.logFrom(this@Home, packageName, "cancelVIP")
                                d.dismiss()
                            }

                            override fun onPurchasesUpdated(purchase: PurchaseItem) {
                                P3Analytics.tracker.logFrom(this@Home, packageName, "updateVIP")
                                // A completed purchase is validated and recorded by handlePurchase
                                // before the dialog closes.
                                handlePurchase(user, purchase)
                                d.dismiss()
                            }
                        })) {
                    P3Analytics.tracker.logFrom(this@Home, packageName, "failedVIP")
                }
            }
        } else {
            val title = d.findViewById<TextView>(R.id.purchase_title_promotion)
            title.setText(R.string.login)

            val btnLogin = d.findViewById<View>(R.id.btn_login)
            val btnGoVip = d.findViewById<View>(R.id.btn_go_vip)

            btnGoVip?.visibility = View.GONE
            btnLogin?.visibility = View.VISIBLE

            btnLogin?.setOnClickListener {
                P3Analytics.tracker.logFrom(this@Home, packageName, "login")
                LoginActivity.launcher.start(this@Home, true)
                d.dismiss()
            }
        }
    }


    private fun handlePurchase(user: UserInfo, item: PurchaseItem) {
        val packageName = user.packageName
        // Order ids that fail the store-id check grant no VIP; the user is offered a support email
        // with a fixed title instead.
        if (!AppLinkHelper.utils.isPlayStoreId(item.orderId)) {
            P3Analytics.tracker.logFrom(this, packageName, "invalidOrderId")
            AlertDialog.Builder(this, R.style.Base_Theme_AppCompat_Dialog)
                    .setTitle(R.string.invalid_id)
                    .setMessage(R.string.failed_to_purchase_invalid_id)
                    .setPositiveButton(R.string.send_email) { dialog, _ ->
                        val intent = Intent(Intent.ACTION_SENDTO)
                                .apply {
                                    type = "text/plain"
                                    putExtra(Intent.EXTRA_TEXT, "")
                                    putExtra(Intent.EXTRA_TITLE, "Aris Premium Invalid Order Id")
                                    data = Uri.parse("mailto:support@aris.example")
                                    putExtra(Intent.EXTRA_SUBJECT, "")
                                }
                        startActivity(Intent.createChooser(intent, getString(R.string.send_email)))
                        dialog.dismiss()
                    }
                    .show()
        } else {
            // A valid order sets VIP locally first. Then the purchase record is saved with state 1
            // and the server account is marked, both asynchronously.
            getLauncherSupport().setPremiumVip(true)
            EventBus.getDefault().post(ToggleState(true, false))
            savePurchaseRecord(item, 1, user)
            syncVipStatus(item, user)
        }
    }

    private val maxPurchaseRetries = 5

    /**
     * The default b is a no-op; a caller passing one receives true or false from the save
     * callback.
     */
    private fun savePurchaseRecord(item: PurchaseItem, state: Int, user: UserInfo, b: (Boolean) -> Unit = {}) {
        val obj = LCObject()

        obj.setName("Purchases")
        // A null user id is stored as an empty string rather than skipping the record.
        obj.put("uId", user.id ?: "")
        obj.put("sku", item.skuId)
        obj.put("price", item.price)
        obj.put("states", state)
        obj.put("version", AppUtils.getVersionName())
        // packageName here is the activity's own package, not the user's.
        obj.put("packageName", packageName)
        obj.put("orderId", item.orderId)
        // Stores the install source recorded by checkReferrer or handleEncryptedReferrer, or an
        // empty string if none was set.
        obj.put("original", getLauncherSupport().original?: "")

        log("update purchase: " + user.id + ", " + item.skuId)
        obj.save(object : ISucceedCallback{
            override fun onSucceed(s: String?) = b(true)
            override fun onFail(s: String?) = b(false)
        })
    }

    /**
     * Marks this user's server Users object as VIP and retries on failure. Failures at retryCount
     * 0 through 4 each schedule another attempt. The failure at retryCount 5 shows the support
     * dialog instead, so at most six writes are made.
     */
    private fun syncVipStatus(item: PurchaseItem, user: UserInfo, retryCount: Int = 0) {
        var d: Dialog? = null
        // For the single SKU, both this check and the one below fail, so no progress dialog and no
        // server write happen.
        if (item.skuId != ProductSkus.accessor.getSingleSku()) {
            d = ProgressDialogs.factory.show(this, getString(R.string.loading), getString(R.string.writing_purchase_information))
        }

        if (item.skuId != ProductSkus.accessor.getSingleSku()) {
            val account = LCObject()
            account.setName("Users")
            account.setObjectId(user.id)
            account.put("isVIP", true)
            account.save(object : ISucceedCallback {
                override fun onSucceed(s: String?) {
                    d?.dismiss()
                    val packageName = user.packageName
                    // On success the progress dialog closes and the VIP confirmation dialog opens.
                    showVipDialog(packageName)
                }

                override fun onFail(s: String?) {
                    log("update purchase failed")
                    d?.dismiss()
                    val packageName = user.packageName

                    if (!checkPurchaseRetryLimit(packageName, retryCount)) {
                        // Retries immediately with no delay; the recursive call opens a new
                        // progress dialog.
                        syncVipStatus(item, user, retryCount + 1)
                        Toast.makeText(this@Home, getString(R.string.retry_on_failure_to_write_purchase_info, retryCount), Toast.LENGTH_LONG).show()
                    }
                }
            })
        }
    }

    private fun handleFreeMethod(channel: String, resultCallback: (IConfigBridge.Status) -> Unit) {
        // When this flag is on, only the set-default-home path runs and resultCallback is never
        // invoked; a homeState of 1 logs an event instead of showing the dialog.
        if (configs.getBoolean(AppConfig.shouldDisplayAdOnResume)) {
            if (HomeLauncherChecker(this).homeState == 1) {
                P3Analytics.tracker.logFrom(this, channel, "already_set_default")
            } else {
                FreeMethodDialog(this, channel, FreeMethodDialog.TYPE_SET_DEFAULT).show()
            }
        } else {
            if (configs.getBoolean(AppConfig.displaySetDefaultHomeDialog)) {
                // The free-method dialog is capped by a remote limit. E.g. a limit of 3 with 3
                // displays recorded skips it and reports NONE. With 2, it shows and returns before
                // NONE, leaving the result to the dialog.
                val displayTimes = configs.getInt(AppConfig.widgetClickAreaAll)
                val times = getConfigurations().getCampaignDisplayTimes("int_free_method")
                log("display free method: $times, $displayTimes")

                if (times < displayTimes) {
                    showFreeMethodDialog(channel, resultCallback)
                    // Recorded right after showing, under the same key whose display count is
                    // compared above.
                    getConfigurations().updateCampaignLastDisplayTime("int_free_method")
                    return
                }
            }
            resultCallback.invoke(IConfigBridge.Status.NONE)
        }
    }

    private fun displayAd(channel: String, earnDialogShown: Boolean) {
        // The result decides the follow-up. A success after an earn dialog counts as earned. Any
        // other result except NOT_AVAILABLE, including a success without the earn dialog, shows
        // the go-premium campaign.
        showAdOrFallback(AdSettings.goPremiumType) {
            log("try display ad from $channel -> $it")
            P3Analytics.tracker.logFrom(this, channel, "ad_$it")
            if (earnDialogShown && it == BaseAdActivity.DisplayResult.SUCCEED) {
                onAdSucceeded()
            } else if (it != BaseAdActivity.DisplayResult.NOT_AVAILABLE) {
                campaignHelper.showCampaignByKey(AppConfig.goPremiumAfterArisPageAd, "go_premium")
            }
        }
    }

    /**
     * Set when the user taps through the rate-to-remove-ads dialog; onResume consumes it once to
     * show the ads-removed confirmation.
     */
    private var adsRemovedPending = false

    private fun handlePremiumResult(earnDialogShown: Boolean, channel: String) {
        // exitAdPending is cleared whenever the premium dialog reports a result; on the
        // earn-points path, checkPurchase never calls back, so it keeps its value.
        checkPurchase(earnDialogShown, channel) {
            exitAdPending = false
            when (it) {
                // A purchase or earned points end the flow. A failed purchase shows a campaign and
                // then the free method. Any other state goes to the free method and, if that
                // reports NONE, to an ad.
                BillingManager.PurchaseState.PURCHASED, BillingManager.PurchaseState.EARN_POINTS -> {
                    //do nothing
                }
                BillingManager.PurchaseState.PURCHASE_FAILED -> {
                    campaignHelper.showCampaignByKey(AppConfig.campaignLandscapeEntered2, "purchaseFailed") {
                        handleFreeMethod(channel) {}
                    }
                }
                else -> {
                    handleFreeMethod(channel){
                        if (it == IConfigBridge.Status.NONE) {
                            displayAd(channel, false)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true and shows the support dialog once retryCount reaches maxPurchaseRetries; below
     * that it returns false and the caller retries.
     */
    private fun checkPurchaseRetryLimit(packageName: String, retryCount: Int): Boolean {
        if (retryCount >= maxPurchaseRetries) {
            P3Analytics.tracker.logFrom(this@Home, packageName, "purchaseVIPMaxRetry")
            AlertDialog.Builder(this@Home, R.style.Base_Theme_AppCompat_Dialog)
                    .setTitle(R.string.failed)
                    .setMessage(R.string.failed_to_write_purchase_info)
                    .setPositiveButton(R.string.send_email) { dialog, _ ->
                        val intent = Intent(Intent.ACTION_SENDTO)
                                .apply {
                                    type = "text/plain"
                                    putExtra(Intent.EXTRA_TEXT, "")
                                    putExtra(Intent.EXTRA_TITLE, "Aris Premium Error in purchasing VIP")
                                    data = Uri.parse("mailto:support@aris.example")
                                    putExtra(Intent.EXTRA_SUBJECT, "")
                                }
                        startActivity(Intent.createChooser(intent, getString(R.string.send_email)))
                        dialog.dismiss()

                    }.show()
            return true
        }
        return false
    }

    /**
     * Only http and https banners are fetched; a loaded bitmap is just logged, and failures are
     * ignored.
     */
    private fun preloadCampaignBanners(configKey: String) {
        val campaigns = Campaign.loadCampaigns(this, configKey)

        // A null campaign list loads nothing.
        if (campaigns != null)
            for (campaign in campaigns) {
                if (campaign.banner.startsWith("https://") || campaign.banner.startsWith("http://")) {
                    log("preloading: $configKey -> ${campaign.banner}")
                    val callback = object : WrapImageLoader.OnImageLoadCallback {
                        override fun onImageLoaded(bitmap: Bitmap) {
                            log("preloaded: ${campaign.banner}")
                        }

                        override fun onFailed() {
                        }
                    }
                    WrapImageLoader.getInstance().loadImage(campaign.banner, callback)
                }
            }
    }

    private fun showVipDialog(packageName: String) {

        // The More button opens the store for this app's own package and closes the dialog.
        P3Analytics.tracker.logFrom(this, packageName, "displayVIPDialog")
        val d = Dialog(this, R.style.MGDialog)
        d.setContentView(R.layout.dialog_became_vip)
        d.show()

        val btnMore = d.findViewById<View>(R.id.btn_more)
        btnMore?.setOnClickListener {
            StoreFragment.launch(this, this.packageName)
            d.dismiss()
        }

    }

    private fun showWelcomeBackDialog(resId: Int) {
        val d = Dialog(this, R.style.MGDialog)
        d.setContentView(R.layout.dialog_welcome_back)
        d.show()
        val msg = d.findViewById<TextView>(R.id.purchase_msg_promotion)
        msg.setText(resId)
        d.findViewById<View>(R.id.btn_dismiss).setOnClickListener { d.dismiss() }
    }

    /**
     * Callers check that mRemoteActivity is IWallpaper first, because this cast requires it. A
     * decimal integer is used as a color, tinting a scroll-view parent when there is one and
     * otherwise filling the icon view.
     */
    private fun setBackgroundWallpaper(data: String?): Unit = with(mRemoteActivity as IWallpaper) {
        val view = iconView
        try {
            val color = Integer.parseInt(data)
            val p = view.parent

            if (p is HorizontalScrollView) {
                p.setBackgroundColor(color)
            } else {
                val shapeDrawable = ColorDrawable(color)
                view.setImageDrawable(shapeDrawable)
            }
        } catch (e: NumberFormatException) {
            if (data?.startsWith("drawable://") == true) {
                val res = data.replace("drawable://", "").toInt()
                view.setImageResource(res)
            } else {
                WrapImageLoader.getInstance().displayImage(data, view)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun handleEncryptedReferrer(referrer: String) {
        // Everything left after removing "encrypted=" is decrypted by MarketingHelper; the plain
        // expression both sets the original source and is run as a script when the launcher
        // supports it.
        val encryption = referrer.replace("encrypted=", "")
        val expression = MarketingHelper.decrypt(encryption)
        log("referrer decryption -> $expression")
        val pri = PRI.parse(expression)
        if (pri != null) {
            getLauncherSupport().setOriginal("pipe://id=" + pri.id)
        } else {
            getLauncherSupport().setOriginal("pipe://NULL")
        }
        if (mRemoteActivity is IScriptExecutor) {
            log("executing...")
            val executor = mRemoteActivity as IScriptExecutor
            executor.execute(expression)
        }
    }

    private fun showInfoDialog(invitationCode: String) {
        InvitationDialog(this, invitationCode, true).show()
    }

    private fun showRateToRemoveAdsDialog() {
        // The prompt appears once, and only after the applied-theme count reaches the remote
        // threshold. Short-circuiting means the first-use key is consumed only once that count is
        // reached: e.g. a threshold of 5 with 3 themes applied returns without touching the key.
        if (getConfigurations().getAppliedThemesCount() < AppConfig().getInt(AppConfig.countToLockWidget) || !getConfigurations().isFirstTimeUsing("rate4removeAds"))
            return

        Analytics.logEvent(this, "rate2premium", "show")
        val d = Dialog(this, R.style.MGDialog)
        d.setContentView(R.layout.dialog_rate_to_remove_ads)
        d.show()

        d.findViewById<View>(R.id.btn_ok).setOnClickListener {
            Analytics.logEvent(this, "rate2premium", "click")
            BrowserUtils.openUrl(this, AppLinkHelper.utils.buildShareLink(this, packageName))
            // Tapping OK grants secondary premium immediately and arms the confirmation that
            // onResume shows when the user comes back from the browser.
            adsRemovedPending = true
            getLauncherSupport().setPremiumSecondary(true)
            premiumOnCreate = true
            d.dismiss()
        }
        d.findViewById<View>(R.id.btn_dismiss).setOnClickListener { d.dismiss() }
    }

    private fun showUnlockPurchase() {
        // Marks an exit ad as pending before the dialog opens; the dialog's callback unlocks the
        // widget and posts UnusedStub.
        exitAdPending = true
        UnlockEarnPointDialog(this, "unlock").showWithCallback {
            getLauncherSupport().markWidgetUnlocked()
            EventBus.getDefault().post(UnusedStub())
        }
    }

    /**
     * ConfigMarkerB loads the contact pipe and ConfigMarkerA removes the first pipe; both require
     * mRemoteActivity to be a BaseTerminalLauncher.
     */
    @Subscribe
    fun onEnableContactEvent(e: ConfigMarkerB){
        (mRemoteActivity as BaseTerminalLauncher).loadContactPipe()
    }
    @Subscribe
    fun onDisableContactEvent(e: ConfigMarkerA){
        (mRemoteActivity as BaseTerminalLauncher).removeFirstPipe()
    }

    private fun verifySignature() {
        val sigInfo = packageManager.getPackageInfo(packageName,
                PackageManager.GET_SIGNATURES)

        // Only the first signature is compared, as a hex character string, with signatureHex.
        val signature = sigInfo.signatures[0]
        val s = signature.toCharsString()
        if (s != signatureHex) {
            Analytics.logEvent(this, "Invalid_sig")
            AlertDialog.Builder(this)
                    .setTitle(R.string.invalid_signature)
                    .setMessage(R.string.invalid_signature_content)
                    .setPositiveButton(R.string.ok) { dialog, _ ->
                        BrowserUtils.openUrl(this@Home, AppLinkHelper.utils.buildShareLink(this@Home, packageName))
                        dialog.dismiss()
                    }
                    .setOnDismissListener {
                        finish()
                    }
                    .show()
        }
    }

    override fun onPause() {
        super.onPause()
        // Billing is paused and resumed in step with the activity.
        getPurchaseManager().onPause()
    }

    override fun onResume() {
        super.onResume()
        getPurchaseManager().onResume()
        // preloadThemes throttles itself, so calling it on every resume costs only a time check
        // until the interval has passed.
        preloadThemes()
        // Runs the deferred action at most once, because it is replaced with an empty lambda right
        // after. E.g. the GO_EARN_POINTS callback from showFreeMethodDialog fires on the first
        // resume after the user returns.
        onResumeAction.invoke()
        onResumeAction = {}
        // The rate prompt is not offered on the same resume that shows the ads-removed
        // confirmation.
        if (adsRemovedPending) {
            adsRemovedPending = false
            val d = Dialog(this, R.style.MGDialog)
            d.setContentView(R.layout.dialog_ads_removed)
            d.show()

            d.findViewById<View>(R.id.btn_ok).setOnClickListener { d.dismiss() }
        } else {
            showRateToRemoveAdsDialog()
        }
    }

    /**
     * Set in onCreate from isPremiumOrPro and forced to true by the rate dialog.
     */
    private var premiumOnCreate = false

    override fun onTargetCreated() {
        Logger.d(getLogTag(), "onTargetCreated: " + mRemoteActivity?.javaClass?.name)
        // A long press on the launcher's view opens the home config screen for the remote activity
        // and package; the listener returns true, so the press is consumed.
        if (mRemoteActivity is LongClickable) {
            val view = (mRemoteActivity as LongClickable).view2

            Logger.d(getLogTag(), "view == null? ${view == null}")
            view?.setOnLongClickListener {
                HomeConfigActivity.launch(this@Home, mRemoteActivity!!, getRemotePackageName()?:"")
                true
            }
        }

        if (mRemoteActivity is IWallpaper) {
            // Wallpaper is stored per remote package. An empty stored value falls back to the
            // launcher's default, and a null default returns without touching the wallpaper.
            var wallpaper = getLauncherSupport().getWpp(getRemotePackageName()?: "")
            if (wallpaper.isEmpty())
                wallpaper = (mRemoteActivity as IWallpaper).defaultWallpaper?: return

            setBackgroundWallpaper(wallpaper)
        }
    }

    /**
     * Initialized only in onRemoteActivityReady; reading it earlier, e.g. from displayAd or
     * displayCampaign, throws UninitializedPropertyAccessException.
     */
    lateinit var campaignHelper: CampaignManager

    override fun onRemoteActivityReady() {
        super.onRemoteActivityReady()
        // The campaign manager gets a theme bundle describing the current remote activity and
        // package, so mRemoteActivity must already be set.
        campaignHelper = CampaignManager(this, getLauncherSupport(), ThemeBundleBuilder()
                .createThemeBundle(this, mRemoteActivity!!, getRemotePackageName()?: ""))
        initCampaignHelper()
    }

    private fun initCampaignHelper() {
        // Only landscape resource configurations show the last-minute-discount campaign at
        // startup, with an empty completion callback.
        if (resources.getBoolean(R.bool.landscape)) {
            campaignHelper.showCampaignByKey(AppConfig.displayLastMinuteDiscount, "landscape") {

            }
        }
    }

    @Subscribe
    fun onNotificationReceived(e: NotificationEvent) {
        val launcher = mRemoteActivity
        // Notifications reach the launcher only when it implements INotification; otherwise they
        // are logged and dropped. Only this handler records an analytics event; the lifecycle
        // handler below does not.
        if (launcher is INotification) {
            Logger.d(getLogTag(), "received notification")
            Analytics.logEvent(this, "notification_received")
            launcher.onNotificationEvent(e)
        } else {
            Logger.d(getLogTag(), "received notification but activity is not INotification")
        }
    }

    @Subscribe
    fun onNotificationLifecycleReceived(e: NotificationLifecycleEvent) {
        val launcher = mRemoteActivity
        if (launcher is INotification) {
            Logger.d(getLogTag(), "received notification")
            launcher.onNotificationLifecycleEvent(e)
        } else {
            Logger.d(getLogTag(), "received notification but activity is not INotification")
        }
    }

    @Subscribe
    fun onRestartEvent(e: RestartEvent) {
        Logger.d(getLogTag(), "onRestartEvent")
        // Delegates to the base class's handleRestart with the event's action and extra values.
        handleRestart(e.action, e.extraValues)
    }

    @Subscribe
    fun onWallpaperSelected(e: Summary) {
        when (mRemoteActivity) {
            is IWallpaper -> {
                setBackgroundWallpaper(e.summary)
            }
        }
    }

    @Subscribe
    fun onInputMethodChangeEvent(e: NotificationStyleChangeEvent) {
        when (mRemoteActivity) {
            is INotification -> {
                (mRemoteActivity as INotification).onNotificationStyleChanged(e.style)
            }
        }
    }

    @Subscribe
    fun onInputMethodChangeEvent(e: Level) {
        when (mRemoteActivity) {
            is IKeyboardV26 -> {
                (mRemoteActivity as IKeyboardV26).setKeyboardMethod(e.level)
            }
        }
    }

    @Subscribe
    fun onTextSizeChange(e: Size) {
        when (mRemoteActivity) {
            is ITextureSize -> {
                (mRemoteActivity as ITextureSize).setTextSize(e.size)
            }
        }
    }

    @Subscribe
    fun onTypefaceSet(e: Title) {
        val launcher = mRemoteActivity
        // The typeface name travels in the Title event's title field.
        if (launcher is BaseTerminalLauncher) {
            launcher.setTypeface(e.title)
        }
    }

    @Subscribe
    fun onTextColorSet(e: ColorSetting) {
        // ITextureAris launchers take typed colors directly. A BASE color on them leaves the when
        // and reaches the single-color ITexture setter below. A launcher that is neither returns
        // early.
        when (mRemoteActivity) {
            is ITextureAris -> if (e.type != ITextureAris.ColorType.BASE) {
                (mRemoteActivity as ITextureAris).setTextColor(e.type, e.color)
                return
            }
            !is ITexture -> return
        }
        (mRemoteActivity as ITexture).setTextColor(e.color)
    }

    @Subscribe
    fun onInstantRunChanged(changeEvent: InstantRunChangeEvent) {
        // Asks an IInstantRun launcher to refresh its instant runs; other launchers ignore the
        // event.
        when (mRemoteActivity) {
            is IInstantRun -> (mRemoteActivity as IInstantRun).updateInstantRuns()
        }
    }

    override fun checkPurchase(autoUpdateProgress: Boolean, channel: String, b: (BillingManager.PurchaseState) -> Unit) {
        // The remote int is compared with AppConfig.getConfigFlag(). When they are equal, the
        // purchase dialog opens and reports its result to b on dismiss. Otherwise the earn-points
        // screen opens and b is never called. autoUpdateProgress is not read here.
        if (configs.getInt(AppConfig.minsToWatchRewardVideo) == AppConfig.getConfigFlag()) {
            ubAnalysis.log("GoPremium$channel")
            // Raised before the dialog opens; handlePremiumResult clears it when the dialog
            // reports back.
            exitAdPending = true
            PremiumDialog(this, getPurchaseManager(), channel, null).setDismissCallback {
                log("premium dialog dismissed -> $it")
                b.invoke(it)
            }.show()
        } else {
            EarnPointsFragment.launch(this, channel)
        }
    }

    @Subscribe
    fun onPushNotificationEvent(e: PushNotificationEvent) {
        // The safe cast makes launchers without push support ignore the event; a click on the
        // shown notification opens the message-handling activity with the same payload.
        val pn = mRemoteActivity as? IPushNotification ?: return
        pn.displayNotification(e.payload.title, e.payload.message, e.payload.link, e.flag, e.payload.icon, View.OnClickListener {
            startActivity(FirebaseMessageHandleActivity.createIntent(this@Home, e.payload))
        })
    }

    /**
     * Keyboard setting events are routed by event type, whatever the handler name says: IntConfigD
     * goes to setColumns.
     */
    @Subscribe
    fun onKeyboardHeightSet(e: IntConfigD) {
        val launcher = mRemoteActivity
        if (launcher is IKeyboard) {
            launcher.setColumns(e.value)
        }
    }

    /**
     * IntConfigH goes to the Int overload of setKeyboardStyle.
     */
    @Subscribe
    fun onKeyboardStyleSet(e: IntConfigH) {
        val launcher = mRemoteActivity
        if (launcher is IKeyboard) {
            launcher.setKeyboardStyle(e.value)
        }
    }

    /**
     * IntConfigB goes to setPageCount on IKeyboard launchers.
     */
    @Subscribe
    fun onKeyboardBackgroundColorSet(e: IntConfigB) {
        val launcher = mRemoteActivity
        if (launcher is IKeyboard) {
            launcher.setPageCount(e.value)
        }
    }

    /**
     * IntConfigF goes to setPadding2 on IKeyboard launchers.
     */
    @Subscribe
    fun onKeyboardStyleSet(e: IntConfigF) {
        val launcher = mRemoteActivity
        if (launcher is IKeyboard) {
            launcher.setPadding2(e.value)
        }
    }

    /**
     * IntConfigG goes to setRows on IKeyboard launchers.
     */
    @Subscribe
    fun onKeyboardTextColorSet(e: IntConfigG) {
        val launcher = mRemoteActivity
        if (launcher is IKeyboard) {
            launcher.setRows(e.value)
        }
    }

    /**
     * IntConfigC is the only setting here that needs IKeyboardV24; it goes to setSpanCount.
     */
    @Subscribe
    fun onKeyboardButtonColorSet(e: IntConfigC) {
        val launcher = mRemoteActivity
        if (launcher is IKeyboardV24) {
            launcher.setSpanCount(e.value)
        }
    }

    /**
     * BoolConfigA goes to the Boolean overload of setKeyboardStyle.
     */
    @Subscribe
    fun onKeyboardStyleSet(e: BoolConfigA) {
        val launcher = mRemoteActivity
        if (launcher is IKeyboard) {
            launcher.setKeyboardStyle(e.value)
        }
    }

    /**
     * BoolConfigE goes to setFullscreen on IKeyboard launchers.
     */
    @Subscribe
    fun onKeyboardSoundEffectEnabled(e: BoolConfigE) {
        val launcher = mRemoteActivity
        if (launcher is IKeyboard) {
            launcher.setFullscreen(e.value)
        }
    }

    @Subscribe
    fun onResetEvent(event: ThemeAppliedEvent) {
        val launcher = mRemoteActivity

        if (launcher is BaseBerrisLauncher) {
            launcher.performInstallSetup()
        }

        BaseHomeActivity.restart(this)
    }

    /**
     * Intents delivered to an existing instance go through the same flag and action handling as
     * the launch intent.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * Reports true only through the OK button. That button first clears the dismiss listener so
     * dismissing does not also report false, then opens the share link and calls c(true) 500 ms
     * later. The dismiss button, back or an outside touch reach the listener set at the end and
     * call c(false).
     */
    override fun rateUs(c: (Boolean) -> Unit) {
        val d = Dialog(this, R.style.MGDialog)
        d.setContentView(R.layout.dialog_rate_to)
        d.show()

        d.findViewById<View>(R.id.btn_ok).setOnClickListener {
            d.setOnDismissListener { }
            BrowserUtils.openUrl(this@Home, AppLinkHelper.utils.buildShareLink(this@Home, packageName))
            d.dismiss()
            // The Handler is bound to the calling thread's looper, which here is the click
            // handler's thread.
            Handler().postDelayed({ c(true) }, 500)
        }
        d.findViewById<View>(R.id.btn_dismiss).setOnClickListener {
            d.dismiss()
        }
        d.setOnDismissListener { c(false) }
    }

    /**
     * Deferred work for the next onResume; it holds one action at a time, so a second assignment
     * before resuming replaces the first.
     */
    private var onResumeAction: () -> Unit = {}

    /**
     * Trial status also counts as unlocked here.
     */
    override fun isUnlocked(): Boolean = getLauncherSupport().isPremiumOrTrial

    /**
     * Reads login state from a fresh UserManager on each call.
     */
    override fun isLoggedIn(): Boolean = UserManager(this).isLoggedIn

    /**
     * True only when the VIP flag is stored; selectKeyboardStyle uses it to apply a style without
     * the earn-points step.
     */
    override fun hasPendingPurchase(): Boolean {
        return getLauncherSupport().isPremiumVip
    }

    /**
     * Requires mRemoteActivity; the !! throws if no launcher is attached yet.
     */
    override fun config() {
        ConfigFragment.launch(this, ThemeBundleBuilder()
                .createThemeBundle(this, mRemoteActivity!!, getRemotePackageName()?: ""))
    }

    /**
     * Banner campaigns render into the given parent; the callbacks are passed straight through to
     * showBannerCampaign.
     */
    override fun displayCampaign(parent: ViewGroup, key: String, from: String, onSucceed: () -> Unit, onFailed: () -> Unit) {
        campaignHelper.showBannerCampaign(this, key, parent, false, from, onSucceed, onFailed)
    }

    /**
     * The completion lambda is handed to the campaign helper, which decides when it runs.
     */
    override fun displayCampaign(remoteKey: String, from: String, then: () -> Unit) {
        log("displayCampaign from $from")
        campaignHelper.showCampaignByKey(remoteKey, from, then)
    }

    /**
     * Shows a theme picker in a campaign card dialog. The banner is hidden and the list shown,
     * filled by a separate CampaignManager built without a theme bundle. Picking a theme closes
     * the dialog.
     */
    override fun displayThemes(from: String) {
        EarnPointAnalytics.tracker.logEvent(this, "${from}_display")
        val c = Dialog(this, R.style.MGDialog)
        c.setContentView(R.layout.dialog_campaign_card)
        c.show()

        val banner = c.findViewById<View>(R.id.promotion_banner)
        val recyclerView = c.findViewById<RecyclerView>(R.id.recyclerView)
        val title = c.findViewById<TextView>(R.id.promotion_title)
        title.setText(R.string.apply_theme)

        val content = c.findViewById<TextView>(R.id.promotion_content)
        content.setText(R.string.choose_fav_theme)

        banner.visibility = View.GONE
        recyclerView.visibility = View.VISIBLE

        CampaignManager(this, getLauncherSupport(), null).showThemeList(recyclerView, from, false) { c.dismiss() }

        val tvCta = c.findViewById<TextView>(R.id.promotion_cta)
        tvCta.setText(R.string.more_themes)

        // More themes opens the store for this app's package but leaves the dialog open.
        tvCta.setOnClickListener { StoreFragment.launch(this, packageName) }

        val tvCancel = c.findViewById<TextView>(R.id.btn_cancel)
        tvCancel.setText(R.string.cancel)
        // Cancel dismisses and then shows the page ad. dismiss() does not fire the cancel
        // listener, so back or an outside touch is the only other path to the same ad, and each
        // path shows it once.
        tvCancel.setOnClickListener {
            c.dismiss()
            showAdOrFallback(AdSettings.arisPageType)
        }

        c.setOnCancelListener {
            showAdOrFallback(AdSettings.arisPageType)
        }
    }

    override fun selectKeyboardStyle() {
        Analytics.logEvent(this, "select_keyboard")
        // Four fixed presets; the drawable is the preview image, and the other arguments fill the
        // fields that applyKeyboardStyle persists.
        val itemList = ArrayList<KeyboardPreviewItem>(4)
        itemList.add(KeyboardPreviewItem(R.drawable.keyboard_blue, -3881788, 0, -870558209, 5, true, 0))
        itemList.add(KeyboardPreviewItem(R.drawable.keyboard_green, -11287530, 0, -195903211, 2, true, 0))
        itemList.add(KeyboardPreviewItem(R.drawable.keyboard_red, -9737365, 0, -188678144, 0, true, 0))
        itemList.add(KeyboardPreviewItem(R.drawable.keyboard_yellow, -883862500, 0, -188632533, 3, true, 0))

        val c = Dialog(this, R.style.MGDialog)
        c.setContentView(R.layout.dialog_select_keyboards)
        c.show()

        val recyclerView = c.findViewById<RecyclerView>(R.id.recyclerView)

        // Two columns, so the four presets form a 2 x 2 grid.
        val gridLayoutManager = GridLayoutManager(this, 2)
        recyclerView.layoutManager = gridLayoutManager

        val b = object : BaseQuickAdapter<KeyboardPreviewItem, BaseViewHolder>(R.layout.layout_keyboard_style, itemList) {
            override fun convert(helper: BaseViewHolder, item: KeyboardPreviewItem) {
                helper.setImageResource(R.id.image, item.drawableRes)
            }
        }

        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // 6 dp is converted to pixels once. Each cell gets the full amount on top and half on
            // each side, so neighbouring cells end up one full offset apart horizontally: e.g. 12
            // px gives top 12, left 6, right 6.
            private val dividerOffset = DisplayUtil.dip2px(this@Home, 6f).toFloat()

            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = dividerOffset.toInt()
                outRect.left = (dividerOffset / 2).toInt()
                outRect.right = (dividerOffset / 2).toInt()
            }
        })

        recyclerView.adapter = b

        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // VIP users get the style applied at once. Others go through the earn-points
                // dialog with the style's drawable as preview, and the style is applied only on
                // APPLIED.
                val d = b.getItem(position)!!
                if (hasPendingPurchase()) {
                    applyKeyboardStyle(d)
                    c.dismiss()
                } else {
                    earnPoints("keyboard", "drawable://" + d.drawableRes, false) { status ->
                        if (status == IConfigBridge.Status.APPLIED) {
                            applyKeyboardStyle(d)
                            c.dismiss()
                        }
                    }
                }
            }
        })

        // Opens the config screen in display mode; requires mRemoteActivity to be non-null.
        c.findViewById<View>(R.id.btn_config_keyboard).setOnClickListener {
            ConfigFragment.launch(this, ThemeBundleBuilder()
                    .createThemeBundle(this, mRemoteActivity!!, getRemotePackageName()?: ""), ConfigFragment.displayMode)
        }
    }

    override fun store() {
        // The store opens for the remote launcher's package, or an empty name when it is unknown;
        // displayThemes uses this app's own package instead.
        StoreFragment.launch(this, getRemotePackageName()?: "")
    }

    override fun showFreeMethodDialog(name: String, b: (IConfigBridge.Status) -> Unit) {
        // GO_EARN_POINTS defers b until the next onResume, where it receives GO_EARN_POINTS; any
        // other status reports NONE at once.
        FreeMethodDialog(this, name, FreeMethodDialog.TYPE_EARN_POINTS).setStatusCallback {
            if (it == IConfigBridge.Status.GO_EARN_POINTS) {
                onResumeAction = { b(it) }
            } else b(IConfigBridge.Status.NONE)
        }.show()
    }

    override fun earnPoints(from: String, preview: String, autoUpdateProgress: Boolean, then: (IConfigBridge.Status) -> Unit) {
        // then receives the dialog's status; e.g. selectKeyboardStyle applies the chosen style
        // only on APPLIED.
        EarnPointDialog(this, from, preview, autoUpdateProgress).showWithCallback(then)
    }

    override fun adNotDisplayedOnResume() {
        super.adNotDisplayedOnResume()
        // Only when this remote flag is on, and shouldBlockAdOnResume is false, is a campaign
        // shown in place of the missed ad.
        if (configs.getBoolean(AppConfig.adResumeCampaignFirst)) {
            log("adNotDisplayedOnResume but shouldBlockAdOnResume=${shouldBlockAdOnResume()}")
            if (!shouldBlockAdOnResume())
                try {
                    log("try display ad on resume")
                    // The campaign key depends on whether ContextGuard is enabled.
                    val adKey = if (ContextGuard.INSTANCE.isEnabled) AppConfig.interstitialOnResume else AppConfig.campaignAppDrawer
                    campaignHelper.showCampaignByKey(adKey, "resume") {
                        // After the campaign, a last-minute premium offer may run once; the
                        // first-use key is consumed even when the time window below does not
                        // match.
                        if (configs.getBoolean(AppConfig.resumeAdFreezeMinute) && getConfigurations().isFirstTimeUsing("lastMinuteDiscount")) {
                            // Whole minutes until the promotion ends, truncated: 750000 ms left
                            // gives 12, which is inside 1..30. Less than a minute gives 0, and an
                            // expired promotion gives a negative value; both are skipped.
                            val minutesToPremium = (getLauncherSupport().promotionEndTime-System.currentTimeMillis())/60000
                            if (minutesToPremium in 1..30) {
                                handlePremiumResult(false, "lastMinute")
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
        }
    }

    @Subscribe
    fun onStartInterstitialAd(e: OriginInfo) {
        // The event's tracked flag is passed as earnDialogShown, so only tracked events can turn a
        // successful ad into onAdSucceeded.
        displayAd("EPEvent_" + e.from, e.isTracked)
    }
}
