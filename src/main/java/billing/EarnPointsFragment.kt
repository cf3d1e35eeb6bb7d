/*
 * Runs an earn-points screen where the user watches a rewarded video or an interstitial ad to
 * collect points, and those points unlock the privilege levels listed in a RecyclerView. A tap on
 * the earn button, or on a dialog's go button, follows one path: checkInterstitial, then
 * checkRewardCooldown, then loadInterstitial or loadRewardedVideo, then startSpin, then
 * grantRewards. grantRewards stores the new total, animates the counter, and then shows a
 * level-up, premium or encouragement dialog. Shared state ties these steps together:
 * lastRewardTime gates the cooldown, rewardPending holds back encouragement while an ad is in
 * progress, and luckyWheel decides whether a reward spins the wheel or adds a flat 10. A back
 * press may show a login prompt or the lucky wheel first, and onDestroyView pushes changed points
 * to the cloud "Users" record.
 */
package billing

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.common.AppConfig
import app.links.AppLinkHelper
import com.bluehomestudio.luckywheel.LuckyWheel
import com.bluehomestudio.luckywheel.OnLuckyWheelReachTheTarget
import com.bluehomestudio.luckywheel.WheelItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.util.DisplayUtil
import com.ss.resources.ViewIds
import com.ss.a2is.aron.R
import com.ss.aris.KeyboardTheme
import com.ss.aris.TerminalTheme
import com.ss.aris.open.console.functionality.ITextureAris
import com.ss.aris.open.console.text.TypingOption
import com.ss.arison.configs.ColorSetting
import com.ss.arison.configs.Level
import com.ss.arison.configs.Summary
import com.ss.arison.views.AutoTypeTextView
import com.ss.berris.BillingManager
import com.ss.berris.OriginInfo
import com.ss.berris.account.BaseProfileFragment
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.ads.AdSettings
import com.ss.berris.analytics.AdEventLogger
import com.ss.berris.analytics.Analytics
import com.ss.berris.configs.ConfigAdapter
import com.ss.berris.configs.ConfigDialog
import com.ss.berris.configs.ConfigItem
import com.ss.berris.configs.InputDialog
import com.ss.berris.configs.values.BoolConfigA
import com.ss.berris.configs.values.IntConfigC
import com.ss.berris.configs.values.IntConfigG
import com.ss.berris.configs.values.IntConfigH
import com.ss.berris.dialog.MessageDialog
import com.ss.berris.events.ToggleState
import com.ss.berris.home.BrowserUtils
import com.ss.berris.impl.AppUtils
import com.ss.berris.profile.rewards.PointsReward
import com.ss.berris.saas.LCObject
import com.ss.common.ads.AbsInterstitialAd
import com.ss.common.ads.AbsRewardedAd
import com.ss.common.ads.AdsFactory
import com.ss.common.ads.RewardedAdListener
import com.ss.common.util.CommonUtils
import com.ss.views.NumberAnimTextView
import com.ss.views.ProgressLineView
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.saas.ISucceedCallback
import org.greenrobot.eventbus.EventBus

/**
 * The fragment reads and writes every point total through currentPoints, setPoints, currentUser,
 * appPreferences and configurations, all inherited from BaseProfileFragment.
 */
class EarnPointsFragment : BaseProfileFragment() {

    // ── Remote config values ──
    private val minutesWait = AppConfig().getInt(AppConfig.ConfigKeys.getMinsToWatchRewardVideo())
    /**
     * Point total at which grantRewards posts ToggleState and opens the premium dialog. It comes
     * from remote config, but onViewCreated replaces it with 100 when the widget level is not
     * locked, which is why the setter is private.
     */
    var pointsCap = AppConfig().getInt(AppConfig.ConfigKeys.getGoldToPremium())
        private set

    // ── State ──
    val unlockedLevels = HashSet<Int>()
    /**
     * Time in milliseconds when the last counted ad was watched. checkRewardCooldown and the wait
     * countdown measure the cooldown from it, and both a granted rewarded video and a displayed
     * interstitial move it to now.
     */
    var lastRewardTime: Long = 0
    /**
     * Set when the premium dialog's OK button is tapped. onResume shows the ads-removed dialog on
     * the next return and clears the flag first, so that dialog appears once per tap.
     */
    private var adsRemoved = false
    private var interstitialAd: AbsInterstitialAd? = null
    /**
     * Point total captured in initEarnState. syncPointsToCloud uploads nothing while the current
     * total still equals this value.
     */
    private var savedPoints = 0
    private var rewardedAd: AbsRewardedAd? = null
    /**
     * Set when the user chooses to log in from the login prompt. onUserChanged then shows the
     * points-recorded dialog and finishes the activity instead of reloading points from the user
     * record.
     */
    private var pointsRecorded = false
    /**
     * True from the moment an ad load starts until that ad closes, or until the build shortcut
     * spins. While it is true, grantRewards does not show the one-step-to-go dialog.
     */
    private var rewardPending = false
    /**
     * Set once the lucky wheel has landed and paid out. After that, handleBack stops offering the
     * wheel.
     */
    private var luckyDone = false
    /**
     * Number of startSpin calls during this visit. It drives the tired-of-videos interval, the
     * login prompt (shown at 2 or more), the lucky-wheel limit, and the analytics event sent in
     * onDestroyView.
     */
    private var spinCount = 0

    /**
     * Source tag from the launch arguments, or "null" when absent. It is embedded in every
     * EarnPointAnalytics event name this fragment logs.
     */
    lateinit var from: String
    /**
     * Assigned in onViewCreated before any reward can be granted. updatePointsDisplay and
     * onLevelUp use it to scroll to level rows and to find their views.
     */
    lateinit var layoutManager: LinearLayoutManager

    // ── List item ──
    private class PrivilegeItem(
        val level: Int, val description: Int,
        val firstItem: Int, val secondItem: Int, val thirdItem: Int,
        val image: Int, val buttonLabel: Int
    )

