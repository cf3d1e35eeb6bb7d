/*
 * Builds the signed-in user's profile screen: usage stats, achievement badges, a list of installed
 * and known themes, invitation rewards and premium purchase entry points. onViewCreated wires the
 * buttons, creates the billing manager, fills the stats and binds badge taps. Badge images are
 * refreshed in two halves: onResume passes null to refreshBadges, while showInstalledThemes passes
 * the theme count. onUserLoaded starts the invitee fetch, which resolves users through one OR
 * query and may open the invitation dialog. billingManager is first assigned in onViewCreated, and
 * onPause, onResume and openPurchaseDialog all depend on it.
 */
package com.ss.berris.account

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Color
import android.content.pm.ResolveInfo
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.common.AppConfig
import app.links.AppLinkHelper
import billing.FreeMethodDialog
import billing.PremiumBillingManager
import billing.PremiumDialog
import com.ss.resources.ViewIds
import com.ss.a2is.aron.R
import com.ss.aris.open.pipes.ExecutionStatistics
import com.ss.berris.BillingManager
import com.ss.berris.analytics.Analytics
import com.ss.berris.events.ToggleState
import com.ss.berris.home.BrowserUtils
import com.ss.berris.home.HomeLauncherChecker
import com.ss.berris.home.ThemeConfig
import com.ss.berris.saas.LCQuery
import com.ss.berris.store.StoreFragment
import com.ss.common.share.ShareDialog
import com.ss.namecard.NameCardGenerator
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import org.greenrobot.eventbus.EventBus

class BadgeProfileFragment : BaseProfileFragment() {

    /**
     * Assigned in onViewCreated and read by onPause, onResume and openPurchaseDialog; reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var billingManager: PremiumBillingManager
    /**
     * Stays null until the first getCachedView call, then maps view ids to views found in the
     * current hierarchy.
     */
    private var viewCache: MutableMap<Int, View>? = null

    /**
     * Posts ToggleState(enabled = true) before showing the dialog; getUser()!! requires a loaded
     * user, which holds on the only call path through checkRewards.
     */
    private fun showInviteDialog(levels: Int, packages: Int) {
        EventBus.getDefault().post(ToggleState(enabled = true))
        val dialog = InvitationSucceedDialog(
            requireContext(),
            getUser()!!.invitationCode,
            levels,
            packages,
            false
        )
        dialog.show()
    }

    /**
     * The callback runs only when the dialog's button is tapped, after dismiss; closing the dialog
     * any other way skips it.
     */
    private fun showBadgeDialog(res: Int, msg: Int, callback: () -> Unit) {
        Dialog(requireContext(), R.style.MGDialog).apply {
            setContentView(R.layout.dialog_badge)
            findViewById<TextView>(R.id.badge_text).setText(msg)
            findViewById<ImageView>(R.id.badge_icon).setImageResource(res)
            findViewById<View>(R.id.badge_button).setOnClickListener {
                dismiss()
                callback.invoke()
            }
            show()
        }
    }

    /**
     * badge.tag must be a String or the cast throws. A tap logs "show", and "click" is logged only
     * when the dialog button confirms, just before onClick runs.
     */
    private fun bindBadgeClick(
        badge: View,
        iconRes: Int,
        tipRes: Int,
        onClick: () -> Unit
    ) {
        badge.setOnClickListener {
            Analytics.logEvent(requireContext(), "Badge", "show", badge.tag as String)
            showBadgeDialog(iconRes, tipRes) {
                Analytics.logEvent(requireContext(), "Badge", "click", badge.tag as String)
                onClick()
            }
        }
    }

    /**
     * Hands the bitmap to ShareDialog under the given package name; the listener's share callback
     * takes no action.
     */
    private fun shareBitmap(packageName: String, bitmap: Bitmap) {
        ShareDialog(requireContext(), packageName).withImage(bitmap)
            .withListener(object : ShareDialog.ShareListener {
                override fun share(platform: String) {
                }
            }).showShareSheet()
    }

