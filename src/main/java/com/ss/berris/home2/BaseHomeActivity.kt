/*
 * Hosts a theme that ships as a separate installed APK inside this home activity. onCreate builds
 * the helpers and reads the chosen plugin package and class from LauncherPrefs. DLPluginManager
 * then loads that APK, a boot text may be typed out, and loadTheme creates a DLProxyImpl to run
 * it. plugin is set only through attach. Once proxy is set, assets, class loader, resources and
 * theme come from it, and lifecycle, key, menu, permission and result callbacks go to plugin
 * first. A Counter event makes other home instances finish, and a package receiver restarts the
 * home when the theme package is installed again.
 */
package com.ss.berris.home2

import android.app.Activity
import android.app.Dialog
import android.app.admin.DevicePolicyManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.AssetManager
import android.content.res.Resources
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.ContextThemeWrapper
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.ryg.dynamicload.DLPlugin
import com.ryg.dynamicload.internal.DLPluginManager
import com.ryg.dynamicload.internal.DLProxyImpl
import com.ss.berris.DialogProvider
import com.ss.berris.analytics.Analytics
import com.ss.berris.configs.BaseConfigActivity
import com.ss.berris.impl.AppUtils
import com.ss.berris.impl.BerrisPreferences
import com.ss.berris.home.HomeLauncherChecker
import com.ss.berris.store.StoreFragment
import com.ss.berris.store.StorePrefs
import com.ss.berris.themes.PackageUtils
import com.ss.berris.themes.Theme
import com.ss.common.Logger
import com.ss.common.launcher.ActivityUtils
import config.InternalConfigValues
import app.links.AppLinkHelper
import billing.PremiumBillingManager
import guard.ContextGuard
import indi.shinado.piping.bridge.IAnalysisBridge
import indi.shinado.piping.bridge.IScriptExecutor
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.saas.SaasFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import java.util.Date

/**
 * Acts as the DLProxy that the plugin attaches to, and as the dialog and analytics bridge handed
 * to it.
 */
abstract class BaseHomeActivity : BaseConfigActivity(), DLProxyImpl.DLProxy, DialogProvider, IAnalysisBridge {

    val tag = "BaseHome"

    /**
     * Assigned in initLauncher; its launcherIntent supplies the plugin package and class.
     */
    lateinit var preference: LauncherPrefs

    /**
     * Read in onKeyDown to decide whether back falls through to onBackFallback.
     */
    lateinit var launchHelper: HomeLauncherChecker
    /**
     * Created in onCreate; getConfigurations throws if called before that, as with any unset
     * lateinit.
     */
    private lateinit var configurations: InternalConfigs
    /**
     * Created in onCreate before AppLinkHelper, which receives it; its connection is ended in
     * onDestroy.
     */
    lateinit var billingManager: PremiumBillingManager

    lateinit var dimensionHelper: AppLinkHelper

    /**
     * An empty value means no theme was chosen; the package receiver also compares installed
     * packages against it.
     */
    var pluginPackage: String? = null
        private set
    /**
     * Stays null until attach runs, so every forward below uses a safe call and does nothing
     * before then.
     */
    var plugin: DLPlugin? = null
        private set

    /** The launcher activity the home carries (the plugin). */
    val mRemoteActivity: DLPlugin?
        get() = plugin

    /**
     * While null, getAssets, getClassLoader, getResources and getTheme fall back to the host's
     * own.
     */
    private var proxy: DLProxyImpl? = null

    private var soundPool: SoundPool? = null
    /**
     * Written by the load-complete listener in createSoundPool and read by playLoadedSound.
     */
    private var soundId: Int = 0

    /**
     * A result with this request code and RESULT_OK makes onActivityResult lock the screen at
     * once.
     */
    private val adminRequestCode = 1023

    private fun initLauncher(savedInstanceState: Bundle?) {
        val context = this
        preference = LauncherPrefs(context)
        val intent = preference.launcherIntent
        pluginPackage = intent.pluginPackage
        // With no theme chosen, a dialog is shown whose dismissal opens the store and finishes
        // this activity; nothing below runs.
        if (pluginPackage!!.isEmpty()) {
            AlertDialog.Builder(ContextThemeWrapper(context, com.ss.a2is.aron.R.style.Theme_AppCompat_Dialog))
                    .setTitle(com.ss.a2is.aron.R.string.str_oops)
                    .setMessage(com.ss.a2is.aron.R.string.theme_not_selected)
                    .setPositiveButton(com.ss.a2is.aron.R.string.ok, null)
                    .show()
                    .setOnDismissListener { StoreFragment.launchStore(this@BaseHomeActivity, null); finish() }
            return
        }
        // The sound pool must exist before startTheme, because the boot text plays it for every
        // line.
        this.soundPool = createSoundPool()
        soundPool!!.load(context, com.ss.a2is.aron.R.raw.stdout, 1)

        val t = Theme()
        t.packageName = intent.pluginPackage
        t.className = intent.pluginClass

        startTheme(savedInstanceState, t)
    }

