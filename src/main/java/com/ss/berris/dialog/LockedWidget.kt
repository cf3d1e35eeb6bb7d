/*
 * Keeps a widget's content behind a lock overlay until an access check passes. onCreate sets up
 * preferences, the user manager, an error sound and the lock colour, then records the first access
 * result and registers for EventBus events. getView inflates the subclass layout and hides its
 * lock area. If access was denied, it rechecks after unlockDelay and, if access is still denied,
 * fades the overlay in with a blinking message and a sound. Unlock, premium and login events hide
 * the overlay again. The active and paused flags make sure onActivated runs only when the widget
 * goes from inactive to active.
 */
package com.ss.berris.dialog

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import billing.P3Analytics
import app.common.AppConfig
import app.links.AppLinkHelper
import com.ss.a2is.aron.R
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.impl.DeviceConsole
import com.ss.aris.open.widget.ArisWidget
import com.ss.arison.views.BoundaryView
import com.ss.berris.IPremium
import com.ss.berris.analytics.Analytics
import com.ss.berris.accounts.LoginActivity
import com.ss.berris.events.ToggleState
import com.ss.berris.events.UnusedStub
import com.ss.berris.home.HomeLauncherChecker
import com.ss.berris.impl.BerrisPreferences
import com.ss.common.Logger
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

abstract class LockedWidget : ArisWidget() {

    protected var unlocked = false

    private var lockView: View? = null

    private var soundPool: SoundPool? = null
    /**
     * Stays 0 until the SoundPool load listener reports the loaded sample's id.
     */
    private var soundId: Int = 0

    private var paused = false

    /**
     * Stays true until showLock calls clearPending, so isLockShown is true before the overlay has
     * ever appeared.
     */
    private var pendingLock = true

    private var color: Int = Color.RED

    /**
     * Set false by deactivate, onPause and onDestroy; unlock and onResume call onActivated only
     * when this is false.
     */
    private var active = true

    /**
     * Milliseconds between getView and the delayed access recheck; subclasses may override it.
     */
    open val unlockDelay: Long
        get() = 5000

    lateinit var preference: BerrisPreferences

    /**
     * Dereferences userManager with !!, so it must not be read before onCreate.
     */
    private val currentUser: UserInfo?
        get() = userManager!!.user

    private var userManager: UserManager? = null

    // Access is granted when not logged in, premium, unlocked for the day or set as default launcher
    private fun canAccess(): Boolean {
        return !AppLinkHelper.utils.isLoggedIn() || preference.isPremiumOrTrial || preference.isWidgetUnlockedForDay() ||
                isWidgetSetAsDefault()
    }

    /**
     * Both the preference switch and a homeState of 1 are required. Because canAccess
     * short-circuits, this runs and logs only when the three earlier checks all fail.
     */
    private fun isWidgetSetAsDefault(): Boolean {
        val result =
            preference.isUnlockWidgetIfDefaultLauncherSet() && HomeLauncherChecker(context).homeState == 1
        if (result) {
            P3Analytics.tracker.logFrom(context, "widget", "set_default_activated")
        }

        return result
    }

    protected abstract fun onActivated()

    /**
     * False only when the widget is locked and the overlay has already been shown.
     */
    open val isLockShown: Boolean
        get() = unlocked || pendingLock

    protected abstract fun inflateView(parent: ViewGroup, type: String): View

    abstract fun showImmediately(then: () -> Unit)

    abstract fun showAnimated(then: () -> Unit)


    protected fun findLockArea(view: View): View? {
        return view.findViewById<View>(R.id.view_lock_area)
    }

    open fun deactivate() {
        active = false
    }

    /**
     * Repaints through getColor(), so an override of getColor decides the colour actually drawn.
     */
    open fun setColor(color: Int) {
        this.color = color
        setLockColor(getColor())
    }

    open fun getColor(): Int {
        return color
    }

    /**
     * Does nothing until getView has found a lock area; that area is expected to contain the
     * boundary and text views.
     */
    private fun setLockColor(color: Int) {
        lockView?.apply {
            this.findViewById<BoundaryView>(R.id.boundary).setBoundaryColor(color)
            this.findViewById<TextView>(R.id.text).setTextColor(color)
        }
    }

    /**
     * Hides the overlay, and reactivates the widget only if it was inactive.
     */
    protected open fun unlock() {
        lockView?.visibility = View.GONE

        if (!active) {
            active = true
            onActivated()
        }
    }

    private fun scheduleUnlockCheck() {
        // The Handler uses the looper of the calling thread. With the default delay of 5000, the
        // overlay appears 5 s after getView if access is still denied then.
        Handler().postDelayed({
            unlocked = canAccess()
            if (!unlocked) {
                showLock()
                playSound()
            }
        }, unlockDelay)
    }

