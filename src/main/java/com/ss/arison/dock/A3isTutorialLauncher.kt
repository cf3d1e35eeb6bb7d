/*
 * Adds first-run guidance to the plugin launcher using Spotlight highlights. New users go through
 * the steps array, starting from the step stored in globalConfig; closing each highlight advances
 * that stored step, until the steps run out. On launch, after 400 ms, it shows either a one-time
 * free-unlock dialog to existing users or a one-time default-home prompt, and otherwise continues
 * startup directly. A one-time instant-run tip waits for the first result led by a pipe with id 5,
 * and DockPlaceholder events trigger a store-guide highlight.
 */
package com.ss.arison.dock

import android.os.Bundle
import android.os.Handler
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import com.ss.aris.open.pipes.entity.Instruction
import com.ss.aris.open.pipes.entity.Pipe
import com.ss.arison.AppResources
import com.ss.arison.multiple.BasePluginsLauncher
import com.ss.berris.IDialog
import com.ss.berris.analytics.Analytics
import com.ss.berris.impl.AppUtils
import com.takusemba.spotlight.OnSpotlightStateChangedListener
import com.takusemba.spotlight.Spotlight
import com.takusemba.spotlight.shape.Circle
import com.takusemba.spotlight.target.SimpleTarget
import app.common.AppConfig
import indi.shinado.piping.utils.DisplayUtil
import indi.shinado.piping.utils.WebsiteUtil
import org.greenrobot.eventbus.Subscribe

abstract class A3isTutorialLauncher : BasePluginsLauncher() {

    /**
     * Used as the Spotlight animation duration by every highlight in this class.
     */
    private val delayMillis = 200L
    /**
     * Index into steps; onPanelCollapsed sets it to 100, which is past both entries.
     */
    private var currentStep = 0

    /**
     * Read from the one-time flag in onCreate and cleared once the tip is shown, so the tip
     * appears at most once.
     */
    private var instantRunTutorialPending = false

    /**
     * Highlights the first child of the view tagged "selections" with a circle as wide as that
     * child; shows nothing if the group or child is missing.
     */
    private fun showInstantRunTip() {

        val v = findViewById<View>(android.R.id.content)
        val group = v.findViewWithTag<ViewGroup?>("selections")
        val view = group?.getChildAt(0)

        view?.let {
            logEvent("instantRun", "show")
            val target = SimpleTarget.Builder(that).setPoint(it).setShape(Circle(view.width.toFloat())).setTitle(getString(AppResources.StringRes.tutorial_instant_run_title)).setDescription(getString(
                    AppResources.StringRes.tutorial_instant_run_content)).build()
            Spotlight.with(that).setOverlayColor(AppResources.ColorRes.background).setDuration(delayMillis).setAnimation(DecelerateInterpolator(2f)).setTargets(target).setClosedOnTouchedOutside(true).start()
        }
    }

    /**
     * Returns true only when the dialog was shown, because its buttons then take over calling
     * continueStartup; false tells onLaunched to continue by itself.
     */
    private fun showSetHomePrompt(): Boolean {
        debug("start tutorial")
        if (!configurations.isFirstTimeUsing("tutorial_set_home")) return false
        if (!appConfig().getBoolean(AppConfig.getTutorialDefaultHome())) return false
        if (isDefaultHome()) {
            logEvent("setH_2", "already_home")
            return false
        }

        logEvent("setH_2", "show")

        val dialog = ((that) as IDialog).createDialog()

        dialog.setContentView(LayoutInflater.from(that).inflate(AppResources.LayoutRes.dialog_set_default_home, null))
        // Not cancelable, so startup continues only through one of the two buttons.
        dialog.setCancelable(false)
        dialog.show()

        dialog.findViewById<View>(AppResources.IdRes.btn_negative)?.setOnClickListener {
            dialog.dismiss()
            continueStartup()
        }
        dialog.findViewById<View>(AppResources.IdRes.btn_positive)?.setOnClickListener {
            // Here continueStartup runs as the callback of goSetDefaultHomeApp, not right away.
            goSetDefaultHomeApp("2") {
                continueStartup()
            }
            dialog.dismiss()
        }
        return true
    }

    // Tutorial steps, indexed by the stored tutorial step
    private val steps = arrayOf<() -> Unit>(
            { hasOtherHomeApps() },
            { setupButtons() }
    )

    /**
     * For example, step 0 runs hasOtherHomeApps, step 1 runs setupButtons, and step 2 or higher
     * ends the tutorial.
     */
    private fun showStep(step: Int) {
        currentStep = step
        if (currentStep < steps.size) {
            steps[currentStep]()
        } else {
            onPanelCollapsed()
        }
    }

    override fun onLauncherReady() {
        super.onLauncherReady()
        // Runs only for new users when AppUtils.isBuildEnabled is false, and resumes from the
        // persisted step.
        if (!isExistingUser() && !AppUtils.isBuildEnabled()) showStep(globalConfig.tutorialStep())
    }

    fun onPanelCollapsed() {
        debug("tutorial finished")
        logEvent("finished", "")
        currentStep = 100
    }

    // Falls back to the selection group itself when it has no first child
    open fun onDrawerShown(): View? {
        val v = findViewById<View>(android.R.id.content)
        val group = v.findViewWithTag<ViewGroup?>("selections")
        group?.getChildAt(0)?.let {
            return it
        }
        return group
    }