    /**
     * Fills three counters: the number of customizations from the base class, plus launches and
     * categories from ExecutionStatistics.
     */
    private fun updateStats() {
        requireView().findViewById<TextView>(ViewIds.Id.value_customization_tv).text =
            getCustomizations().size.toString()

        val stats = ExecutionStatistics.getInstance(requireContext())
        requireView().findViewById<TextView>(ViewIds.Id.value_launches_tv).text =
            stats.launches().toString()
        requireView().findViewById<TextView>(ViewIds.Id.value_launch_cat_tv).text =
            stats.category().toString()

    }


    /**
     * Null or empty input goes straight to handleInvitees(null). Otherwise each record adds one
     * "Users" subquery on objectId, and the subqueries are ORed; for example, three invitation
     * records produce one query with three alternatives.
     */
    private fun loadInvitees(invitees: List<ISObject>?) {

        if (invitees.isNullOrEmpty()) {
            handleInvitees(null)
            return
        }

        val list = ArrayList<LCQuery>()
        for (i in invitees) {
            // Reads the invitee's user id from the invitation record; that id is matched against
            // objectId below.
            val inviteeId = i.getString("inviteeId")
            val query = LCQuery()
            query.setName("Users")
            query.equalTo("objectId", inviteeId)
            list.add(query)
        }

        val query = LCQuery()
        // A failed lookup is handled like an empty list, so handleInvitees always receives either
        // the matched users or null.
        query.or(*list.toTypedArray()).find(object : IFoundCallback {
            override fun found(knownInvitees: List<ISObject>?) {
                handleInvitees(knownInvitees)
            }

            override fun onFailed() {
                handleInvitees(null)

            }
        })
    }

    /**
     * Each badge shows its dialog on tap, and the lambda runs only after the dialog button is
     * pressed. The premium and VIP actions open the purchase dialog only while that tier is
     * missing.
     */
    private fun bindBadges() {
        val badge1 = requireView().findViewById<ImageView>(ViewIds.Id.badge_home)
        bindBadgeClick(badge1, R.drawable.badge_home, R.string.badge_desc_home) {
            HomeLauncherChecker(requireContext()).requestHomeSelection()
        }

        val badge2 = requireView().findViewById<ImageView>(ViewIds.Id.badge_premium)
        bindBadgeClick(badge2, R.drawable.badge_premium, R.string.badge_desc_premium) {
            if (!getBillingState().isPremium()) {
                openPurchaseDialog()
            }
        }

        val badge3 = requireView().findViewById<ImageView>(ViewIds.Id.badge_vip)
        bindBadgeClick(badge3, R.drawable.badge_vip, R.string.badge_desc_vip) {
            if (!getBillingState().isVip()) openPurchaseDialog()
        }

        val badge4 = requireView().findViewById<ImageView>(ViewIds.Id.badge_collector_1)
        bindBadgeClick(
            badge4,
            R.drawable.badge_collector_1,
            R.string.badge_desc_collector_1
        ) {
            StoreFragment.openStore(requireContext(), requireContext().packageName)
        }

        val badge5 = requireView().findViewById<ImageView>(ViewIds.Id.badge_collector_2)
        bindBadgeClick(
            badge5,
            R.drawable.badge_collector_2,
            R.string.badge_desc_collector_2
        ) {
            StoreFragment.openStore(requireContext(), requireContext().packageName)
        }

        val badge6 = requireView().findViewById<ImageView>(ViewIds.Id.badge_share)
        bindBadgeClick(
            badge6,
            R.drawable.badge_share,
            R.string.badge_desc_share
        ) {

        }
    }

    /**
     * unlocked is read before the fetch starts, so the callback tests the state at call time. The
     * dialog appears when packages reaches the maximum level; for example, max level 5 and
     * packages 5 with no unlock shows it.
     */
    private fun checkRewards(user: UserInfo) {
        val unlocked = getBillingState().isUnlocked()

        InvitationRepository.fetchInvitees(requireContext(), user) { invitees, levels, packages ->
            loadInvitees(invitees)
            if (packages >= ThemeConfig.accessor.getMaxLevel() && !unlocked)
                showInviteDialog(levels, packages)
        }
    }

    private fun handleInvitees(knownInvitees: List<ISObject>?) {

    }

