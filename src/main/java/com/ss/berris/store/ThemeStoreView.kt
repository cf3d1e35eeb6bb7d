/*
 * Drives the store panel for one theme: bind stores the views and collaborators, then
 * refreshInstalled asks whether the theme package is installed and refreshButtons rebuilds the
 * title, tags and buttons from that answer. Each button's click leads to one action (download,
 * install the APK, buy, apply, preview or uninstall), and applying or buying ends by rebuilding
 * the panel again. bind must run before anything else, because it sets the lateinit fields every
 * other method reads. PackageChangeReceiver reads theme and calls refreshButtons when the theme
 * package is added or removed, and destroy cancels the downloader and makes late purchase
 * callbacks do nothing.
 */
package com.ss.berris.store

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.FileProvider

import billing.ThemePurchaser

import com.ss.a2is.aron.R
import com.ss.berris.analytics.Analytics
import com.ss.berris.home2.LauncherPrefs
import com.ss.berris.home.PackageChecker
import com.ss.berris.themes.Theme
import com.ss.berris.themes.ThemeAppliedEvent
import com.ss.berris.themes.ThemeDownloader
import com.ss.common.Logger

import indi.shinado.piping.bill.IBillManager
import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bill.PurchaseItemCallback
import indi.shinado.piping.config.InternalConfigs

import java.io.File

import org.greenrobot.eventbus.EventBus

class ThemeStoreView {
    /**
     * Readable from outside so PackageChangeReceiver can match broadcast package names against it.
     */
    lateinit var theme: Theme
        private set
    private lateinit var activity: Activity
    private lateinit var tagContainer: ViewGroup
    lateinit var buttonContainer: ViewGroup
        private set
    private lateinit var titleView: TextView

    /**
     * Package of the theme the home currently runs, first given to bind and replaced by
     * applyTheme.
     */
    private var installedPackageName: String? = null
    private lateinit var source: String

    private lateinit var downloader: ThemeDownloader
    private var destroyed: Boolean = false

    val isDestroyed: Boolean
        get() = destroyed

    private lateinit var billManager: IBillManager

    /**
     * Shows the store actions of theme: its name in titleView, its tags in tagContainer and the
     * buttons in buttonContainer; source names the screen in the analytics events, and
     * appliedPackage is the package of the theme the home runs now.
     */
    fun bind(activity: Activity, theme: Theme, titleView: TextView, tagContainer: ViewGroup, buttonContainer: ViewGroup,
             source: String, billManager: IBillManager, appliedPackage: String?) {
        this.activity = activity
        this.theme = theme
        this.titleView = titleView
        this.tagContainer = tagContainer
        this.buttonContainer = buttonContainer
        this.source = source
        this.billManager = billManager
        this.installedPackageName = appliedPackage
        this.downloader = ThemeDownloader(activity)
        // Cleared on every bind, so a view that was destroyed and then bound again reacts to
        // purchase callbacks once more.
        this.destroyed = false
        refreshInstalled()
    }

    /** The view is gone: late purchase callbacks are ignored and a running download stops. */
    fun destroy() {
        destroyed = true
        // The isInitialized check lets destroy run even when bind never did.
        if (::downloader.isInitialized) downloader.cancel()
    }

    /**
     * Only addDownloadButton tags a view "download", so this returns that button or null when the
     * panel shows none.
     */
    private fun findDownloadButton(): TextView? {
        return buttonContainer.findViewWithTag("download")
    }

    /**
     * Every add*Button method inflates the shared store-button layout, wires its click to one
     * action on the current theme and appends it, so the buttons show in the order refreshButtons
     * adds them.
     */
    private fun addUpdateButton() {
        val button = LayoutInflater.from(activity).inflate(R.layout.layout_store_button, buttonContainer, false) as TextView
        button.setText(R.string.update)
        button.setOnClickListener { startDownload(theme) }
        buttonContainer.addView(button)
    }

    private fun addBuyButton() {
        val button = LayoutInflater.from(activity).inflate(R.layout.layout_store_button, buttonContainer, false) as TextView
        button.text = activity.getString(R.string.buy) + " " + theme.pricing()
        button.setOnClickListener { purchase(theme) }
        buttonContainer.addView(button)
    }