    open fun hasOtherHomeApps() {
        logEvent("basic", "show_result")
        // Looks the view up after 700 ms; if none is found, no highlight appears and the step does
        // not advance.
        Handler().postDelayed({
            val view = onDrawerShown()
            view?.let {

                val target = SimpleTarget.Builder(that).setPoint(view).setShape(Circle(view.width.toFloat())).setTitle(getString(AppResources.StringRes.tutorial_result_title)).setDescription(getString(AppResources.StringRes.tutorial_result_content)).build()
                Spotlight.with(that).setOverlayColor(AppResources.ColorRes.background).setDuration(delayMillis).setAnimation(DecelerateInterpolator(2f)).setTargets(target).setClosedOnTouchedOutside(true).setOnSpotlightStateListener(object : OnSpotlightStateChangedListener {
                    override fun onStarted() {

                    }

                    override fun onEnded() {
                        // Fires however the highlight closes, including a touch outside it, and
                        // moves the stored step forward before showing the next one.
                        showStep(globalConfig.nextTutorialStep())
                    }

                }).start()
            }

        }, 700L)
    }

    fun setupButtons() {
        logEvent("basic", "show_keyboard")

        val displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val displayHeight = displayMetrics.heightPixels
        val displayWidth = displayMetrics.widthPixels


        // A 24 dp radius, converted to pixels for the target circle.
        val size = DisplayUtil.dip2px(that, 24F).toFloat()
        // Keyboard type 0 puts a 24 dp circle at the bottom-right corner. Any other type uses a
        // zero-radius point at the horizontal center and 40% of the height, for example (540, 768)
        // on a 1080x1920 display.
        val openInPop = keyboardType() == 0
        val builder = if (openInPop) SimpleTarget.Builder(this).setPoint(displayWidth - size, displayHeight - size).setShape(Circle(size)).setTitle(getString(AppResources.StringRes.tutorial_keyboard_go_title)) else SimpleTarget.Builder(this).setPoint(displayWidth / 2F, displayHeight / 2.5F).setShape(Circle(0F)).setTitle(getString(AppResources.StringRes.tutorial_keyboard_go_title))

        val keyboardGoTarget = builder
                .setDescription(if (openInPop) getString(AppResources.StringRes.tutorial_keyboard_go_content) else getString(AppResources.StringRes.tutorial_keyboard_go_content_system))
                .build()

        Spotlight.with(that).setOverlayColor(AppResources.ColorRes.background).setDuration(delayMillis).setAnimation(DecelerateInterpolator(2f)).setTargets(keyboardGoTarget).setClosedOnTouchedOutside(true).setOnSpotlightStateListener(object : OnSpotlightStateChangedListener {
            override fun onStarted() {

            }

            override fun onEnded() {
                // This is the last entry in steps, so the next call normally reaches
                // onPanelCollapsed.
                showStep(globalConfig.nextTutorialStep())
            }

        }).start()
    }

    override fun displayResult(pipes: Collection<Pipe>?, instruction: Instruction?, selection: Int) {
        super.displayResult(pipes, instruction, selection)
        // Only the first pipe of the collection is checked, and it must have id 5.
        if (instantRunTutorialPending && !pipes.isNullOrEmpty() && pipes.toTypedArray()[0].id == 5) {
            // Clears the flag so that a later onCreate does not set the tip pending again.
            configurations.clearFirstTimeWith("shouldDisplayInstantRunTutorial")
            instantRunTutorialPending = false
            showInstantRunTip()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instantRunTutorialPending = configurations.isFirstTimeWith("shouldDisplayInstantRunTutorial")
    }

    @Subscribe
    fun onStartStoreGuideEvent(event: DockPlaceholder) {
        Analytics.logEvent(that, "plugin", "store_guide")
        // Plugin view 19 is the target; without it the event is ignored.
        val view = getPluginView(19) ?: return

        val target = SimpleTarget.Builder(that).setPoint(view).setShape(Circle(view.width.toFloat())).setTitle(getString(AppResources.StringRes.tutorial_go_store)).setDescription(getString(
                AppResources.StringRes.tutorial_go_store_content)).build()
        Spotlight.with(that).setOverlayColor(AppResources.ColorRes.background).setDuration(delayMillis).setAnimation(DecelerateInterpolator(2f)).setTargets(target).setClosedOnTouchedOutside(true).start()
    }

    override fun onLaunched() {
        super.onLaunched()
        debug("start: ${isExistingUser()}")
        Handler().postDelayed({
            // The free-unlock dialog needs all three conditions: the remote flag, an existing
            // user, and a first use of "free_unlock".
            if (appConfig().getBooleanWithSuffix(that, "free_unlock", false) && isExistingUser() && configurations.isFirstTimeUsing("free_unlock")) {

                //free unlock
                continueStartup()
                // continueStartup has already run above, so this dialog opens over a launcher that
                // is still starting.
                val dialog = ((that) as IDialog).createDialog()
                dialog.setContentView(AppResources.LayoutRes.dialog_free_unlocked)
                dialog.show()

                dialog.findViewById<View>(AppResources.IdRes.btn_positive).setOnClickListener {
                    dialog.dismiss()
                    WebsiteUtil.start(that, "https://play.google.com/store/apps/details?id=${that.packageName}")
                }

                dialog.findViewById<View>(AppResources.IdRes.btn_negative).setOnClickListener(DismissDialogListener(dialog))

                // Any dismissal, from either button, leads to loadApplications.
                dialog.setOnDismissListener { loadApplications() }
            } else {
                // continueStartup is called here only if the default-home prompt did not appear.
                if (!showSetHomePrompt()) {
                    continueStartup()
                }
            }

        }, 400L)
    }

    /**
     * Subclasses can override this; by default it calls finishStartup.
     */
    open fun loadApplications() {
        finishStartup()
    }
}