    /**
     * A non-null count refreshes only the two collector badges, and null refreshes the home,
     * premium, VIP and share badges. A full refresh therefore needs both onResume and
     * showInstalledThemes. The base class result is returned unchanged.
     */
    override fun refreshBadges(installedThemes: Int?): Int {
        val result = super.refreshBadges(installedThemes)

        if (installedThemes != null) {
            // The count's value is not read here; only its presence selects this branch, and
            // isAchieved decides colored versus gray.
            val c1 = requireView().findViewById<ImageView>(ViewIds.Id.badge_collector_1)
            c1.setImageResource(
                if (isAchieved(
                        getCollectorOne()
                    )
                ) R.drawable.badge_collector_1
                else R.drawable.badge_collector_1_gray
            )

            requireView().findViewById<ImageView>(ViewIds.Id.badge_collector_2)
                .setImageResource(
                    if (isAchieved(
                            getCollectorTwo()
                        )
                    ) R.drawable.badge_collector_2
                    else R.drawable.badge_collector_2_gray
                )

        } else {
            // This branch runs from onResume, so these four badges reflect the state each time the
            // fragment returns.
            requireView().findViewById<ImageView>(ViewIds.Id.badge_home)
                .setImageResource(
                    if (isAchieved(getHomeBadge())) R.drawable.badge_home
                    else R.drawable.badge_home_gray
                )

            requireView().findViewById<ImageView>(ViewIds.Id.badge_premium)
                .setImageResource(
                    if (isAchieved(getPremiumBadge())) R.drawable.badge_premium
                    else R.drawable.badge_premium_gray
                )

            requireView().findViewById<ImageView>(ViewIds.Id.badge_vip)
                .setImageResource(
                    if (isAchieved(getVipBadge())) R.drawable.badge_vip else R.drawable.badge_vip_gray
                )

            requireView().findViewById<ImageView>(ViewIds.Id.badge_share)
                .setImageResource(
                    if (isAchieved(getShareBadge())) R.drawable.badge_share else R.drawable.badge_share_gray
                )
        }

        return result
    }

    /**
     * Returns the cached view if present; otherwise it searches the current view and caches only a
     * non-null hit. With no view or an unknown id it returns null and stores nothing.
     */
    override fun getCachedView(id: Int): View? {
        val map = viewCache ?: HashMap<Int, View>().apply { viewCache = this }
        return map[id] ?: view?.findViewById<View>(id)?.also { map[id] = it }
    }