    private fun addApplyButton() {
        val button = LayoutInflater.from(activity).inflate(R.layout.layout_store_button, buttonContainer, false) as TextView
        button.setText(R.string.apply)
        button.setOnClickListener { applyTheme(theme) }
        buttonContainer.addView(button)
    }

    private fun addDownloadButton() {
        val button = LayoutInflater.from(activity).inflate(R.layout.layout_store_button, buttonContainer, false) as TextView
        button.setTag("download")
        button.setText(R.string.download)
        button.setOnClickListener { startDownload(theme) }
        buttonContainer.addView(button)
    }

    private fun addTryButton() {
        val button = LayoutInflater.from(activity).inflate(R.layout.layout_store_button, buttonContainer, false) as TextView
        button.setText(R.string.try_on)
        button.setOnClickListener { previewTheme(theme) }
        buttonContainer.addView(button)
    }

    private fun addUninstallButton() {
        val button = LayoutInflater.from(activity).inflate(R.layout.layout_store_button, buttonContainer, false) as TextView
        button.setText(R.string.uninstall)
        button.setOnClickListener { uninstall(theme) }
        buttonContainer.addView(button)
    }

    private fun addInstallButton() {
        val button = LayoutInflater.from(activity).inflate(R.layout.layout_store_button, buttonContainer, false) as TextView
        button.setText(R.string.install)
        button.setOnClickListener { installApk(theme) }
        buttonContainer.addView(button)
    }

    private fun addTags() {
        val features = theme.features
        for (feature in features)
            tagContainer.addView(createTagView(feature))
    }

    /**
     * Compares the store versionCode with the installed one: store 12 against installed 10 gives
     * true, and equal codes give false. A package that is not installed throws and yields false,
     * and a null packageInfo makes local MAX_VALUE, so no update is reported.
     */
    private fun isUpdateAvailable(): Boolean {
        val hasUpdate: Boolean
        try {
            val packageInfo = activity.packageManager.getPackageInfo(theme.packageName, 0)
            val local = packageInfo?.versionCode ?: Integer.MAX_VALUE
            hasUpdate = theme.versionCode > local
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }

        return hasUpdate
    }

    private fun createTagFromResource(stringId: Int): View {
        val s = activity.getString(stringId)
        return createTagView(s)
    }

    private fun createTagView(s: String): View {
        val tag = LayoutInflater.from(activity).inflate(R.layout.layout_tag, tagContainer, false) as TextView
        tag.text = s

        return tag
    }

    /**
     * Applied and installed: an "applied" tag, Update if newer, then Uninstall. Installed but not
     * applied: Apply if free or else Buy, then Try, an "installed" tag, Update if newer, then
     * Uninstall. Not installed: Install if the APK is already downloaded or else Download, and the
     * early return skips Uninstall.
     */
    internal fun refreshButtons(installed: Boolean) {
        titleView.text = theme.name
        // Both containers are cleared first so that repeated refreshes do not stack duplicate tags
        // or buttons.
        tagContainer.removeAllViews()
        buttonContainer.removeAllViews()

        addTags()

        val updateAvailable = isUpdateAvailable()

        if (isInstalledPackage && installed) {
            tagContainer.addView(createTagFromResource(R.string.applied))
            if (updateAvailable) addUpdateButton()
        } else if (installed) {
            if (theme.isFree) addApplyButton()
            else addBuyButton()

            addTryButton()
            tagContainer.addView(createTagFromResource(R.string.installed))

            if (updateAvailable) addUpdateButton()
        } else {
            // Not installed: only offer install or download, no uninstall
            if (theme.isDownloaded) addInstallButton()
            else addDownloadButton()
            return
        }

        addUninstallButton()
    }

    private fun refreshInstalled() {
        val installed = PackageChecker.helper.isInstalled(activity, theme.packageName)
        refreshButtons(installed)

    }

    /**
     * True only when this theme's package equals the applied package recorded by bind or
     * applyTheme.
     */
    private val isInstalledPackage: Boolean
        get() = theme.packageName == installedPackageName

    /**
     * Launches the activity named by the theme's package and className explicitly, with
     * fromPreview set to true.
     */
    private fun previewTheme(theme: Theme) {
        Analytics.logEvent(activity, source, "Try", theme.name)

        val intent = Intent()
        intent.component = ComponentName(theme.packageName, theme.className)
        intent.putExtra("fromPreview", true)
        activity.startActivity(intent)
    }