    // ── Lifecycle ──
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        /**
         * Passing false for attachToRoot leaves attaching the inflated layout to the fragment
         * machinery.
         */
        return inflater.inflate(R.layout.fragment_earn_points, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The event name ends with the number of spins earned during this visit; for example,
        // three spins from source X logs "f_X_3".
        EarnPointAnalytics.logEvent(getContext(), "f_" + from + "_" + spinCount)
        // Runs while the fragment can still read the current user and points, so points earned on
        // this screen reach the server when the view goes away.
        syncPointsToCloud()
        interstitialAd?.destroy()
        interstitialAd = null
        rewardedAd?.destroy(getContext())
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the dialog is built, so returning to the screen again does
        // not repeat it.
        if (adsRemoved) {
            adsRemoved = false
            val dlg = Dialog(getContext(), R.style.MGDialog)
            dlg.setContentView(R.layout.dialog_ads_removed)
            dlg.show()
            dlg.findViewById<View>(R.id.btn_ok).setOnClickListener { dlg.dismiss() }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Calls BaseProfileFragment's implementation explicitly before any of this screen's setup.
        super<BaseProfileFragment>.onViewCreated(view, savedInstanceState)

        // A missing or absent "from" argument falls back to the literal "null", so analytics names
        // still have three parts.
        from = arguments?.getString("from") ?: "null"
        EarnPointAnalytics.logEvent(getContext(), "f_" + from + "_show")

        // Captures the baseline points and cooldown time before the unlocked levels are computed.
        // It may also schedule checkInterstitial 200 ms later, which runs after the list and
        // button below are ready.
        initEarnState()

        // Rows 0 up to currentLevel-1 count as unlocked by position; for example, 60 points gives
        // level 2, so rows 0 and 1 open.
        val currentLevel = getLevelForPoints(currentPoints())
        for (i in 0 until currentLevel) {
            unlockedLevels.add(i)
        }

        // Each row holds string and drawable resource IDs; a 0 in a list slot means the adapter
        // hides that line.
        val levels = ArrayList<PrivilegeItem>().apply {
            add(PrivilegeItem(R.string.level_1, R.string.level_1_privilege_desc,
                R.string.title_config_choose_wallpaper, R.string.title_config_init_text,
                R.string.title_config_text_color, R.drawable.demo_config_level_1, R.string.apply))
            add(PrivilegeItem(R.string.level_2, R.string.level_2_privilege_desc,
                R.string.title_config_keyboard_style, R.string.title_config_keyboard_background,
                R.string.title_config_keyboard_button_color, R.drawable.demo_config_level_2, R.string.apply))
            add(PrivilegeItem(R.string.level_3, R.string.level_3_privilege_desc,
                R.string.title_config_user_pwd, R.string.title_config_user_auto_lock,
                0, R.drawable.demo_config_level_3, R.string.apply))
        }

        // When the widget is locked, a fourth row is added whose button (position 3) closes the
        // activity. Otherwise the point cap drops to 100.
        val widgetLocked = getContext().getResources().getBoolean(R.bool.isWidgetLocked)
        if (widgetLocked) {
            levels.add(PrivilegeItem(R.string.level_4, R.string.level_4_privilege_desc,
                0, 0, 0, R.drawable.banner_unlock_widget, R.string.go))
        } else {
            pointsCap = 100
        }

        layoutManager = LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(ViewIds.Id.recyclerView).setLayoutManager(layoutManager)

        val adapter = object : BaseQuickAdapter<PrivilegeItem, BaseViewHolder>(R.layout.item_config_privilege, levels) {
            override fun convert(
                helper: BaseViewHolder,
                item: PrivilegeItem
            ) {
                helper.setText(R.id.config_privilege_level, item.level)
                helper.setText(R.id.config_privilege_title, item.description)

                if (item.firstItem != 0) helper.setText(R.id.config_privilege_list_1, item.firstItem)
                if (item.secondItem != 0) helper.setText(R.id.config_privilege_list_2, item.secondItem)
                if (item.thirdItem != 0) helper.setText(R.id.config_privilege_list_3, item.thirdItem)
                helper.setImageResource(R.id.config_privilege_image, item.image)

                // The adapter position is matched against unlockedLevels. Locked rows keep the
                // lock overlay and hide the apply button, while unlocked rows show the level in
                // blue.
                val isUnlocked = unlockedLevels.contains(helper.getAdapterPosition())
                if (isUnlocked) {
                    helper.setTextColor(R.id.config_privilege_level, getContext().getResources().getColor(R.color.blue))
                    helper.setVisible(R.id.config_privilege_layer, false)
                    helper.setVisible(R.id.btn_apply, true)
                } else {
                    helper.setTextColor(R.id.config_privilege_level, getContext().getResources().getColor(R.color.white_trans))
                    helper.setVisible(R.id.config_privilege_layer, true)
                    helper.setVisible(R.id.btn_apply, false)
                }

                helper.setText(R.id.btn_apply, item.buttonLabel)
                // The position is read at click time, so handleOption gets the row's current index
                // even after rebinding.
                helper.setOnClickListener(R.id.btn_apply) { handleOption(helper.getAdapterPosition()) }
                // These visibility calls pair with the guarded setText calls above, so slots left
                // at 0 never show stale text from a recycled view.
                helper.setVisible(R.id.config_privilege_list_1, item.firstItem != 0)
                helper.setVisible(R.id.config_privilege_list_2, item.secondItem != 0)
                helper.setVisible(R.id.config_privilege_list_3, item.thirdItem != 0)
            }
        }
        requireView().findViewById<RecyclerView>(ViewIds.Id.recyclerView).setAdapter(adapter)

        // The main entry into the ad flow; the button stays disabled while an ad is loading, until
        // resetEarnButton re-enables it.
        requireView().findViewById<View>(ViewIds.Id.btn_earn_points).setOnClickListener { v: View ->
            checkInterstitial()
        }
    }

    // ── Option Handlers ──
    private fun handleOption(i: Int) {
        // Positions follow the row order built in onViewCreated: theme, keyboard, password, and
        // the optional widget row.
        when (i) {
            0 -> applyThemeConfig()
            1 -> showKeyboardDialog()
            2 -> showPasswordConfig()
            // Position 3 exists only when the widget row was added.
            3 -> { getActivity()?.finish() }
            else -> {}
        }
    }

    private fun applyThemeConfig() {
        val config = InternalConfigs(getContext()!!, getContext()!!.getPackageName())
        val themeConfig = TerminalTheme()
        // Wallpaper and init text are applied only when the theme supplies them. All five colors
        // are written and broadcast through applyTextColor.
        if (themeConfig.getWallpaper() != null) {
            val profile = appPreferences()
            profile.setWpp(getContext()!!.getPackageName(), themeConfig.getWallpaper())
            EventBus.getDefault().post(Summary(themeConfig.getWallpaper()))
        }
        if (themeConfig.getInitText() != null) {
            config.setInitText(themeConfig.getInitText())
        }
        applyTextColor(config, ITextureAris.ColorType.BASE, themeConfig.getBackgroundColor())
        applyTextColor(config, ITextureAris.ColorType.THEME, themeConfig.getTextColor())
        applyTextColor(config, ITextureAris.ColorType.PIPE, themeConfig.getLabelColor())
        applyTextColor(config, ITextureAris.ColorType.APP, themeConfig.getTitleColor())
        applyTextColor(config, ITextureAris.ColorType.CONTACT, themeConfig.getBoundaryColor())
        // The keyboard part of the theme needs at least 50 points, which is level 2 under
        // getLevelForPoints.
        if (currentPoints() >= 50) {
            val kbTheme = KeyboardTheme()
            configurations().setKeyboardButtonColor(kbTheme.getKeyboardButtonColor())
            configurations().setKeyboardBackground(kbTheme.getKeyboardBackground())
            configurations().setKeyboardTextColor(kbTheme.getKeyboardTextColor())
            configurations().setInputMethod(kbTheme.getInputMethod())
            configurations().setKeyboardStyle(kbTheme.getKeyboardStyle())
            configurations().setDisplaySymbols(kbTheme.getDisplaySymbols())
            EventBus.getDefault().post(Level(kbTheme.getInputMethod()))
        }
        // currentPoints()/50+1 selects the dialog level; for example, 30 points gives 1 and shows
        // the well-done dialog. From 150 points the result is 4, showEncouragement returns false,
        // and the theme-applied dialog that closes the activity is shown instead.
        if (!showEncouragement(currentPoints() / 50 + 1)) {
            showEncouragingDialog()
        }
    }

    private fun showKeyboardDialog() {
        // Each of the four swatches applies a preset (symbols on, a keyboard style number and two
        // colors) and then closes the dialog; the done button only closes it.
        val dlg = Dialog(getContext(), R.style.MGDialog)
        dlg.setContentView(R.layout.dialog_config_keyboards)
        dlg.show()
        dlg.findViewById<View>(R.id.keyboard_blue).setOnClickListener { view: View ->
            applyKeyboardTheme(true, 5, -870558209, -3881788)
            dlg.dismiss()
        }
        dlg.findViewById<View>(R.id.keyboard_red).setOnClickListener { view: View ->
            applyKeyboardTheme(true, 0, -188678144, -9737365)
            dlg.dismiss()
        }
        dlg.findViewById<View>(R.id.keyboard_green).setOnClickListener { view: View ->
            applyKeyboardTheme(true, 2, -195903211, -11287530)
            dlg.dismiss()
        }
        dlg.findViewById<View>(R.id.keyboard_yellow).setOnClickListener { view: View ->
            applyKeyboardTheme(true, 3, -188632533, -883862500)
            dlg.dismiss()
        }
        dlg.findViewById<View>(R.id.config_btn_done).setOnClickListener { view: View -> dlg.dismiss() }
    }

    private fun applyTextColor(config: InternalConfigs, colorType: ITextureAris.ColorType, color: Int) {
        // Each color is stored in InternalConfigs and also posted as ColorSetting, so listeners
        // apply it without reading the config again.
        config.setTextColor(colorType, color)
        EventBus.getDefault().post(ColorSetting(colorType, color))
    }

    private fun applyKeyboardTheme(showSymbols: Boolean, level: Int, background: Int, buttonColor: Int) {
        // Every keyboard setting is saved first and then posted as its own config event, so
        // listeners see values already persisted.
        configurations().setDisplaySymbols(showSymbols)
        EventBus.getDefault().post(BoolConfigA(showSymbols))
        configurations().setKeyboardStyle(level)
        EventBus.getDefault().post(IntConfigH(level))
        configurations().setKeyboardTextColor(background)
        EventBus.getDefault().post(IntConfigG(background))
        configurations().setKeyboardButtonColor(buttonColor)
        EventBus.getDefault().post(IntConfigC(buttonColor))
        // For example, at 35 points the target is 50, so needed is 15 and the one-step dialog for
        // level 1 appears under the keyboard-applied prefix.
        val needed = getPointsTarget() - currentPoints()
        showEncouragement(getLevelForPoints(currentPoints()), false, needed, getContext()!!.getString(R.string.keyboard_theme_applied))
    }

    // ── Password Config ──
    private fun showPasswordConfig() {
        val dialog = ConfigDialog(getContext()!!, R.string.title_config_user_pwd)
        // The live adapter is passed in so the switch callback can add and remove rows in the open
        // dialog.
        dialog.setItems(buildPasswordItems(dialog.getAdapter()))
    }

    private fun buildPasswordItems(adapter: ConfigAdapter): List<ConfigItem> {
        val password = configurations().getPwd()
        val hasPassword = password.length > 0
        val items = ArrayList<ConfigItem>()
        // The switch row. Turning it on inserts the two rows from buildConfigItems under it and
        // asks for a password; turning it off clears the password and removes those two rows.
        items.add(ConfigItem(
            ConfigItem.types.getTypeSwitch(),
            R.string.title_config_pwd_enabled,
            R.string.desc_config_pwd_enabled,
            hasPassword.toString(),
            { which: Int, value: String ->
                if (java.lang.Boolean.parseBoolean(value)) {
                    // The rows are inserted before the password is typed, so the password row
                    // built here shows an empty value.
                    insertConfigItemsAt(adapter, R.string.title_config_pwd_enabled, buildConfigItems())
                    val dialog = InputDialog(getContext()!!)
                    // The entered text is stored as the new password in the dialog's callback.
                    dialog.show("", R.string.title_config_user_pwd, arrayOf(R.string.desc_config_user_pwd), 129) { newPwd ->
                        configurations().setPwd(newPwd)
                    }
                } else {
                    configurations().setPwd("")
                    // The count of 2 matches the two rows that buildConfigItems returns.
                    removeConfigItemsAt(adapter, R.string.title_config_pwd_enabled, 2)
                }
            }
        ))
        // The password and auto-lock rows start visible only when a password is already set.
        if (password.length > 0) {
            items.addAll(buildConfigItems())
        }
        return items
    }

    private fun buildConfigItems(): List<ConfigItem> {
        val password = configurations().getPwd()
        // An existing password is shown masked as "***"; an empty one shows blank.
        val passwordItem = ConfigItem(
            ConfigItem.types.getTypeOption(),
            R.string.title_config_user_pwd,
            R.string.desc_config_user_pwd,
            if (password.length == 0) "" else "***",
            { which: Int, value: String ->
                val dialog = InputDialog(getContext()!!)
                dialog.show("", R.string.title_config_user_pwd, arrayOf(R.string.desc_config_user_pwd), 129) { newPwd ->
                    configurations().setPwd(newPwd)
                }
            }
        )
        // The current lock setting, as a string, marks the selected option.
        val currentValue = configurations().getLockWhenOff().toString()
        val timeoutOptions = getContext()!!.getResources().getStringArray(R.array.auto_lock)
        // The options come from R.array.auto_lock, and the chosen value goes through
        // Integer.parseInt, so each value must be a numeric string or the callback throws
        // NumberFormatException.
        val lockAfterItem = ConfigItem(
            R.string.title_config_user_auto_lock,
            R.string.desc_config_user_auto_lock,
            currentValue,
            timeoutOptions,
            { which: Int, value: String ->
                configurations().setLockWhenOff(Integer.parseInt(value))
            }
        )
        return listOf(passwordItem, lockAfterItem)
    }

    private fun insertConfigItemsAt(adapter: ConfigAdapter, titleRes: Int, items: List<ConfigItem>) {
        // Finds the first row whose getCount() equals titleRes and adds the items right after it.
        // Nothing is added when no row matches.
        var index = 0
        for (item in adapter.getData()) {
            if (item.getCount() == titleRes) {
                adapter.addData(index + 1, items)
                break
            }
            index++
        }
    }

    private fun removeConfigItemsAt(adapter: ConfigAdapter, titleRes: Int, removeCount: Int) {
        var index = 0
        for (item in adapter.getData()) {
            if (item.getCount() == titleRes) {
                var i = index + 1
                while (i <= index + removeCount) {
                    // The removal always targets index+1, because each removal shifts the
                    // following rows up; with the switch at 0 and removeCount 2, rows 1 and 2 go.
                    adapter.remove(index + 1)
                    i++
                }
                break
            }
            index++
        }
    }

    // ── Points & Level Helpers ──
    private fun getPointsTarget(): Int {
        // The next milestone for the current total: 10 gives 20, 35 gives 50, 80 gives 100, and
        // 120 or more gives 150.
        return when {
            currentPoints() < 20 -> 20
            currentPoints() < 50 -> 50
            currentPoints() >= 100 -> 150
            else -> 100
        }
    }

    private fun getLevelForPoints(points: Int): Int {
        // Mapping examples: 19 gives 0, 20 gives 1, 49 gives 1, 50 gives 2, 99 gives 2, 100 gives
        // 3, and 150 gives 4.
        return if (points < 20) 0 else points / 50 + 1
    }

    // ── Encouragement & Login Prompts ──
    private fun showEncouragement(
        level: Int,
        isEncouragingDialog: Boolean = true,
        neededPoints: Int = 0,
        prefix: String? = null
    ): Boolean {
        // The arrays below cover levels 0 to 3. At level 4 or above no dialog is shown, and the
        // false return lets callers choose another path.
        if (level >= 4) return false

        // "EC_Next" marks the well-done variant and "EC" the one-step-to-go variant, in both the
        // display and click events.
        val analyticsPrefix = if (isEncouragingDialog) "EC_Next" else "EC"
        EarnPointAnalytics.logEvent(getContext(), "${analyticsPrefix}_${level}_display")

        val dialog = Dialog(getContext(), R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_earn_points_encouraging)
        dialog.show()

        val levelImages = intArrayOf(
            R.drawable.demo_config_level_1,
            R.drawable.demo_config_level_2,
            R.drawable.demo_config_level_3,
            R.drawable.banner_unlock_widget
        )

        var message: String? = null
        if (isEncouragingDialog) {
            (dialog.findViewById<View>(R.id.encouraging_title) as TextView).setText(R.string.well_done)
            val messages = intArrayOf(0, R.string.encouraging_level_1, R.string.encouraging_level_2, R.string.encouraging_level_3)
            // Indexed by level; the well-done text is picked for the level just reached.
            message = getString(messages[level])
        } else {
            (dialog.findViewById<View>(R.id.encouraging_title) as TextView).setText(R.string.one_step_to_go)
            val stepMessages = intArrayOf(
                R.string.one_step_to_go_level_0,
                R.string.one_step_to_go_level_1,
                R.string.one_step_to_go_level_2,
                R.string.one_step_to_go_level_3
            )
            // neededPoints fills the format argument; for example, 15 for a user at 35 heading to
            // 50.
            message = getString(stepMessages[level], neededPoints)
        }

        dialog.findViewById<ImageView>(R.id.encouraging_image).setImageResource(levelImages[level])
        (dialog.findViewById<View>(R.id.encouraging_content) as TextView).setText(
            Html.fromHtml(if (prefix != null) "$prefix<br>$message" else message)
        )
        // Go restarts the ad flow through checkInterstitial, the same path as the earn button.
        dialog.findViewById<View>(R.id.btn_go).setOnClickListener { view: View ->
            EarnPointAnalytics.logEvent(getContext(), "${analyticsPrefix}_${level}_click")
            checkInterstitial()
            dialog.dismiss()
        }
        // True tells callers a dialog was shown.
        return true
    }

    private fun showEncouragingDialog() {
        // Shown by applyThemeConfig when no further level remains; its button closes the activity.
        val dialog = Dialog(getContext(), R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_earn_points_encouraging)
        dialog.show()
        dialog.findViewById<ImageView>(R.id.encouraging_image).setImageResource(R.drawable.demo_config_level_1)
        (dialog.findViewById<View>(R.id.encouraging_content) as TextView).setText(R.string.theme_applied)
        dialog.findViewById<View>(R.id.btn_go).setOnClickListener { view: View ->
            dialog.dismiss()
            getActivity()?.finish()
        }
    }

    private fun tryShowLoginPrompt(): Boolean {
        // Offered only after at least two spins when no user is logged in.
        if (spinCount >= 2 && currentUser() == null) {
            val dialog = Dialog(getContext(), R.style.MGDialog)
            dialog.setContentView(R.layout.dialog_login_to_collect_points)
            // Cancelling the prompt leaves the screen entirely.
            dialog.setOnCancelListener { dialog: DialogInterface ->
                getActivity()?.finish()
            }
            dialog.show()
            // pointsRecorded is set before login starts, so onUserChanged can react to the login
            // that follows.
            dialog.findViewById<View>(R.id.btn_login).setOnClickListener { view: View ->
                pointsRecorded = true
                LoginActivity.start(getContext(), true)
                dialog.dismiss()
            }
            // True tells handleBack that the back press was consumed.
            return true
        }
        return false
    }

    // ── Initialization ──
    private fun initEarnState() {
        // Baseline compared by syncPointsToCloud on teardown.
        savedPoints = currentPoints()
        lastRewardTime = appPreferences().getLastRewardVideoWatchMs()
        // Either the ad flow starts automatically after 200 ms, or on the first visit (tracked by
        // the key) the explanation dialog appears; the else-if rules out both happening.
        if (AppConfig().getBoolean(AppConfig.ConfigKeys.getEnableLoadRewardOnStart())) {
            Handler().postDelayed({ this.checkInterstitial() }, 200L)
        } else if (configurations().isFirstTimeUsing("display_earn_points_instructions")) {
            showExplainDialog()
        }
    }

    // ── Lucky Wheel ──
    private var luckyDialog: Dialog? = null
    /**
     * Non-null while the wheel dialog is open and not yet spun. startSpin checks it to choose
     * between spinning and a flat 10 points.
     */
    private var luckyWheel: LuckyWheel? = null

    private fun showExplainDialog() {
        val dialog = Dialog(getContext(), R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_earn_points_explain)
        dialog.show()
        // The explain dialog's go button starts the same ad flow as the earn button.
        dialog.findViewById<View>(R.id.btn_go).setOnClickListener { view: View ->
            checkInterstitial()
            dialog.dismiss()
        }
    }

    private fun showLuckyWheelDialog() {
        logLuckyEvent("show")
        val points10 = BitmapFactory.decodeResource(getContext()!!.getResources(), R.drawable.coin_10)
        val points15 = BitmapFactory.decodeResource(getContext()!!.getResources(), R.drawable.coin_15)
        val points25 = BitmapFactory.decodeResource(getContext()!!.getResources(), R.drawable.coin_25)
        val points50 = BitmapFactory.decodeResource(getContext()!!.getResources(), R.drawable.coin_50)

        // Eight slots in wheel order. Their order must match the payout array in spinLuckyWheel,
        // where index 5 pays 25 and index 7 pays 50.
        val items = listOf(
            WheelItem(Color.parseColor("#ffdc99"), points10),
            WheelItem(Color.parseColor("#ffcd6e"), points15),
            WheelItem(Color.parseColor("#ffdc99"), points10),
            WheelItem(Color.parseColor("#ffcd6e"), points15),
            WheelItem(Color.parseColor("#ffdc99"), points10),
            WheelItem(Color.parseColor("#ffbc3d"), points25),
            WheelItem(Color.parseColor("#ffdc99"), points10),
            WheelItem(Color.parseColor("#ffab0d"), points50)
        )

        // Kept in a field so resetEarnButton and spinLuckyWheel can reach the dialog's button and
        // spinner.
        val dialog = Dialog(getContext(), R.style.MGDialog).also { luckyDialog = it }
        // Cancelling logs the event, posts OriginInfo when the config flag is on, and closes the
        // activity.
        dialog.setOnCancelListener { dialog: DialogInterface ->
            logLuckyEvent("cancel")
            if (AppConfig().getBoolean(AppConfig.ConfigKeys.getShouldDisplayAdNotEarningPts())) {
                P3Analytics.logEvent(getContext(), "EPEvent", "send")
                EventBus.getDefault().post(OriginInfo("lkc"))
            }
            getActivity()?.finish()
        }
        dialog.setContentView(R.layout.dialog_earn_points_wheel)
        dialog.show()

        luckyWheel = dialog.findViewById(R.id.luckyWheel)
        luckyWheel!!.addWheelItems(items)

        dialog.findViewById<View>(R.id.btn_go).also { goButton ->
            goButton.setOnClickListener { view: View ->
                logLuckyEvent("go")
                // The spin does not start here. The button is disabled and the spinner shown while
                // an ad loads, and only a rewarded ad or a displayed interstitial reaches
                // startSpin, which spins the wheel.
                goButton.setEnabled(false)
                luckyDialog!!.findViewById<View>(R.id.progress_earn_point).setVisibility(View.VISIBLE)
                checkInterstitial()
            }
        }
    }

    private fun spinLuckyWheel() {
        // Keeps the go button off during rotation; the dialog is dismissed when the wheel lands.
        luckyDialog?.findViewById<View>(R.id.btn_go)?.setEnabled(false)

        // Every slot except the 50-point one appears twice, weighting the draw
        val wheelPositions = arrayOf(0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7)
        // The slot is drawn first and the payout looked up from the same index, so the reward
        // always matches where the wheel stops.
        val randomPosition = wheelPositions[CommonUtils.randomInRange(15, 0)]
        // For example, position 5 pays 25 and position 7 pays 50.
        val rewardPoints = arrayOf(10, 15, 10, 15, 10, 25, 10, 50)[randomPosition]
        luckyWheel!!.rotateWheelTo(randomPosition)
        // Points are granted only when the wheel reaches the target, not when rotation starts.
        luckyWheel!!.setLuckyWheelReachTheTarget(object : OnLuckyWheelReachTheTarget {
            override fun onReachTarget() {
                logLuckyEvent("rewarded")
                grantRewards(rewardPoints)
                // Setting luckyDone and nulling both references means later rewards add a flat 10,
                // and back presses no longer reopen the wheel.
                luckyDone = true
                luckyDialog?.dismiss()
                luckyWheel = null
                luckyDialog = null
            }
        })
    }

    // ── Interstitial & Rewarded Ads ──
    private fun checkInterstitial() {
        val interval = AppConfig().getInt(AppConfig.ConfigKeys.getShowTiredOfVideosInterval())
        // spinCount % interval is 0 when spinCount is 0, so with the flag on the first attempt
        // shows the premium offer; with interval 3 it also shows at 3 and 6. The ad flow continues
        // unless the purchase succeeded.
        if (AppConfig().getBoolean(AppConfig.ConfigKeys.getShowTiredOfVideos()) && spinCount % interval == 0) {
            PremiumDialog.launcher.launch(getActivity()!!, "tooManyVideos") { state: BillingManager.PurchaseState ->
                if (state != BillingManager.PurchaseState.PURCHASED) {
                    checkRewardCooldown()
                }
            }
        } else {
            checkRewardCooldown()
        }
    }

    private fun checkRewardCooldown() {
        // The cooldown is minutes converted to milliseconds; with minutesWait 5, 300000 ms must
        // have passed since lastRewardTime.
        if (System.currentTimeMillis() - lastRewardTime >= minutesWait * 60000L) {
            // Set before loading, so a reward granted while this ad runs does not also show
            // encouragement.
            rewardPending = true
            // The value returned by toggleLastRewardedType picks the interstitial when non-zero,
            // unless config limits rewards to video only.
            val alternateAd = appPreferences().toggleLastRewardedType() != 0 && !AppConfig().getBoolean(AppConfig.ConfigKeys.getUseVideoForRewardOnly())

            if (alternateAd) {
                loadInterstitial()
            } else {
                loadRewardedVideo()
            }
        } else {
            // Still cooling down: the buttons are re-enabled and the countdown dialog is shown
            // instead of loading an ad.
            resetEarnButton()
            showWaitDialog()
        }
    }

    private fun loadRewardedVideo() {
        if (isRewardBlocked()) return

        // When AppUtils.isBuildEnabled() is true, no video is loaded; the spin runs at once with
        // rewardPending cleared.
        if (AppUtils.isBuildEnabled()) {
            rewardPending = false
            startSpin()
            return
        }

        EarnPointAnalytics.logEvent(getContext(), "f_" + from + "_loadVideo")
        // The button is disabled and the spinner shown until onAdLoaded or onAdFailedToLoad calls
        // resetEarnButton.
        requireView().findViewById<View>(ViewIds.Id.btn_earn_points).setEnabled(false)
        requireView().findViewById<View>(ViewIds.Id.progress_earn_point).setVisibility(View.VISIBLE)

        rewardedAd = AdsFactory.createRewardedAd()
        val adUnitId = AdSettings.getAdId(getContext(), AdSettings.rewardVideoType)

        rewardedAd?.load(getContext(), adUnitId, object : RewardedAdListener {
            // One flag per load. onRewarded sets it and onAdClosed consumes it, so closing the
            // video before the reward grants nothing.
            private var rewarded = false
            override fun onAdLoaded() {
                logMessage("onRewardedVideoAdLoaded")
                resetEarnButton()
                EarnPointAnalytics.logEvent(getContext(), "f_" + from + "_showVideo")
                // The ad is shown as soon as it loads, without further user action.
                rewardedAd?.show(getContext())
            }

            override fun onRewarded(amount: Int) {
                // The cooldown runs from the moment the reward is earned, not from when the ad
                // closes.
                lastRewardTime = System.currentTimeMillis()
                logMessage("onRewarded:" + amount)
                rewarded = true
            }

            override fun onAdOpened() { logMessage("onRewardedVideoAdOpened") }

            override fun onAdFailedToLoad(errorCode: Int) {
                logMessage("onRewardedVideoAdFailedToLoad:" + errorCode)
                EarnPointAnalytics.logEvent(getContext(), "f_" + from + "_loadRewardedAdFailed")
                resetEarnButton()
                Toast.makeText(getContext(), R.string.fail_to_load_video, Toast.LENGTH_LONG).show()
            }

            override fun onVideoStarted() { logMessage("onRewardedVideoStarted") }

            override fun onAdClosed() {
                logMessage("onRewardedVideoAdClosed")
                // rewardPending is cleared before startSpin, so grantRewards may follow up with
                // the encouragement dialog.
                rewardPending = false
                if (rewarded) {
                    rewarded = false
                    startSpin()
                }
            }

            override fun onAdLeftApplication() { logMessage("onRewardedVideoAdLeftApplication") }
            override fun onVideoCompleted() { logMessage("onRewardedVideoCompleted") }
        })
    }

    /**
     * Called when an interstitial closes without having been displayed; it does nothing.
     */
    private fun onWheelIdle() {}

    private fun startSpin() {
        // The count rises before either branch, so both wheel spins and flat rewards count toward
        // the limits in handleBack and checkInterstitial.
        spinCount++
        if (luckyWheel != null) {
            spinLuckyWheel()
        } else {
            // Outside the wheel dialog, each completed ad is worth 10 points.
            grantRewards(10)
        }
    }

    private fun loadInterstitial() {
        EarnPointAnalytics.logEvent(getContext(), "f_" + from + "_loadInterstitial")
        // As with the video path, the button stays disabled until onAdLoaded or onAdError resets
        // it.
        requireView().findViewById<View>(ViewIds.Id.btn_earn_points).setEnabled(false)
        requireView().findViewById<View>(ViewIds.Id.progress_earn_point).setVisibility(View.VISIBLE)

        val adType = AdSettings.rewardInterstitialType
        val adLogger = AdEventLogger(getContext())
        val adUnitId = AdSettings.getAdId(getContext(), adType)

        interstitialAd = AdsFactory.createInterstitialAd()
        // Loading proceeds only when the factory returns an ad instance.
        if (interstitialAd != null) {
            interstitialAd!!.initialize(getContext(), adUnitId)
            adLogger.load(adType)
            logMessage("loading ad....")

            interstitialAd!!.load(object : AbsInterstitialAd.LoadListener {
                override fun onAdLoaded(ad: AbsInterstitialAd) {
                    resetEarnButton()
                    EarnPointAnalytics.logEvent(getContext(), "f_" + from + "_loadInterstitialSucceed")
                    adLogger.succeed(adType)
                    adLogger.callShowMethod(adType)

                    ad.show(object : AbsInterstitialAd.ShowListener {
                        // One flag per show. onAdShown sets it, so only an interstitial that
                        // actually displayed leads to a spin when it closes.
                        private var adShown = false

                        override fun onAdClosed() {
                            logMessage("adClosed")
                            if (adShown) {
                                adShown = false
                                startSpin()
                            } else {
                                EarnPointAnalytics.logEvent(getContext(), "f_" + from + "_cancel")
                                onWheelIdle()
                            }
                        }

                        override fun onAdClicked(ad: AbsInterstitialAd) {
                            logMessage("adClicked")
                            adLogger.click(adType)
                        }

                        override fun onAdShown(ad: AbsInterstitialAd) {
                            logMessage("adShow")
                            EarnPointAnalytics.logEvent(getContext(), "f_" + from + "_interstitialShow")
                            // For interstitials, the cooldown runs from the moment the ad is
                            // displayed.
                            lastRewardTime = System.currentTimeMillis()
                            adShown = true
                            adLogger.display(adType)
                        }
                    })
                }

                override fun onAdError(errorMessage: String) {
                    EarnPointAnalytics.logEvent(getContext(), "f_" + from + "_loadInterstitialError")
                    adLogger.triggerWithError(adType, errorMessage)
                    // A load error re-enables the controls with no reward and no toast.
                    resetEarnButton()
                }
            })
        }
    }

    private fun resetEarnButton() {
        // Restores the main screen and, through the null-safe calls, the wheel dialog's controls
        // when that dialog is open.
        requireView().findViewById<View>(ViewIds.Id.btn_earn_points).setEnabled(true)
        requireView().findViewById<View>(ViewIds.Id.progress_earn_point).setVisibility(View.GONE)
        luckyDialog?.findViewById<View>(R.id.btn_go)?.setEnabled(true)
        luckyDialog?.findViewById<View>(R.id.progress_earn_point)?.setVisibility(View.GONE)
    }

    private fun showWaitDialog() {
        val dialog = Dialog(getContext(), R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_earn_points_later)
        dialog.show()

        // A single handler drives the once-per-second countdown refresh.
        val handler = Handler()
        val timeLeftText = dialog.findViewById<TextView>(R.id.text_time_left)

        // Runs once right away to fill in the text, then reposts itself every second while the
        // dialog is showing, and dismisses it when time is up. For example, with minutesWait 5 and
        // 90 s since the reward, remaining is 210000 ms, shown as "00:03:30".
        object : Runnable {
            override fun run() {
                val remaining = minutesWait * 60000L - (System.currentTimeMillis() - lastRewardTime)
                if (remaining > 0) {
                    timeLeftText.setText(formatCountdown(remaining))
                    if (dialog.isShowing()) {
                        handler.postDelayed(this, 1000L)
                    }
                } else {
                    dialog.dismiss()
                }
            }
        }.run()

        (dialog.findViewById<View>(R.id.earn_points_later_tv) as TextView).setText(
            getContext()!!.getString(R.string.earn_points_come_later, minutesWait)
        )
    }

    private fun formatCountdown(millis: Long): String {
        // For example, 3725000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, shown as
        // "01:02:05".
        val totalSeconds = (millis / 1000).toInt()
        val hours = totalSeconds / 3600
        val minutes = (totalSeconds - hours * 3600) / 60
        val seconds = totalSeconds % 60
        return formatTwoDigits(hours) + ":" + formatTwoDigits(minutes) + ":" + formatTwoDigits(seconds)
    }

    private fun formatTwoDigits(value: Int): String {
        // Pads single digits: 7 becomes "07", while 12 stays "12".
        return if (value >= 10) value.toString() else "0" + value
    }

    // ── Reward Logic ──
    private fun grantRewards(amount: Int) {
        // The level is taken before the points are added, so a level-up can be detected after the
        // animation.
        val previousLevel = getLevelForPoints(currentPoints())

        EarnPointAnalytics.logEvent(getContext(), "f_" + from + "_getRewards")
        // addPoints returns the new stored total, which becomes the fragment's current points.
        setPoints(appPreferences().addPoints(amount))
        EventBus.getDefault().post(PointsReward(currentPoints(), PointsReward.RewardType.MISSION))

        // For a logged-in user, the encoded total from putPoints is also sent through userManager
        // right away.
        if (currentUser() != null) {
            userManager().updatePoints(currentUser()!!.putPoints(getContext(), currentPoints()))
        }

        logMessage("on rewarded")
        // Follow-up dialogs wait until the counter animation finishes, so they appear after the
        // number has landed.
        updatePointsDisplay(currentPoints(), true) {
            // For example, with a cap of 100, a total reaching 110 posts ToggleState and opens the
            // premium dialog.
            if (currentPoints() >= pointsCap) {
                EventBus.getDefault().post(ToggleState(true, false))
                showPremiumDialog()
            }

            val newLevel = getLevelForPoints(currentPoints())
            // Going from 15 to 25 crosses from level 0 to 1, so onLevelUp(1) runs. Going from 25
            // to 35 stays at level 1, so the one-step dialog shows 15 needed, unless another ad is
            // pending.
            if (newLevel > previousLevel) {
                onLevelUp(newLevel)
            } else if (!rewardPending) {
                val needed = getPointsTarget() - currentPoints()
                showEncouragement(getLevelForPoints(currentPoints()), false, needed, null)
            }
        }
    }

    private fun showPremiumDialog() {
        EarnPointAnalytics.logEvent(getContext(), "f_" + from + "_premium")
        val dialog = Dialog(getContext(), R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_become_premium2)
        dialog.show()
        // OK opens the app's share link, sets adsRemoved for onResume, and marks the secondary
        // premium flag in preferences.
        dialog.findViewById<View>(R.id.btn_ok).setOnClickListener { view: View ->
            EarnPointAnalytics.logEvent(getContext(), "f_" + from + "_rateUs")
            BrowserUtils.openLink(getContext()!!, AppLinkHelper.buildShareLink(getContext()!!, getContext()!!.getPackageName()))
            adsRemoved = true
            appPreferences().setPremiumSecondary(true)
            dialog.dismiss()
        }
        dialog.findViewById<View>(R.id.btn_dismiss).setOnClickListener { view: View -> dialog.dismiss() }
    }

    private fun logLuckyEvent(action: String) {
        Analytics.logEvent(getContext(), "LuckyDraw", action)
    }

    private fun syncPointsToCloud() {
        val user = currentUser()
        // Nothing is uploaded without a user, when the user id is null or empty, or when the
        // points have not changed since initEarnState.
        if (user == null || user.id == null || user.id.length <= 0 || savedPoints == currentPoints()) return

        // The encoded value from putPoints is written to the "points" field of the Users object
        // whose id is the current user's.
        val formattedPoints = currentUser()!!.putPoints(getContext(), currentPoints())
        logMessage("updating points: " + formattedPoints)

        val pointsUpdate = LCObject()
        pointsUpdate.setName("Users")
        pointsUpdate.setObjectId(currentUser()!!.id)
        pointsUpdate.put("points", formattedPoints)

        // The outcome is only logged; a failed save is not retried.
        pointsUpdate.save(object : ISucceedCallback {
            override fun onSucceed(result: String?) {
                logMessage("points updated")
            }

            override fun onFail(error: String?) {
                logMessage("failed: " + error)
            }
        })
    }

    // ── Points Display Animation ──
    private fun updatePointsDisplay(newPoints: Int, animated: Boolean, onComplete: () -> Unit) {
        // Without animation, the text and progress are set directly, the levels unlocked, and the
        // list scrolled to the highest unlocked row.
        if (!animated) {
            requireView().findViewById<TextView>(ViewIds.Id.agent_points_tv).setText(newPoints.toString())
            // Progress is measured against 150 points; 75 points gives 50.
            requireView().findViewById<ProgressLineView>(ViewIds.Id.agent_points_progressView)
                .setProgress((newPoints / 150.0f * 100).toInt())
            val level = getLevelForPoints(newPoints)
            unlockLevels(level)
            layoutManager.scrollToPositionWithOffset(level - 1, 0)
            return
        }

        val backgroundOverlay = requireView().findViewById<View>(ViewIds.Id.number_animation_background)
        // Sequence: the overlay fades in over 300 ms, the hint types out and the number counts up,
        // then the overlay fades out and the number flies into agent_points_tv.
        backgroundOverlay.setAlpha(0.0f)

        val hintText = requireView().findViewById<AutoTypeTextView>(ViewIds.Id.number_hint_tv)
        hintText.setText("")

        requireView().findViewById<View>(ViewIds.Id.number_hint_tv).clearAnimation()
        requireView().findViewById<View>(ViewIds.Id.number_animation_tv).clearAnimation()

        requireView().findViewById<View>(ViewIds.Id.number_animation_group).setVisibility(View.VISIBLE)
        requireView().findViewById<View>(ViewIds.Id.number_animation_background).animate()
            .alpha(1.0f)
            .setDuration(300L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    requireView().findViewById<AutoTypeTextView>(ViewIds.Id.number_hint_tv)
                        .start(getString(R.string.your_current_points))

                    val animatedNumber = requireView().findViewById<NumberAnimTextView>(ViewIds.Id.number_animation_tv)
                    animatedNumber.animateNumber(newPoints.toString(), object : NumberAnimTextView.AnimationEndListener {
                        override fun onEnd() {
                            requireView().findViewById<View>(ViewIds.Id.number_animation_background).animate()
                                .setDuration(600L)
                                .setListener(null)
                                .alpha(0.0f)
                                .start()

                            val fadeOut = AlphaAnimation(1.0f, 0.0f)
                            fadeOut.setDuration(500L)
                            fadeOut.setFillAfter(true)
                            hintText.startAnimation(fadeOut)

                            // The screen positions of both views give the translation distance for
                            // the flying number.
                            val fromLocation = IntArray(2)
                            requireView().findViewById<View>(ViewIds.Id.number_animation_tv).getLocationOnScreen(fromLocation)
                            val toLocation = IntArray(2)
                            requireView().findViewById<View>(ViewIds.Id.agent_points_tv).getLocationOnScreen(toLocation)

                            val moveAnimation = AnimationSet(true)
                            moveAnimation.setInterpolator(DecelerateInterpolator())
                            moveAnimation.setDuration(800L)

                            // The number shrinks to a quarter of its size as it travels.
                            val scale = ScaleAnimation(1.0f, 0.25f, 1.0f, 0.25f)
                            scale.setFillAfter(true)
                            moveAnimation.addAnimation(scale)

                            val fade = AlphaAnimation(0.0f, 1.0f)
                            fade.setFillAfter(true)
                            moveAnimation.addAnimation(fade)

                            val translate = TranslateAnimation(
                                0.0f, (toLocation[0] - fromLocation[0]).toFloat(),
                                0.0f, (toLocation[1] - fromLocation[1]).toFloat()
                            )
                            translate.setFillAfter(true)
                            moveAnimation.addAnimation(translate)

                            moveAnimation.setAnimationListener(object : Animation.AnimationListener {
                                override fun onAnimationStart(animation: Animation?) {}

                                // Once the number lands, the overlay group is hidden, the final
                                // text and progress are set, and levels are unlocked. onComplete
                                // runs only here, so grantRewards' follow-ups depend on the full
                                // animation finishing.
                                override fun onAnimationEnd(animation: Animation?) {
                                    requireView().findViewById<View>(ViewIds.Id.number_animation_group).setVisibility(View.GONE)
                                    requireView().findViewById<TextView>(ViewIds.Id.agent_points_tv)
                                        .setText(newPoints.toString())
                                    requireView().findViewById<ProgressLineView>(ViewIds.Id.agent_points_progressView)
                                        .setProgress((newPoints / 150.0f * 100).toInt())
                                    val level = getLevelForPoints(newPoints)
                                    unlockLevels(level)
                                    onComplete()
                                }

                                override fun onAnimationRepeat(animation: Animation?) {}
                            })

                            animatedNumber.startAnimation(moveAnimation)
                        }
                    })
                }
            }).start()
    }

    // ── Level Unlock Animation ──
    private fun onLevelUp(newLevel: Int) {
        logMessage("level up -> " + newLevel)

        // The row view is looked up before scrolling. If that row is not laid out, the method
        // returns after the scroll and skips the unlock animation.
        val itemView = layoutManager.findViewByPosition(newLevel - 1)
        layoutManager.scrollToPositionWithOffset(newLevel - 1, 0)

        if (itemView == null) return
        val lockOverlay = itemView.findViewById<View>(R.id.config_privilege_layer)
        val chainIcon = lockOverlay.findViewById<View>(R.id.lock_chain)
        // Nudges the chain icon up by 3 dp before it flips.
        chainIcon.setTranslationY(DisplayUtil.dip2px(getContext(), -3.0f).toFloat())

        // Flips the chain 180 degrees around a point left of its center over 700 ms, starting
        // after 200 ms.
        val rotationAnimation = Rotate3dAnimation(
            getContext(), 0.0f, 180.0f,
            chainIcon.getWidth() / 1.6f, chainIcon.getHeight() / 2.0f, 1.0f, true
        )
        rotationAnimation.setFillAfter(true)
        rotationAnimation.setStartOffset(200L)
        rotationAnimation.setDuration(700L)

        // The unlock message starts typing at 25 per character-step option, 500 ms into the
        // sequence.
        Handler().postDelayed({
            lockOverlay.findViewById<AutoTypeTextView>(R.id.lock_message_tv)
                .start(getContext()!!.getString(R.string.level_x_unlocked, newLevel), null, TypingOption(25), null)
        }, 500L)

        chainIcon.startAnimation(rotationAnimation)

        // After 1200 ms the lock overlay fades out. The title then turns from white to blue and
        // the apply button pops in with an overshoot.
        lockOverlay.animate()
            .alpha(0.0f)
            .setDuration(300L)
            .setStartDelay(1200L)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animator: Animator) {
                    // When isRewardBlocked() is true, the overlay is left in place and the title
                    // color and button are not changed.
                    if (isRewardBlocked()) return
                    lockOverlay.setVisibility(View.GONE)

                    val titleText = itemView.findViewById<View>(R.id.config_privilege_level) as TextView
                    val colorAnimation = ValueAnimator.ofObject(
                        ArgbEvaluator(),
                        Color.WHITE,
                        getContext()!!.getResources().getColor(R.color.blue)
                    )
                    colorAnimation.setDuration(300L)
                    colorAnimation.addUpdateListener { animator: ValueAnimator ->
                        titleText.setTextColor(animator.getAnimatedValue() as Int)
                    }
                    colorAnimation.start()

                    val applyButton = itemView.findViewById<View>(R.id.btn_apply)
                    applyButton.setAlpha(0.0f)
                    applyButton.setScaleX(0.0f)
                    applyButton.setScaleY(0.0f)
                    applyButton.setVisibility(View.VISIBLE)
                    applyButton.animate()
                        .alpha(1.0f)
                        .scaleX(1.0f)
                        .scaleY(1.0f)
                        .setInterpolator(OvershootInterpolator())
                        .setDuration(350L)
                        .start()
                }
            })
            .start()
    }

    private fun unlockLevels(level: Int) {
        // Adds positions 0 up to level-1; the set only grows during the visit.
        for (i in 0 until level) {
            unlockedLevels.add(i)
        }
    }

    // ── Back Press Handling ──
    override fun handleBack(): Boolean {
        // Checks run in order: login prompt, then lucky wheel, then analytics and event posting
        // before leaving.
        if (tryShowLoginPrompt()) return true

        val spinLimit = AppConfig().getInt(AppConfig.ConfigKeys.getNumberToLuckyDraw())
        // For example, at 80 points with the wheel unused, spinCount 1 and a limit of 2, the wheel
        // opens and the back press is consumed.
        if (currentPoints() < 150 && !luckyDone && spinCount <= spinLimit) {
            showLuckyWheelDialog()
            return true
        }

        // Every path from here returns false so the back press proceeds; the config flags only
        // decide whether OriginInfo is posted first.
        if (spinCount == 0) {
            if (AppConfig().getBoolean(AppConfig.ConfigKeys.getShouldDisplayAdNotEarningPts())) {
                P3Analytics.logEvent(getContext(), "EPEvent", "send")
                EventBus.getDefault().post(OriginInfo("ep0"))
            } else {
                return false
            }
        } else {
            if (AppConfig().getBoolean(AppConfig.ConfigKeys.getAlwaysDisplayAdOnEarningPts())) {
                P3Analytics.logEvent(getContext(), "EPEvent", "send2")
                EventBus.getDefault().post(OriginInfo("eptrue"))
            } else {
                return false
            }
        }
        return false
    }

    // ── User Change Callback ──
    override fun onUserChanged(user: UserInfo) {
        // After a login started from the prompt, the points-recorded dialog is shown and the
        // activity closes on dismiss. Otherwise the points are reloaded from the new user.
        if (pointsRecorded) {
            val dialog = MessageDialog(getContext())
                .setIcon(R.drawable.ic_done)
                .setTitleText(R.string.points_recorded)
                .setContentText(R.string.points_recorded_content)
                .setButton(R.string.ok) {}
            dialog.setOnDismissListener { dialog: DialogInterface ->
                getActivity()?.finish()
            }
            dialog.show()
        } else {
            setPoints(user.getPoints(getContext()))
        }
    }

    companion object {
        fun launch(context: Context, from: String) {
            val args = Bundle()
            args.putString("from", from)
            // The source tag travels in the arguments and is read back into from in onViewCreated.
            EarnPointActivity.launch(context, EarnPointsFragment::class.java, args, 1048592)
        }
    }
}