    private fun showLock() {
        lockView?.run {
            Analytics.logEvent(this@LockedWidget.context, "widget_locked")
            alpha = 0f
            visibility = View.VISIBLE

            setLockColor(getColor())
            // Fades in over 300 ms; the blinking message starts when the fade ends: unauthorized
            // with no user, access_denied otherwise.
            animate()
                .alpha(1f)
                .setDuration(300)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                    }

                    override fun onAnimationEnd(anim: Animator) {

                        showBlinkingText(if (currentUser == null) R.string.unauthorized else R.string.access_denied)

                    }

                    override fun onAnimationCancel(animation: Animator) {
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }

                })
                .start()

            // Remote config decides whether the whole lock area or only its text opens the premium flow
            if (AppConfig().getBoolean(AppConfig.ConfigKeys.locationShowSendBtn)) {
                setOnClickListener({
                    openPremium()
                })
            } else {
                findViewById<View>(R.id.text_area)?.setOnClickListener({
                    openPremium()
                })
            }

            // Runs straight after starting the fade, not when it finishes.
            clearPending()
        }
    }

    private fun openLogin() {
        LoginActivity.start(context, false)
    }

    private fun showBlinkingText(messageRes: Int) {
        lockView?.run {
            findViewById<TextView>(R.id.text).run {
                setText(messageRes)
                // Clears any running blink first, so a repeated call, such as from a login event,
                // replaces it instead of stacking.
                clearAnimation()

                val alphaAnimation = AlphaAnimation(1f, 0f)
                // -1 is Animation.INFINITE; with REVERSE the text fades out and back in, 400 ms
                // each way.
                alphaAnimation.repeatCount = -1
                alphaAnimation.repeatMode = Animation.REVERSE
                alphaAnimation.duration = 400
                alphaAnimation.interpolator = AccelerateInterpolator(3f)

                startAnimation(alphaAnimation)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        log("resume: $paused, $isLockShown")
        // Only the animated enter path sets paused, so only that path reactivates the widget here.
        if (paused && isLockShown && !active) {

            active = true
            onActivated()
        }
    }

    override fun onCreate(context: Context, console: Console) {
        // Must be set before canAccess below, which reads preference.
        preference = BerrisPreferences(context)
        userManager = UserManager(context)

        soundPool = createSoundPool()
        soundPool!!.load(context, R.raw.error, 1)

        if (console is DeviceConsole) {
            // Other consoles keep the default red.
            color = console.textColor
        }

        super.onCreate(context, console)

        unlocked = canAccess()
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
    }

    override fun getView(parent: ViewGroup, value: String): View {
        val result = inflateView(parent, value)

        lockView = findLockArea(result)

        // Hidden at first even when locked; showLock reveals it later.
        lockView?.visibility = View.GONE

        if (!unlocked) {
            scheduleUnlockCheck()
        }

        return result
    }

    protected open fun clearPending() {
        // Deactivates the subclass once the lock has actually been displayed.
        pendingLock = false
        deactivate()
    }

    override fun onDestroy() {
        super.onDestroy()
        active = false
        EventBus.getDefault().unregister(this)
    }

    override fun onPause() {
        super.onPause()
        log("pause")
        deactivate()
    }

    /**
     * The immediate path does not mark the widget paused.
     */
    override fun enter(then: () -> Unit, immediate: Boolean) {
        if (immediate) {
            showImmediately(then)
        } else {
            markPaused()
            showAnimated(then)
        }
    }

    protected fun markPaused() {
        paused = true
    }

    private fun createSoundPool(): SoundPool {
        val result: SoundPool

        // API 21 and later use the builder with 4 streams; older devices use the constructor with
        // 5.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            result = SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(
                    AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build()
                )
                .build()
        } else {
            result = SoundPool(5, AudioManager.STREAM_MUSIC, 1)
        }

        result.setOnLoadCompleteListener { _, id, _ ->
            soundId = id
            Logger.d("SkullWidget", "sound load complete: $id")
        }

        return result
    }

    private fun playSound() {
        soundPool!!
            .play(soundId, 1f, 1f, 1, 0, 1f)
    }

    @Subscribe
    fun onWidgetUnlocked(event: UnusedStub) {
        log("onWidgetUnlocked: ")
        unlocked = true
        unlock()
    }

    @Subscribe
    fun onPremiumChanged(event: ToggleState) {
        log("onPremiumChanged: ${event.isEnabled()}")
        if (event.isEnabled()) {
            unlocked = true

            unlock()
        }
    }

    @Subscribe
    fun onUserLoggedIn(event: UserLoginEvent) {
        if (event.user != null) {
            val countDown = AppConfig().getInt(AppConfig.ConfigKeys.displayCountDown)

            if (event.user.getPoints(this.context) < countDown && !unlocked) {
                showBlinkingText(R.string.access_denied)
            } else {
                unlock()
            }
        }
    }

    protected fun openPremium() {
        // With the config flag on and nobody logged in, this opens login first. Otherwise it asks
        // the host context for a purchase only if it implements IPremium, and does nothing if not.
        if (AppConfig().getBoolean(AppConfig.ConfigKeys.goPremiumOnWidgetMethod) && currentUser == null) {
            openLogin()
        } else {
            (context as? IPremium)?.checkPurchase(true, "widget") {
            }
        }
    }

    protected fun log(msg: String) {
        Logger.d("Widget", msg)
    }
}