    /**
     * Decides whether to type the boot text, stores the package, class and animate flag in the
     * activity intent, loads the APK, then calls loadTheme.
     */
    private fun startTheme(savedInstanceState: Bundle?, theme: Theme) {
        val m = theme.className

        val isReady = PluginRepository.isReady()
        // PluginRepository is ready once a theme has loaded in this process; posting this
        // instance's hash then makes every other home instance finish.
        if (isReady) {
            EventBus.getDefault().post(Counter(hashCode()))
        }

        val hasAction = hasIntentAction()
        val hasScript = intent.hasExtra("extra.script")
        val script = intent.getStringExtra("extra.script")
        // The text is typed only on a first load started with no action and no script; a launch
        // carrying an action, such as a home-button start, skips it.
        val shouldAnimate = !isReady && !hasAction && !hasScript

        Logger.d(tag, "script: $script")
        Logger.d(tag, "should animate: $isReady, $hasAction, $hasScript -> $shouldAnimate")

        Logger.d(tag, intent.extras?.toString())

        // loadTheme later hands this same intent to DLProxyImpl.onCreate, so these extras must be
        // in place before it runs.
        intent.putExtra("extra.package", pluginPackage)
        intent.putExtra("extra.class", m)
        intent.putExtra("extra.should.animate", shouldAnimate)
        intent.putExtras(intent.extras ?: Bundle())
        val mDLPluginManager = DLPluginManager.getInstance(this)
        // The APK has to be loaded before loadTheme builds the proxy.
        mDLPluginManager.loadApk(PackageUtils.getApkPath(pluginPackage!!, this))
        Logger.d(tag, "initialize")

        if (shouldAnimate) {
            animateTutorial {
                loadTheme()
            }
        } else {
            loadTheme()
        }

    }

    private fun reportTutorial(name: String, value: String) {
        report("Tutorials_${name}_$value")
    }

    // Prints the config text line by line with a click sound, pausing longer on a few lines, then runs onDone
    private fun animateTutorial(onDone: () -> Unit) {
        // The first line prints at once; each later line is reposted 40 ms after the previous one,
        // or 240 ms once the count of printed lines reaches 10, 30 or 57. For a 60-line text,
        // onDone runs after about 57 × 40 + 3 × 240 = 3000 ms.
        if (InternalConfigValues().getBoolean(InternalConfigValues.freeUseMethod)) {
            val config = if (AppUtils.isBuildEnabled()) ConfigTexts.getSampleConfig() else ConfigTexts.getNginxConfig()
            val lines = config.split("\n")
            val historyLineCount = arrayOf(10, 30, 57)
            val builder = StringBuilder()
            val handler = Handler()

            object : Runnable {
                var currentIndex = 0
                override fun run() {
                    if (currentIndex < lines.size) {
                        builder.append(lines[currentIndex++]).append("\n")
                        // initTextView comes from layout_home, which onCreate sets before
                        // initLauncher runs.
                        this@BaseHomeActivity.findViewById<TextView>(com.ss.a2is.aron.R.id.initTextView).text = builder.toString()
                        playLoadedSound()
                        handler.postDelayed(this, if (currentIndex in historyLineCount) 240L else 40L)
                    } else {
                        onDone.invoke()
                    }
                }

            }.run()
        } else {
            onDone.invoke()
        }
    }

    /**
     * Logs the messaging token and subscribes to "notify" on every build, plus "test2" when
     * AppUtils.isBuildEnabled() or AppUtils.isDogerVersion() is true; outcomes are only logged.
     */
    private fun subscribeTopics() {
        val instanceId = FirebaseInstanceId.getInstance()
        reportStatus("token: ${instanceId.token}")
        if (AppUtils.isBuildEnabled() || AppUtils.isDogerVersion()) {
            FirebaseMessaging.getInstance().subscribeToTopic("test2").addOnCompleteListener { task -> reportStatus("subscribe: ${task.isSuccessful}") }
        }

        FirebaseMessaging.getInstance().subscribeToTopic("notify").addOnCompleteListener { task -> reportStatus("subscribe: ${task.isSuccessful}") }
    }

    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // The data string has the form "package:<name>", so stripping the prefix leaves the
            // package name.
            val packageName = intent.dataString.replace("package:", "")
            Logger.d(tag, "$packageName installed")