    /**
     * Saves the theme in the launcher prefs and applies the theme's configs, if it has any, under
     * its package name.
     */
    private fun applyTheme(theme: Theme) {
        Analytics.logEvent(activity, source, "From", "Store")
        Analytics.logEvent(activity, source, "Apply", theme.name)
        LauncherPrefs(activity).setLauncherTheme(theme)

        if (theme.configs != null) {
            val config = InternalConfigs(activity, theme.packageName)
            config.apply(theme.configs)
        }

        Logger.d(source, "apply: " + theme.packageName)
        // Recorded before refreshInstalled so that the rebuilt panel shows the applied state.
        installedPackageName = theme.packageName
        refreshInstalled()
        // the home restarts on the theme now set
        EventBus.getDefault().post(ThemeAppliedEvent())
    }

    private fun installApk(theme: Theme) {
        val intent = Intent(Intent.ACTION_VIEW)

        // The downloaded APK at localPath is exposed through the app's FileProvider (authority:
        // app package plus ".provider"), and the read grant lets the installer open that content
        // URI.
        intent.setDataAndType(FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".provider", File(theme.localPath)), "application/vnd.android.package-archive")
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        activity.startActivity(intent)
    }

    private fun startDownload(theme: Theme) {
        // The event is labelled "Update" when an installed older version exists and "Download"
        // otherwise.
        Analytics.logEvent(activity, source, if (isUpdateAvailable()) "Update" else "Download", theme.name)

        // Without a download url the theme is fetched from the store instead
        if (theme.url.isEmpty()) {
            PackageChecker.helper.openStorePage(activity, theme.packageName)
            return
        }

        val btn = findDownloadButton()
        // Only the tagged Download button is found, so a download started from Update disables
        // nothing here.
        btn?.isEnabled = false

        downloader.startDownload(theme, object : ThemeDownloader.DownloadCallback {
            override fun onDownloadProgress(progress: Int) {
                // Looked up on every callback instead of captured, since a refresh may have
                // replaced the buttons in the meantime.
                val button = findDownloadButton()
                if (button != null) button.text = (progress).toString() + "%"
            }

            override fun onDownloadComplete() {
                buttonContainer.removeView(findDownloadButton())
                // The tagged Download button is swapped for an Install button, which opens the
                // downloaded APK.
                addInstallButton()
            }

            override fun onDownloadFailed() {
                buttonContainer.removeView(findDownloadButton())
                // A fresh, enabled Download button replaces the disabled one so that the user can
                // try again.
                addDownloadButton()
            }
        })

        // Shows the downloading label until a progress callback rewrites the text as a percentage.
        findDownloadButton()?.setText(R.string.downloading)
    }

    /**
     * Opens the system uninstall screen only while the package is still installed, and the return
     * value says whether it opened. The panel is not redrawn here; refreshButtons(false) comes
     * through PackageChangeReceiver once the package is removed.
     */
    private fun uninstall(theme: Theme): Boolean {
        if (PackageChecker.helper.isInstalled(activity, theme.packageName)) {
            val intent = Intent(Intent.ACTION_DELETE, Uri.fromParts("package", theme.packageName, null))
            activity.startActivity(intent)
            return true
        }

        return false
    }

    /**
     * A purchase counts when the updated item has this theme's sku or is premium:
     * theme.purchased() is called and the panel is rebuilt, which for an installed free theme
     * turns Buy into Apply. Cancelling does nothing.
     */
    private fun purchase(theme: Theme) {
        logDebug("sku:" + theme.sku)
        Analytics.logEvent(activity, source, "Buy", theme.name)
        ThemePurchaser(activity, billManager, theme, ThemePurchaser.typeStore)
                .showPurchaseDialog(object : PurchaseItemCallback {
                    override fun onPurchaseCancelled(item: PurchaseItem?, responseCode: Int) {

                    }

                    override fun onPurchasesUpdated(purchaseItem: PurchaseItem?) {
                        // Callbacks that arrive after destroy are dropped so that a closed panel
                        // is not touched.
                        if (isDestroyed) return

                        if (purchaseItem != null && (purchaseItem.skuId == theme.sku || purchaseItem.isPremium)) {
                            theme.purchased()
                            refreshInstalled()
                        }
                    }
                })
    }

    private fun logDebug(msg: String) {
        Logger.d("ThemePreviewImpl", msg)
    }

}
