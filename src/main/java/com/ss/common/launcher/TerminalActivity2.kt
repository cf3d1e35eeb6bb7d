/*
 * Hosts a single fragment whose class name arrives in the launching intent, then styles the
 * toolbar and window from an integer flag set in the same intent. Results, back presses and menu
 * items are forwarded to the hosted fragment, whose menu resource also drives
 * onPrepareOptionsMenu. The companion builds the launching intents carrying the fragment name, the
 * theme flags and extra arguments.
 */
package com.ss.common.launcher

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
import com.ss.common.AppContext
import com.ss.common.R

open class TerminalActivity2 : PermissionActivity() {

    private var toolbar: Toolbar? = null
    private var fragment: Fragment? = null
    private var themeResId: Int = 0

    /**
     * Each flag is tested on its own, so several combine. For flags 4113 (4096 + 16 + 1) the
     * window goes fullscreen and the status bar dims, and the dimmed toolbar is applied once from
     * dimmed mode and again from flag 1.
     */
    private fun handleOptions(flags: Int) {
        if (hasFlag(1048576, flags)) {
            hideToolbar()
        }

        // flag 256 is checked but has no effect
        hasFlag(256, flags)

        if (hasFlag(16, flags)) {
            enterDimmedMode()
        }

        if (hasFlag(4096, flags)) {
            enterFullscreen()
        }

        if (hasFlag(1, flags)) {
            applyDimmedToolbar()
        }
    }

    /**
     * True only when every bit of flag is set in value; a zero flag always returns false.
     */
    private fun hasFlag(flag: Int, value: Int): Boolean {
        return flag != 0 && value and flag == flag
    }

    private fun enterFullscreen() {
        ActivityUtils.enterFullscreen(this)
    }

    private fun enterDimmedMode() {
        ActivityUtils.dimStatusBar(this)
        applyDimmedToolbar()
    }

    /**
     * Returns the class name stored under the fragment extra by createIntent or startFragmentIn;
     * subclasses may take it from elsewhere.
     */
    protected open fun getFragmentName(intent: Intent?): String {
        return if (intent == null) "" else intent.getStringExtra("fragment")!!
    }

    protected fun hideToolbar() {
        toolbar!!.visibility = View.GONE
    }

    fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.terminal_placeholder, fragment)
                .commit()
    }

    protected fun applyDimmedToolbar() {
        toolbar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.dim_transparent))
        val placeholder = findViewById<View>(R.id.terminal_placeholder)
        placeholder?.setPadding(0, 0, 0, 0)
    }


    /**
     * The fragment gets the whole intent extras, including the fragment and theme entries, as its
     * arguments. A class that cannot be found or instantiated is only logged and leaves no
     * fragment shown.
     */
    protected fun loadFragment(intent: Intent) {
        val name = getFragmentName(intent)
        try {
            val clazz = Class.forName(name)
            val inst = clazz.newInstance() as Fragment
            inst.arguments = intent.extras
            showFragment(inst)

            fragment = inst

            // A ToolbarProvider supplies the menu resource later inflated by onPrepareOptionsMenu.
            if (inst is ToolbarProvider) {
                this.themeResId = inst.getThemeResId()
            }

        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: InstantiationException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // A BaseFragment that reports needsRefresh consumes the back press and keeps the activity
        // open.
        if (fragment is BaseFragment && (fragment as BaseFragment).needsRefresh()) return

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val tranFlag = intent.getIntExtra("theme", 0)
        setContentView(R.layout.activity_terminal)

        loadFragment(intent)

        toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        // handleOptions must run after the toolbar is assigned, because hiding and dimming
        // dereference it.
        handleOptions(tranFlag)
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }

        if (fragment!!.onOptionsItemSelected(item)) return true

        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The menu is rebuilt from scratch each time; without a provider's resource the default
        // handling runs on an empty menu.
        menu.clear()

        if (themeResId == 0) {
            return super.onPrepareOptionsMenu(menu)
        }

        menuInflater.inflate(themeResId, menu)
        return true
    }

    companion object {

        /**
         * Targets the terminal activity by its class name string. Bundle entries are added after
         * the fragment and theme extras and can override them.
         */
        fun createIntent(target: Class<out Fragment>, bundle: Bundle?, theme: Int): Intent {
            val intent = Intent()
            intent.component = ComponentName(AppContext.getInstance(), "com.ss.berris.terminal.TerminalActivity")
            intent.putExtra("fragment", target.name)
            intent.putExtra("theme", theme)
            if (bundle != null) intent.putExtras(bundle)
            return intent
        }

        fun startFragment(context: Context, target: Class<out Fragment>, bundle: Bundle?, theme: Int) {
            context.startActivity(createIntent(target, bundle, theme))
        }

        /**
         * Puts the same extras as createIntent but launches a chosen TerminalActivity2 subclass.
         */
        fun startFragmentIn(context: Context, activityClass: Class<out TerminalActivity2>, target: Class<out Fragment>, bundle: Bundle?, theme: Int) {
            val intent = Intent(context, activityClass)
            intent.putExtra("fragment", target.name)
            intent.putExtra("theme", theme)
            if (bundle != null) intent.putExtras(bundle)
            context.startActivity(intent)
        }

    }

}