            // Removals are also delivered but ignored; only a new install of the current theme
            // package starts a fresh copy of this activity and finishes this one.
            if (Intent.ACTION_PACKAGE_ADDED == intent.action) {
                if (packageName == pluginPackage) {
                    Logger.d(tag, "theme $packageName updated")
                    startActivity(this@BaseHomeActivity.intent)
                    finish()
                }
            }
        }
    }

    /**
     * True when the activity was started with an action; the intent built by restart has none.
     */
    private fun hasIntentAction(): Boolean {
        return this.intent?.action != null
    }

    private fun registerPackageReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_PACKAGE_ADDED)
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        filter.addDataScheme("package")
        registerReceiver(packageReceiver, filter)
    }

    /**
     * Builds a pool of up to 10 streams, with AudioAttributes on API 21 and later and the
     * stream-type constructor below that. Its listener stores each loaded sample id in soundId.
     */
    private fun createSoundPool(): SoundPool {
        val soundPool: SoundPool = if (Build.VERSION.SDK_INT >= 21) {
            val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build()
            SoundPool.Builder()
                    .setMaxStreams(10)
                    .setAudioAttributes(audioAttributes)
                    .build()

        } else {
            SoundPool(10, AudioManager.STREAM_MUSIC, 1)
        }
        soundPool.setOnLoadCompleteListener { _, sampleId, _ ->
            soundId = sampleId
            Logger.d("SkullWidget", "sound load complete: $sampleId")
        }
        return soundPool
    }

    private fun playLoadedSound() {
        val rate = 1f
        // Plays at full left and right volume, priority 1, no loop and normal rate.
        soundPool!!.play(soundId, 1f, 1f, 1, 0, rate)
    }

    private fun showLoadFailedDialog() {
        // Clearing proxy first makes getResources and getTheme return the host's own, so the
        // host's style and string ids below resolve.
        proxy = null
        val builder = ContextThemeWrapper(this, com.ss.a2is.aron.R.style.Theme_AppCompat_Dialog)
        val t = AlertDialog.Builder(builder)
                .setTitle(com.ss.a2is.aron.R.string.str_oops)
                .setMessage(com.ss.a2is.aron.R.string.msg_load_theme_failed)
                .setPositiveButton(com.ss.a2is.aron.R.string.ok, null)
                .show()
        // Dismissing the dialog sends the user to the store and closes the home.
        t.setOnDismissListener { StoreFragment.launchStore(this@BaseHomeActivity, null);finish() }
    }

    override fun report(text: String?) {
        Analytics.logEvent(this, text)
    }

    /**
     * Always returns the host's resources, skipping the override that returns the plugin's while
     * proxy is set.
     */
    val superResources: Resources
        get() = super.getResources()

    override fun createDialog(): Dialog {
        return Dialog(this, com.ss.a2is.aron.R.style.MGDialog)
    }

    override fun createDialogWithButtons(title: Int,
                                         msg: Int,
                                         button1Text: Int,
                                         listener1: DialogInterface.OnClickListener,
                                         button2Text: Int,
                                         listener2: DialogInterface.OnClickListener): DialogInterface {
        // Built on HomeContextWrapper with the Dialog style and shown at once; the shown dialog is
        // returned.
        return AlertDialog.Builder(HomeContextWrapper(this, com.ss.a2is.aron.R.style.Dialog))
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(button1Text, listener1)
                .setNegativeButton(button2Text, listener2)
                .show()
    }

    override fun createViewDialog(view: View?): DialogInterface {
        return AlertDialog.Builder(HomeContextWrapper(this, com.ss.a2is.aron.R.style.Dialog))
                .setView(view)
                .setPositiveButton(superResources.getString(com.ss.a2is.aron.R.string.dismiss), null)
                .show()
    }

    override fun createViewDialogWithButton(view: View?, button: String, listener: DialogInterface.OnClickListener): DialogInterface {
        return AlertDialog.Builder(HomeContextWrapper(this, com.ss.a2is.aron.R.style.Dialog))
                .setView(view)
                .setPositiveButton(button, listener)
                .show()
    }

    /**
     * Finishes this instance, then starts a new one with the current intent carrying flag 0,
     * extraValues and action.
     */
    fun handleRestart(action: Int = 0, s: String? = null) {
        Logger.d(tag, "restart")
        finish()
        intent.putExtra("flag", 0)
        intent.putExtra("extraValues", s)
        intent.putExtra("action", action)
        startActivity(intent)
    }

    /**
     * The only place plugin is assigned.
     */
    override fun attach(remoteActivity: DLPlugin, pluginManager: DLPluginManager) {
        plugin = remoteActivity

    }

    fun getConfigurations(): InternalConfigs = configurations

    fun getLauncherSupport(): BerrisPreferences = bPref

    fun setLauncherSupport(prefs: BerrisPreferences) {
        bPref = prefs
    }

    fun getPurchaseManager(): PremiumBillingManager = billingManager

    fun setPurchaseManager(manager: PremiumBillingManager) {
        billingManager = manager
    }

    fun getRemotePackageName(): String? = pluginPackage

    fun getLogTag(): String = tag

    fun log(msg: String) {
        Logger.d(getLogTag(), msg)
    }

    private fun reportStatus(msg: String) {
        log(msg)
    }

    /** The launcher has been created inside the home (its onCreate has run). */
    open fun onTargetCreated() {}

    /** The launcher is up; the home's parts that work on it can start. */
    open fun onRemoteActivityReady() {}

    /**
     * Shows the view alone in a translucent dialog with no buttons.
     */
    override fun buildViewDialog(view: View): DialogInterface {
        val dialog = Dialog(this, com.ss.a2is.aron.R.style.Dialog_Translucent)
        dialog.setContentView(view)
        dialog.show()
        return dialog
    }

    /**
     * These four getters switch to the plugin's assets, class loader, resources and theme while
     * proxy is set, and fall back to super otherwise.
     */
    override fun getAssets(): AssetManager {
        return proxy?.assets ?: super.getAssets()
    }

    override fun getClassLoader(): ClassLoader {
        return proxy?.classLoader ?: super.getClassLoader()
    }

    override fun getResources(): Resources {
        return proxy?.resources ?: super.getResources()
    }

    override fun getTargetPackageName(): String? {
        return pluginPackage
    }

    override fun getTheme(): Resources.Theme? {
        return proxy?.theme ?: super.getTheme()
    }

    /**
     * plugin and dimensionHelper see the result before super does.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        plugin?.onActivityResult(requestCode, resultCode, data)
        dimensionHelper.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == adminRequestCode && resultCode == Activity.RESULT_OK) {
            val deviceManger = getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager
            deviceManger.lockNow()
        }
    }

    override fun onBackPressed() {
        plugin?.onBackPressed()
        super.onBackPressed()
    }

    /**
     * Order matters: the layout must be set before initLauncher types into initTextView, and
     * billingManager must exist before AppLinkHelper receives it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityUtils.setupWindow(this)
        overridePendingTransition(0, 0)

        val context = this
        setContentView(com.ss.a2is.aron.R.layout.layout_home)

        UpdateMigration(context).prepare()
        launchHelper = HomeLauncherChecker(context)
        billingManager = PremiumBillingManager(context)
        configurations = InternalConfigs(context)
        dimensionHelper = AppLinkHelper(this, billingManager)
        ContextGuard.INSTANCE.checkContext(context)
        dimensionHelper.reset()

        subscribeTopics()

        // The landscape bool resource only picks the orientation label sent with the launch event.
        val orientation = if (resources.getBoolean(com.ss.a2is.aron.R.bool.landscape)) "landscape" else "vertical"
        Logger.d(tag, "onCreate. action == ${this.intent?.action}; orientation == $orientation; savedInstanceState == null? ${savedInstanceState == null}")
        // A start with an action is counted as a launch from home and as a tutorial step.
        if (hasIntentAction()) {
            Analytics.logParameterizedEvent(context, "launch_from", "home", orientation)
            reportTutorial("setDefaultLauncher", "start_home")
        } else {
            Analytics.logParameterizedEvent(context, "launch_from", "null", orientation)
        }

        initLauncher(savedInstanceState)
        // Registering after initLauncher still happens on the no-theme early return, so
        // onDestroy's unregisterReceiver always has something to remove.
        registerPackageReceiver()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        plugin?.onCreateOptionsMenu(menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The plugin is destroyed before the host, then billing and the receiver are released.
     */
    override fun onDestroy() {
        plugin?.onDestroy()
        super.onDestroy()
        billingManager.endConnection()
        unregisterReceiver(packageReceiver)
    }

    @Subscribe
    fun onDestroyHomeEvent(counter: Counter) {
        // count holds the hashCode of the instance that posted it. For example, if instance 123
        // posted, instance 456 finishes and instance 123 keeps running.
        Logger.d("Home", "DestroyHomeEvent: [${hashCode()}], [${counter.count}]")
        if (hashCode() != counter.count)
            finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Home is always consumed. Back is always consumed too: plugin gets it first, and if it
        // does not return true and this app is not the default home, onBackFallback runs. Other
        // keys go to plugin, then super.
        return when (keyCode) {
            KeyEvent.KEYCODE_HOME -> true
            KeyEvent.KEYCODE_BACK -> {
                if (plugin?.onKeyDown(keyCode, event) != true) {
                    if (!launchHelper.isDefaultHome) {
                        onBackFallback()
                    }
                }
                true
            }
            else -> {
                plugin?.onKeyDown(keyCode, event) == true || super.onKeyDown(keyCode, event)
            }
        }
    }

    /**
     * Hook for subclasses; does nothing here.
     */
    open fun onBackFallback() {}

    override fun onNewIntent(intent: Intent) {
        plugin?.onNewIntent(intent)
        super.onNewIntent(intent)
        Logger.d(tag, "onNewIntent: ${intent.extras?.toString()}")

        // A "restart" extra, as sent by restart, rebuilds the activity through handleRestart.
        if (intent.hasExtra("restart")) {
            handleRestart()
        }

        if(intent.hasExtra("extra.script")){
            val script = intent.getStringExtra("extra.script")
            val scriptPlugin = plugin
            // The script runs only when the attached plugin implements IScriptExecutor; otherwise
            // it is dropped.
            if(scriptPlugin is IScriptExecutor){
                scriptPlugin.execute(script)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        plugin?.onOptionsItemSelected(item)
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        Analytics.pause(this)
        plugin?.onPause()
        super.onPause()
    }

    /**
     * Unlike the other forwards, the plugin receives this after super.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        plugin?.onRequestPermissionsResult(requestCode, permissions, grantResults)

    }

    override fun onRestart() {
        plugin?.onRestart()
        super.onRestart()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        plugin?.onRestoreInstanceState(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        Analytics.resume(this)
        plugin?.onResume()
        super.onResume()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        plugin?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        plugin?.onStart()
        super.onStart()
    }

    override fun onStop() {
        plugin?.onStop()
        super.onStop()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // super still sees the event, but the returned result is the plugin's, or false with no
        // plugin.
        super.onTouchEvent(event)
        return plugin?.onTouchEvent(event) ?: false
    }

    override fun onWindowAttributesChanged(params: WindowManager.LayoutParams) {
        plugin?.onWindowAttributesChanged(params)
        super.onWindowAttributesChanged(params)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        plugin?.onWindowFocusChanged(hasFocus)
        super.onWindowFocusChanged(hasFocus)
    }

    /**
     * A false return from DLProxyImpl.onCreate shows the failure dialog. On success,
     * PluginRepository is marked ready, so later starts skip the boot text and post a Counter, and
     * the subclass hooks run before the theme fetch.
     */
    open fun loadTheme() {
        Logger.d(tag, "create theme")
        proxy = DLProxyImpl(this)
        if(!proxy!!.onCreate(intent)){
            showLoadFailedDialog()
        }else{
            PluginRepository.markReady()
            // A launcher made after the boot text comes in after the home has started: bring it up to the home's state.
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) plugin?.onStart()
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) plugin?.onResume()
            onTargetCreated()
            onRemoteActivityReady()
            fetchThemes()
        }
    }

    private fun fetchThemes(){
        fetchUpdatedThemes()
    }

    /**
     * Runs only when StorePrefs.shouldPreload() is true; it asks for themes updated after the
     * stored time, newest first, and ThemeFoundCallback handles the result.
     */
    private fun fetchUpdatedThemes(){
        val prefs = StorePrefs(this)
        if(prefs.shouldPreload()){
            val last = Date(prefs.lastUpdateTime)
            SaasFactory.getThemes(this)
                    .greaterThan("updatedAt", last)
                    .orderByDescending("updatedAt")
                    .find(ThemeFoundCallback(prefs))
        }
    }

    companion object {
        /** Restarts the running home: it gets the intent in onNewIntent and recreates itself. */
        fun restart(context: Context) {
            val intent = Intent(context, Home::class.java).putExtra("restart", true)
            // Starting an activity from a context that is not an activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

}
