/*
 * Fragment base that lazily builds and caches its preference, config and user helpers, and keeps
 * the user, points and installed-theme count in fields its subclasses read. onViewCreated loads
 * the points and user, shows the points, registers with EventBus and posts a task that lists the
 * family themes and calls onUserLoaded; onDestroyView unregisters. Sign-in events replace the
 * user, call the subclass hooks and run any action stored by requireLogin. isAchieved works out
 * each badge on demand from the preferences, the home-app check and the theme count.
 */
package com.ss.berris.account

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.home.HomeLauncherChecker
import com.ss.berris.impl.BerrisPreferences
import com.ss.common.Logger
import com.ss.common.launcher.BaseFragment
import com.ss.resources.ViewIds
import com.ss.views.ProgressLineView
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.saas.ISObject
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Base of the screens about the user's standing in the app (the profile with its badges, the
 * earn-points page): the signed-in user, the points, the customizations made, the family themes
 * installed and the badges these earn. It follows sign-ins and sign-outs (UserLoginEvent) while its
 * view exists.
 */
abstract class BaseProfileFragment : BaseFragment() {

    /** The badges of the profile; isAchieved tells which the user has earned. */
    enum class Badge { HOME, PREMIUM, VIP, COLLECTOR_ONE, COLLECTOR_TWO, SHARE }

    /** The user's premium state as this device knows it (read only). */
    inner class BillingInfo {
        fun isPremium(): Boolean = appPreferences().isPremiumUser()

        fun isVip(): Boolean = appPreferences().isPremiumVip()

        /** Premium, or unlocked another way (invitations, a redeem code). */
        fun isUnlocked(): Boolean = appPreferences().hasAnyAccess()
    }

    /**
     * The three helpers start null and are built on first use by appPreferences, configurations
     * and userManager, which need an attached context.
     */
    private var preferences: BerrisPreferences? = null
    private var configs: InternalConfigs? = null
    private var manager: UserManager? = null
    private var signedInUser: UserInfo? = null
    /**
     * Read from the preferences in onViewCreated; setPoints changes only this field, and
     * showPoints displays it again on the next sign-in event.
     */
    private var pointsValue = 0
    /**
     * Zero until the task posted in onViewCreated, or refreshBadges, sets it, so both collector
     * badges read as not achieved before then.
     */
    private var installedThemeCount = 0
    /**
     * Holds at most one action; a second requireLogin before sign-in replaces the first.
     */
    private var pendingLogin: (() -> Unit)? = null

    /** The records of the users this user invited, once fetched; null before. */
    private var inviteeRecords: List<ISObject>? = null

    fun getInvitees(): List<ISObject>? = inviteeRecords

    fun setInvitees(invitees: List<ISObject>?) {
        inviteeRecords = invitees
    }

    /** The screen's context; only asked for while the screen is attached. */
    override fun getContext(): Context = super.getContext()!!

    fun appPreferences(): BerrisPreferences =
        preferences ?: BerrisPreferences(getContext()).also { preferences = it }

    fun configurations(): InternalConfigs =
        configs ?: InternalConfigs(getContext()).also { configs = it }

    fun userManager(): UserManager =
        manager ?: UserManager(getContext()).also { manager = it }

    fun currentUser(): UserInfo? = signedInUser

    fun getUser(): UserInfo? = signedInUser

    fun currentPoints(): Int = pointsValue

    fun getPoints(): Int = pointsValue

    /** The user's points from now on (the caller has stored them where they belong). */
    fun setPoints(points: Int) {
        pointsValue = points
    }

    fun getBillingState(): BillingInfo = BillingInfo()

    /** The settings of this app the user has changed (their keys). */
    fun getCustomizations(): List<String> {
        // Reads the internal_configs_ preferences file of this package and drops the bookkeeping
        // prefixes: keys "theme" and "first_time_x" give ["theme"].
        val prefs = getContext().getSharedPreferences("internal_configs_" + getContext().packageName, Context.MODE_PRIVATE)
        return prefs.all.keys.filter {
            !it.startsWith("first_time_") && !it.startsWith("campaign_") && !it.startsWith("displayed_time_")
        }.sorted()
    }

    fun getHomeBadge() = Badge.HOME

    fun getPremiumBadge() = Badge.PREMIUM

    fun getVipBadge() = Badge.VIP

    fun getCollectorOne() = Badge.COLLECTOR_ONE

    fun getCollectorTwo() = Badge.COLLECTOR_TWO

    fun getShareBadge() = Badge.SHARE

