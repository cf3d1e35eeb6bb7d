/*
 * Hosts one Fragment chosen at runtime by class name and styles the toolbar around it. Callers
 * build an Intent with the companion's start or getIntent methods, which put the fragment's class
 * name and a bitwise theme value into extras. onCreate inflates the layout, creates and attaches
 * the fragment through setup, then finds the toolbar and applies the theme flags. Back presses,
 * options-menu clicks and activity results go to the hosted fragment in mFragment. The menu comes
 * from menuId, which the fragment can supply through IMenu or a subclass can change with
 * setMenuId.
 */
package com.ss.common.base

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ss.common.DefaultApplication
import com.ss.common.Logger
import com.ss.common.R

/**
 * 配置类Activity的基类, 主要用于设定 ToolBar 的样式和直接用于 Fragment 的启动
 */
open class BaseTerminalActivity : BaseActivity() {

    /**
     * Null until onCreate finds it, which happens after setup; setTitle and the theme helpers
     * dereference it with !!, so they need onCreate to have run.
     */
    protected var mToolbar: Toolbar? = null
    /**
     * Set by setup only after the transaction is committed; stays null if the class could not be
     * loaded or created.
     */
    protected var mFragment: Fragment? = null
    /**
     * 菜单的 resId
     */
    private var menuId: Int = 0

    /**
     * 设置标题, 可选择隐藏导航图标
     */
    fun setTitle(title: String, navigationVisible: Boolean) {
        setTitle(title)
        // Only hides the icon; passing true does not bring back an icon removed earlier.
        if (!navigationVisible) {
            mToolbar!!.navigationIcon = null
        }
    }

    override fun log(msg: String) {
        Logger.d("BaseTerminalActivity", msg)
    }

    /**
     * Each flag is tested on its own, so several can apply in one call, in this order: no toolbar,
     * immerse, fullscreen, overlay. For example, 0x1010 (THEME_IMMERSE or THEME_FULLSCREEN) runs
     * both applyImmerseTheme and applyFullscreen.
     */
    private fun applyTheme(theme: Int) {
        log("applyTheme: $theme")
        if (checkTheme(THEME_NO_TOOL_BAR, theme)) {
            applyNoToolBarTheme()
        }

        checkTheme(THEME_CLASSIC, theme)

        if (checkTheme(THEME_IMMERSE, theme)) {
            applyImmerseTheme()
        }

        if (checkTheme(THEME_FULLSCREEN, theme)) {
            applyFullscreen()
        }

        if (checkTheme(THEME_TOOL_BAR_OVERLAY, theme)) {
            setToolbarOverlay()
        }
    }

    private fun applyFullscreen() {
        AppThemeHelper.fullscreen(this)
    }

    private fun applyImmerseTheme() {
        log("applyNoToolBarTheme")
        AppThemeHelper.immerseDark(this)
        // Immersive mode also dims the toolbar, so combining it with THEME_TOOL_BAR_OVERLAY
        // applies the overlay twice.
        setToolbarOverlay()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val theme = intent.getIntExtra(ARG_THEME, 0)
        // The layout must be set before setup so the terminal_placeholder container exists for the
        // fragment transaction.
        setContentView(R.layout.activity_terminal)
        val i = intent

        setup(i)

        mToolbar = findViewById(R.id.toolbar)
        setSupportActionBar(mToolbar)
        // Applied only after the toolbar is found, because the no-toolbar and overlay helpers
        // dereference mToolbar.
        applyTheme(theme)
    }

    override fun onBackPressed() {
        // The fragment gets the first chance; a true result from its onBackPressed consumes the
        // event and the activity stays open.
        if (mFragment is BaseFragment) {
            val f = mFragment as BaseFragment
            if (f.onBackPressed())
                return
        }
        super.onBackPressed()
    }

