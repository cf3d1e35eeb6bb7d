/*
 * Shows a small animated menu over the launcher whose rows open the theme store, a wallpaper
 * dialog, a shortcut picker, an optional config screen and a restart. The rows are added to
 * configAdapter shortly after onCreate. A touch listener then runs each row's runnable, or opens
 * the premium dialog instead when the row is marked done. The locked field is set once from the
 * premium preference and the launch flag, then changed by EventBus events. It decides whether the
 * wallpaper row at index 1 is marked, and every exit goes through closeWithAnimation or finish.
 */
package com.ss.berris.configs

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import app.common.AppConfig
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.SimpleClickListener
import com.ryg.dynamicload.DLPlugin
import com.ss.a2is.aron.R
import com.ss.arison.configs.ThemeBundleBuilder
import com.ss.arison.configs.Summary
import com.ss.berris.analytics.Analytics
import com.ss.berris.events.ToggleState
import com.ss.berris.profile.rewards.PointsReward
import com.ss.berris.store.StoreFragment
import com.ss.common.launcher.ActivityUtils
import billing.PremiumBillingManager
import billing.PremiumDialog
import indi.shinado.piping.config.RestartEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class HomeConfigActivity : BaseConfigActivity() {
    private val pageName = "HomeConfig2"

    /**
     * Read from AppConfig in onCreate; a value above 20 keeps the wallpaper row unmarked when the
     * rows are built.
     */
    var configType: Int = 0
        private set
    lateinit var billingManager: PremiumBillingManager
    /**
     * True when the user is premium or the launch flag lacks the colors bits; while true the
     * wallpaper row is never marked, so tapping it runs the wallpaper action.
     */
    var locked: Boolean = false
        private set
    /**
     * Matched in onActivityResult to pick out the shortcut-creation result; results with other
     * request codes only reach the superclass.
     */
    private val requestCode = 200
    /**
     * Binds each DelayedTask: isDone shows the lock badge, getId supplies the icon and getDuration
     * the label text; the first row is tinted blue and every other row white.
     */
    private val configAdapter: BaseQuickAdapter<DelayedTask, BaseViewHolder> = object : BaseQuickAdapter<DelayedTask, BaseViewHolder>(R.layout.layout_item_home_config) {
        override fun convert(helper: BaseViewHolder, item: DelayedTask) {

            helper.setVisible(R.id.home_config_locked, item.isDone)
            helper.setImageResource(R.id.home_config_icon, item.getId())
            helper.setText(R.id.home_config_label, item.getDuration())
            helper.itemView.tag = helper.adapterPosition

            val color: Int = if (helper.adapterPosition == 0) resources.getColor(R.color.blue) else Color.WHITE

            helper.setTextColor(R.id.home_config_label, color)
            helper.getView<ImageView>(R.id.home_config_icon).setColorFilter(color)

            helper.addOnClickListener(-1)
        }
    }

    fun getPageName(): String {
        return pageName
    }

    fun getConfigAdapter(): BaseQuickAdapter<DelayedTask, BaseViewHolder> {
        return configAdapter
    }

    private val animDuration: Long = 240

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_config)
        ActivityUtils.setupWindow(this)
        EventBus.getDefault().register(this)
        Analytics.logEvent(this, pageName, "display")

        // Must be set before populateItems runs, because the wallpaper row's marked state reads
        // it.
        configType = AppConfig.getConfigFlag()

        // Sets locked before setupRecycler and animateIn, so the delayed row build sees the
        // launch-time value.
        initBilling()

        findViewById<View>(R.id.btn_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                closeWithAnimation()
            }
        })

        setupRecycler()
        animateIn()
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeWithAnimation()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Kotlin's infix and binds tighter than ==, so this checks that every bit of flag is set in
     * value, e.g. value 6 (110) with flag 2 (010) gives 2 == 2, true, while flag 1 gives 0, false.
     */
    private fun hasFlag(value: Int, flag: Int): Boolean {
        return value and flag == flag
    }

    @Subscribe
    fun onPointsRefreshed(event: PointsReward) {
        // A points event of 20 or more sets locked, which unmarks the wallpaper row; smaller
        // amounts leave the state unchanged.
        if (event.amount >= 20) {
            setLocked(true)
        }
    }

    @Subscribe
    fun onPremiumChange(event: ToggleState) {
        // Follows the toggle directly, so a disabled toggle marks the wallpaper row again.
        setLocked(event.isEnabled)
    }

    @Subscribe
    fun onWallpaperSetEvent(event: Summary) {
        // Closes at once, without the exit animation, when a Summary event arrives.
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result for the shortcut request closes the menu, but only an OK result carrying data
        // is rebroadcast.
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The returned intent is reused as the broadcast: from Android O on it gets a
                // custom action string, on older versions the legacy launcher install-shortcut
                // action.
                data.action = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) "com.ss.aris.create_shortcut" else "com.android.launcher.action.INSTALL_SHORTCUT"
                sendBroadcast(data)
            }

            closeWithAnimation()
        }
    }

    private fun setLocked(locked: Boolean) {
        this.locked = locked

        // Skipped while the list has fewer than two rows, e.g. before the delayed populateItems
        // has run; index 1 is always the wallpaper row, because the theme row is added first.
        if (configAdapter.itemCount > 1) {
            // isDone is the inverse of locked here, so locked true removes the lock badge; unlike
            // populateItems, configType is not consulted.
            configAdapter.data[1].isDone = !locked
            configAdapter.notifyItemChanged(1)
        }
    }

    private fun setupRecycler() {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.adapter = configAdapter
        recyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.itemAnimator = SlideInAnimator()

        // A marked row opens the premium dialog through billingManager; any other row runs its own
        // runnable, which holds the real action.
        recyclerView.addOnItemTouchListener(object : SimpleClickListener() {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val task = adapter.getItem(position) as DelayedTask?

                if (task!!.isDone) {
                    Analytics.logEvent(this@HomeConfigActivity, pageName, "goPremium")
                    PremiumDialog(this@HomeConfigActivity, billingManager, "Wallpaper").show()
                } else {
                    task.getRunnable().run()
                }
            }

            override fun onItemLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {}

            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

            }

            override fun onItemChildLongClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {}
        })
    }

    @SuppressLint("WrongViewCast")
    private fun animateIn() {
        // Rows are posted with a 100 ms delay, so the fade and the close-button spin start before
        // the list fills.
        populateItems()

        val root = findViewById<View>(R.id.root)
        root.alpha = 0f
        root.animate().alpha(1f).setDuration(animDuration).start()

        val btnClose = findViewById<ImageView>(R.id.btn_close)
        btnClose.scaleX = 0f
        btnClose.scaleY = 0f
        btnClose.alpha = 0f
        // Starts two full turns away, so the overshoot animation spins the button back to rest as
        // it grows in.
        btnClose.rotation = 720f

        btnClose.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(animDuration).setInterpolator(OvershootInterpolator()).rotation(0f).start()
    }

    private fun initBilling() {
        val flag = intent.getIntExtra("flag", 0)
        locked = bPref.isPremiumUser() || !hasFlag(flag, ThemeBundleBuilder.getFlagColors())
        // billingManager is lateinit, so it has to exist before any row click can open
        // PremiumDialog.
        billingManager = PremiumBillingManager(this)
        billingManager.init(this)
    }

    private fun populateItems() {
        Handler().postDelayed(Runnable {
            // Any positive flag adds the config row between the shortcut and restart rows, which
            // moves restart from index 3 to 4.
            val showRestart = intent.getIntExtra("flag", 0)

            configAdapter.data.add(DelayedTask(R.drawable.ic_config_theme, R.string.config_themes, Runnable {
                Analytics.logEvent(this@HomeConfigActivity, pageName, "store")
                // Passes the launch extras and the wallpaper string on, then finishes this menu
                // without the close animation.
                StoreFragment.launchWithOptions(
                        this@HomeConfigActivity, intent.extras, intent.getStringExtra("wallpaper"))

                finish()
            }))

            configAdapter.data.add(DelayedTask(R.drawable.ic_config_wallpaper, R.string.config_wallpaper, Runnable {
                Analytics.logEvent(this@HomeConfigActivity, pageName, "wallpaper")
                showWallpaperDialog()
            }, !locked && configType <= 20))

            configAdapter.data.add(DelayedTask(R.drawable.ic_config_shortcut, R.string.config_shortcut, Runnable {
                Analytics.logEvent(this@HomeConfigActivity, pageName, "shortcut")
                pickShortcut()
            }))

            if (showRestart > 0)
                configAdapter.data.add(DelayedTask(R.drawable.ic_settings, R.string.config, Runnable {
                    Analytics.logEvent(this@HomeConfigActivity, pageName, "config")
                    openConfig()
                }))

            configAdapter.data.add(DelayedTask(R.drawable.ic_restart, R.string.restart, Runnable {
                Analytics.logEvent(this@HomeConfigActivity, pageName, "restart")
                restartApp()
            }))

            // Every added row is announced so the list matches the data.
            configAdapter.notifyItemRangeInserted(0, configAdapter.data.size)
        }, 100)
    }

    private fun restartApp() {
        overridePendingTransition(0, 0)
        // Posts the restart request on EventBus and leaves the restart itself to subscribers.
        EventBus.getDefault().post(RestartEvent())
        finish()
    }

    private fun openConfig() {
        val data = intent
        // Forwards the launch extras unchanged to the config screen.
        ConfigFragment.Launcher.openConfigScreen(this, data.extras)
        finish()
    }

    private fun createShortcut(info: ResolveInfo) {
        // Targets the chosen shortcut provider's activity explicitly and waits for its result
        // under requestCode.
        val cn = ComponentName(info.activityInfo.packageName, info.activityInfo.name)

        val shortcut = Intent(Intent.ACTION_CREATE_SHORTCUT)
        shortcut.component = cn
        startActivityForResult(shortcut, requestCode)
    }

    private fun pickShortcut() {
        val shortcutIntent = Intent(Intent.ACTION_CREATE_SHORTCUT)
        val shortcuts = packageManager.queryIntentActivities(shortcutIntent, 0)

        // With no providers found, no dialog appears and the menu stays open.
        if (shortcuts != null && shortcuts.isNotEmpty()) {
            AlertDialog.Builder(this)
                    .setTitle(R.string.title_select_shortcut)
                    .setAdapter(ShortcutAdapter(this, shortcuts), DialogInterface.OnClickListener { dialog, which ->
                        val target = shortcuts[which]

                        createShortcut(target)

                        dialog.dismiss()
                    })
                    .show()
        }
    }

    private fun closeWithAnimation() {
        // Clearing the adapter first removes the rows while the fade runs; finish follows after
        // the same 240 ms the animations take.
        configAdapter.clear()
        findViewById<View>(R.id.root).animate().alpha(0f).setDuration(animDuration).start()
        findViewById<ImageView>(R.id.btn_close).animate().scaleX(0f).scaleY(0f).alpha(0f).setDuration(animDuration).setInterpolator(DecelerateInterpolator()).rotation(720f).start()

        Handler().postDelayed({
            // Suppresses the window transition so only the view animations are seen.
            overridePendingTransition(0, 0)
            finish()
        }, animDuration)
    }

    /**
     * Backs the shortcut dialog; each row shows a provider's label and icon, loaded from
     * PackageManager.
     */
    private class ShortcutAdapter(private val context: Context, private val shortcuts: List<ResolveInfo>) : BaseAdapter() {

        override fun getCount(): Int {
            return shortcuts.size
        }

        fun getShortcut(i: Int): ResolveInfo {
            return shortcuts[i]
        }

        override fun getItem(i: Int): Any? {
            return getShortcut(i)
        }

        override fun getItemId(i: Int): Long {
            return i.toLong()
        }

        override fun getView(i: Int, v: View?, viewGroup: ViewGroup): View {
            var v = v
            // Reuses the recycled view when one is given and inflates a new one only for a fresh
            // row.
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.item_shortcut, viewGroup, false)
            }

            val pm = context.packageManager
            val shortcut = getShortcut(i)
            val label = shortcut.loadLabel(pm).toString()
            val icon = shortcut.loadIcon(pm)

            val imageView = v!!.findViewById<ImageView>(R.id.shortcut_icon)
            imageView.setImageDrawable(icon)

            val textView = v.findViewById<TextView>(R.id.shortcut_label)
            textView.text = label

            return v
        }
    }

    companion object Launcher {
        /**
         * Opens the menu with no activity animation and puts the theme bundle into the intent
         * extras that initBilling, populateItems, openConfig and the store row later read.
         */
        fun launch(context: Activity, theme: DLPlugin, pkg: String) {
            val intent = Intent(context, HomeConfigActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
            val tb = ThemeBundleBuilder()
            intent.putExtras(tb.createThemeBundle(context, theme, pkg))
            context.startActivity(intent)
        }
    }
}