    fun isAchieved(badge: Badge): Boolean {
        return when (badge) {
            Badge.HOME -> try {
                HomeLauncherChecker(getContext()).isDefaultHome
            } catch (e: Exception) {
                // no home app resolves at all
                false
            }
            Badge.PREMIUM -> appPreferences().isPremiumUser()
            Badge.VIP -> appPreferences().isPremiumVip()
            // With 4 themes installed, COLLECTOR_ONE is achieved (4 >= 3) and COLLECTOR_TWO is not
            // (4 < 6).
            Badge.COLLECTOR_ONE -> installedThemeCount >= COLLECTOR_ONE_THEMES
            Badge.COLLECTOR_TWO -> installedThemeCount >= COLLECTOR_TWO_THEMES
            Badge.SHARE -> appPreferences().hasShared()
        }
    }

    /**
     * Redraws the badges; a count of installed themes (when the themes were just listed) is kept
     * for the collector badges. Returns how many badges are achieved.
     */
    open fun refreshBadges(installedThemes: Int?): Int {
        // A null count keeps the last one stored.
        if (installedThemes != null) {
            installedThemeCount = installedThemes
        }
        // Every badge is checked on each call, including a fresh home-app check.
        return Badge.values().count { isAchieved(it) }
    }

    /** The other apps of the family (themes) installed on the device. */
    open fun showInstalledThemes(themes: List<ResolveInfo>) {
        // When called from onViewCreated's task, the list holds one entry per package, so its size
        // is the theme count.
        installedThemeCount = themes.size
    }

    /** Called with the signed-in user once it is known (when the view is made, and on sign-in). */
    open fun onUserLoaded(user: UserInfo) {}

    /** Another user signed in while the screen is shown. */
    open fun onUserChanged(user: UserInfo) {}

    /** The back key was pressed: true when the screen handled it itself. */
    open fun handleBack(): Boolean = false

    /** Rewards can't be given any more: the screen is going away. */
    fun isRewardBlocked(): Boolean {
        val act = activity
        // True when any of these holds; activity is read once, so the null check and isFinishing
        // see the same object.
        return isViewDestroyed() || view == null || act == null || act.isFinishing
    }

    /** Runs then once a user has signed in (right away when one is). */
    fun requireLogin(then: () -> Unit) {
        if (signedInUser != null) {
            then()
            return
        }
        // Runs on the next UserLoginEvent that carries a user while the view exists.
        pendingLogin = then
        LoginActivity.start(getContext(), true)
    }

    fun logMessage(msg: String) {
        Logger.d(javaClass.simpleName, msg)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Points and user are read before showPoints so it shows the stored value.
        pointsValue = appPreferences().getPoints()
        signedInUser = userManager().getUser()
        showPoints()
        // Checked because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // after the subclass has bound its own views
        view.post {
            // The posted task can run after the view is gone, so it stops in that case.
            if (isViewDestroyed() || getView() == null) return@post
            showInstalledThemes(findInstalledThemes())
            signedInUser?.let { onUserLoaded(it) }
        }
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    /**
     * MAIN delivery keeps the view calls below on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserLoginEvent(event: UserLoginEvent) {
        val user = event.user
        // Stored even when null, so a sign-out clears currentUser; the early return then leaves
        // pendingLogin waiting.
        signedInUser = user
        if (user == null || view == null) return
        onUserChanged(user)
        onUserLoaded(user)
        showPoints()
        // Cleared before it is invoked, so the action runs once even if it leads to another
        // sign-in event.
        val then = pendingLogin
        pendingLogin = null
        then?.invoke()
    }

    /** Shows the points, where the screen has a place for them. */
    private fun showPoints() {
        val root = view ?: return
        // The ?. calls skip layouts that lack these ids, where findViewById returns null.
        root.findViewById<TextView>(ViewIds.Id.agent_points_tv)?.text = pointsValue.toString()
        // the bar is full at 150 points, the top level
        root.findViewById<ProgressLineView>(ViewIds.Id.agent_points_progressView)
            ?.setProgress((pointsValue / 150.0f * 100).toInt())
    }

    private fun findInstalledThemes(): List<ResolveInfo> {
        val pm = getContext().packageManager
        val own = getContext().packageName
        val found = pm.queryIntentActivities(Intent(THEME_ACTION), PackageManager.GET_META_DATA)
        // Drops entries without activity info and this app's own, then keeps the first entry per
        // package.
        return found.filter { it.activityInfo != null && it.activityInfo.packageName != own }
            .distinctBy { it.activityInfo.packageName }
    }

    companion object {
        /** The action the apps of the family (the themes) answer to. */
        private const val THEME_ACTION = "com.ss.aris.start"
        private const val COLLECTOR_ONE_THEMES = 3
        private const val COLLECTOR_TWO_THEMES = 6
    }
}