    protected fun setup(intent: Intent) {
        val fragment = getFragmentName(intent)
        try {
            // Reflection needs a public no-argument constructor on the named class.
            val f = Class.forName(fragment).newInstance() as Fragment
            // The whole extras bundle, including the fragment and theme keys, becomes the
            // fragment's arguments.
            f.arguments = intent.extras
            startWithCompat(f)
            mFragment = f

            // Read here, before the options menu is first prepared, so onPrepareOptionsMenu
            // inflates it.
            if (f is IMenu) {
                menuId = f.menu
            }

        } catch (e: ClassNotFoundException) {
            // Load failures are only printed; the activity carries on with an empty placeholder
            // and mFragment null.
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }

    /**
     * 在启动后获取带有 Fragment 类名的字符串
     *
     * @return Fragment 的类名, 通过 [Class.getName] 方法获得
     */
    protected open fun getFragmentName(intent: Intent?): String {
        // Yields an empty string when the intent or the "fragment" extra is missing; it is open so
        // subclasses can choose the fragment another way.
        var f = ""
        if (intent != null) {
            val fragment = intent.getStringExtra(ARG_FRAGMENT)
            if (fragment != null)
                f = fragment
        }
        return f
    }

    /**
     * @param fragment 要显示的 Fragment
     */
    fun startWithCompat(fragment: Fragment) {
        // replace drops any fragment already in the placeholder, and nothing is added to the back
        // stack, so Back does not return to an earlier fragment.
        supportFragmentManager.beginTransaction().replace(R.id.terminal_placeholder, fragment).commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home button closes the activity outright.
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        // Otherwise the hosted fragment handles the item before the activity default does.
        if (mFragment!!.onOptionsItemSelected(item)) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // Cleared on every call so items from an old menuId never linger; a menuId of 0 means no
        // menu of its own.
        menu.clear()
        if (menuId == 0) {
            return super.onPrepareOptionsMenu(menu)
        }
        val inflater = menuInflater
        inflater.inflate(menuId, menu)
        return true
    }

    /**
     * 在需要设定菜单时使用, 设定后会刷新菜单
     *
     * @param menu 菜单的 resId
     */
    protected fun setMenuId(menu: Int) {
        menuId = menu
        // Invalidating makes onPrepareOptionsMenu run again with the new id.
        supportInvalidateOptionsMenu()
    }

    /**
     * 隐藏 ToolBar
     */
    protected fun applyNoToolBarTheme() {
        log("applyNoToolBarTheme")
        mToolbar!!.visibility = View.GONE
    }

    /**
     * 蒙层颜色
     */
    protected fun setToolbarOverlay() {
        mToolbar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.dim_transparent))
        val v = findViewById<View>(R.id.terminal_placeholder)
        v?.setPadding(0, 0, 0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to the hosted fragment only after the default dispatch in super.
        if (mFragment != null) {
            mFragment!!.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun checkTheme(target: Int, theme: Int): Boolean {
        // A zero target never matches; otherwise every bit of target must be set. With theme
        // 0x1010, target 0x10 gives 0x10 == 0x10, which is true, while target 0x01 gives 0, which
        // is false.
        return target != 0 && (theme and target) == target
    }

    companion object {

        const val ARG_FRAGMENT = "fragment"
        const val ARG_THEME = "theme"

        private const val STATUS_BAR_THEME = 0
        private const val STATUS_BAR_BLACK = 1
        private const val STATUS_BAR_CLASSIC = 2

        /**
         * Each flag is a separate bit, so callers combine them with or and checkTheme tests each
         * one.
         */
        const val THEME_TOOL_BAR_OVERLAY = 0x01
        const val THEME_IMMERSE = 0x10
        const val THEME_CLASSIC = 0x100
        const val THEME_FULLSCREEN = 0x1000
        const val THEME_COORDINATE = 0x10000
        const val THEME_NO_TOOL_BAR = 0x100000

        fun getIntent(target: Class<out Fragment>, args: Bundle?, theme: Int): Intent {
            val intent = Intent()
            // Targets a fixed activity class by name inside the application's package, not this
            // class.
            intent.component = ComponentName(DefaultApplication.getInstance(), "com.ss.berris.terminal.TerminalActivity")
            intent.putExtra(ARG_FRAGMENT, target.name)
            intent.putExtra(ARG_THEME, theme)
            // putExtras runs after the two keys, so a "fragment" or "theme" key in args overwrites
            // them.
            if (args != null)
                intent.putExtras(args)

            return intent
        }

        fun start(context: Context, target: Class<out Fragment>, args: Bundle?, theme: Int) {
            context.startActivity(getIntent(target, args, theme))
        }

        fun start(context: Context, targetActivity: Class<out BaseTerminalActivity>, target: Class<out Fragment>, args: Bundle?, theme: Int = 0) {
            val intent = Intent(context, targetActivity)
            intent.putExtra(ARG_FRAGMENT, target.name)
            intent.putExtra(ARG_THEME, theme)
            if (args != null)
                intent.putExtras(args)

            context.startActivity(intent)
        }

        /**
         * This overload opens BaseTerminalActivity itself with theme 0.
         */
        fun start(context: Context, target: Class<out Fragment>, args: Bundle?) {
            start(context, BaseTerminalActivity::class.java, target, args)
        }

        fun start(context: Context, c: Class<out BaseTerminalActivity>, target: Class<out Fragment>, bundle: Bundle?) {
            start(context, c, target, bundle, 0)
        }
    }
}