    /**
     * Called from onDestroyView so views from a destroyed hierarchy are not returned after the
     * view is recreated.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Rebuilds the theme list from scratch with removeAllViews. Installed themes get a label, an
     * icon and white text. Each row opens that package's share link in the browser.
     */
    override fun showInstalledThemes(themes: List<ResolveInfo>) {
        super.showInstalledThemes(themes)

        refreshBadges(themes.size)

        val pm = requireContext().packageManager
        requireView().findViewById<LinearLayout>(ViewIds.Id.installed_themes_group).removeAllViews()

        val inflater = LayoutInflater.from(requireContext())

        // Keyed by package name so the second pass can skip known themes that are already listed;
        // a duplicate package still gets a row from each entry.
        val installed = HashMap<String, ResolveInfo>()

        themes.forEach {
            val pkg = it.activityInfo.packageName
            installed[pkg] = it

            val v = inflater.inflate(
                R.layout.item_installed_aris_theme,
                requireView().findViewById<LinearLayout>(ViewIds.Id.installed_themes_group),
                false
            )
            val tvv = v.findViewById<TextView>(R.id.app_name)
            tvv.text = it.activityInfo.loadLabel(pm)
            val icon = it.activityInfo.loadIcon(pm)

            tvv.setTextColor(Color.WHITE)
            v.findViewById<ImageView>(R.id.app_icon).setImageDrawable(icon)

            v.setOnClickListener { _ ->
                val url = AppLinkHelper.utils.buildShareLink(requireContext(), pkg)
                BrowserUtils.openUrl(requireContext(), url)
            }

            requireView().findViewById<LinearLayout>(ViewIds.Id.installed_themes_group)
                .addView(v)
        }

        // Known themes that are not installed are listed by name only
        InstalledThemes.getAll().forEach {
            if (!installed.containsKey(it.packageName)) {
                // These rows get only a label: no icon is set and the text color stays at the
                // layout default.
                val v = inflater.inflate(
                    R.layout.item_installed_aris_theme,
                    requireView().findViewById<LinearLayout>(ViewIds.Id.installed_themes_group),
                    false
                )
                val tvv = v.findViewById<TextView>(R.id.app_name)
                tvv.text = it.label

                v.setOnClickListener { _ ->
                    val url = AppLinkHelper.utils.buildShareLink(requireContext(), it.packageName)
                    BrowserUtils.openUrl(requireContext(), url)
                }

                requireView().findViewById<LinearLayout>(ViewIds.Id.installed_themes_group)
                    .addView(v)
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Passing false for attachToRoot lets the fragment framework attach the view; the
        // container only supplies layout params.
        return inflater.inflate(R.layout.fragment_user_profile, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun onPause() {
        super.onPause()
        // Forwards the lifecycle pause to the billing manager; this relies on onViewCreated having
        // run first.
        billingManager.onPause()
    }

    override fun onResume() {
        super.onResume()
        billingManager.onResume()

        refreshBadges(null)
    }

    /**
     * The billing manager is created before any button can reach openPurchaseDialog. updateStats
     * and bindBadges run last, once the view is in place.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hides the overflow button on this screen.
        requireView().findViewById<ImageView>(ViewIds.Id.btn_more).apply {
            visibility = View.GONE
        }

        requireView().findViewById<TextView>(ViewIds.Id.btn_share).apply {
            setOnClickListener {
                // Missing user fields fall back to empty strings. The generated card is shared
                // with an empty package name.
                NameCardGenerator.showNameCard(
                    requireContext(),
                    getUser()?.nickName ?: "",
                    getUser()?.profilePic ?: "",
                    getPoints(),
                    getUser()?.invitationCode ?: "",
                ) {
                    shareBitmap("", it)
                }
            }
        }

        requireView().findViewById<TextView>(ViewIds.Id.btn_sign_out).apply {
            // Signs out, broadcasts a UserLoginEvent carrying null so listeners drop the user,
            // then finishes the host activity.
            setOnClickListener {
                UserManager(requireContext()).signOut()
                EventBus.getDefault().post(UserLoginEvent(null))
                activity?.finish()
            }
        }

        billingManager = PremiumBillingManager(requireContext()).apply { init(requireActivity()) }

        requireView().findViewById<TextView>(ViewIds.Id.btn_more_themes).apply {
            setOnClickListener {
                StoreFragment.openStore(requireContext(), requireContext().packageName)
            }
        }

        requireView().findViewById<TextView>(ViewIds.Id.btn_more_contributions).apply {
            setOnClickListener {
                // Without a user, login runs first and the dialog opens in its callback;
                // getUser()!! there assumes login produced a user.
                if (getUser() == null) {
                    requireLogin {
                        InviteDialog(requireContext(), getUser()!!.invitationCode, "profile").show()
                    }
                } else {
                    InviteDialog(requireContext(), getUser()!!.invitationCode, "profile").show()
                }
            }
        }

        updateStats()
        bindBadges()
    }

    /**
     * After the purchase dialog closes, FreeMethodDialog is offered only when the result is
     * neither PURCHASED nor EARN_POINTS and the config flag is true. For example, a cancelled
     * purchase with the flag on shows it, while a purchase never does.
     */
    fun openPurchaseDialog() {
        PremiumDialog(requireActivity(), billingManager, "config")
            .setDismissCallback { t ->
                if (t != BillingManager.PurchaseState.PURCHASED && t != BillingManager.PurchaseState.EARN_POINTS && AppConfig().getBoolean(
                        AppConfig.getDisplaySetDefaultHomeDialog()
                    )
                ) {
                    FreeMethodDialog(
                        requireActivity(),
                        "config",
                        FreeMethodDialog.getType()
                    ).show()
                }
            }.show()
    }

    /**
     * Skips the fetch when the base class already holds an invitee list, so the reward check runs
     * only when none is stored.
     */
    override fun onUserLoaded(user: UserInfo) {
        if (getInvitees() == null) {
            checkRewards(user)
        }
    }
}
