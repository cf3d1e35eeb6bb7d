/*
 * Builds and drives a location card view. It inflates a layout, gets the device location after
 * checking or requesting fine-location permission, downloads a static map image for those
 * coordinates, and animates the map into place along with a pulsing ripple, a blinking icon and a
 * send button. The send button starts a share flow that may request login over EventBus, encrypts
 * a PRI link through MarketingHelper, can render a name card image, and opens a ShareDialog. The
 * share text and bitmap are cached so later shares reuse them. Callers set it up with withUserInfo
 * and the style and override methods, then call one of the load overloads. resume and pause act
 * only after a map has been shown, and destroy undoes the EventBus registration that load makes.
 */
package indi.shinado.piping.pipes.impl.action.mylocation

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.location.Location
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Build
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import app.common.AppConfig

import com.kuassivi.component.RipplePulseRelativeLayout
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener
import com.ss.aris.open.console.Console
import com.ss.aris.open.console.impl.PermissionCallback
import com.ss.aris.open.pipes.MarketingHelper
import com.ss.aris.open.pipes.pri.PRI
import com.ss.berris.DialogCreator
import com.ss.berris.DialogProvider
import com.ss.berris.analytics.Analytics
import com.ss.common.Logger
import com.ss.common.util.ViewCaptureHelper
import com.ss.common.share.ShareDialog
import com.ss.namecard.NameCardGenerator
import com.ss.namecard.UserLocationUtil
import com.ss.views.CodingTextView
import com.ss.views.EncryptingDialog

import indi.shinado.piping.account.LoginRequestEvent
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.config.InternalConfigs
import indi.shinado.piping.pipes.R

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * The console is used only to request permission. The group supplies layout params without
 * attaching the view, and from is tagged onto every analytics event.
 */
class MyLocationView(
        private val console: Console,
        private val context: Context, group: ViewGroup? = null, val from: String) {

    /**
     * Filled by the first finished share. After that, doShare skips encryption and reuses these
     * values ("share_again").
     */
    private var shareBm: Bitmap? = null
    private var sharingText: String? = null
    /**
     * Placeholder name that goes into the PRI and the name card if withUserInfo is never called.
     */
    private var userName: String = "UNKNOW"
    private var userProfile: String? = null

    private var invitationCode: String? = null

    private val view: View
    /**
     * Set to null by pauseSoundEffect and recreated by resume, which is why every use goes through
     * ?.
     */
    private var handler: Handler? = Handler()

    private var soundPool: SoundPool? = null
    /**
     * Stays 0 until the beep sample reports load completion.
     */
    private var soundId: Int = 0

    /**
     * Becomes true once a map image is displayed. Until then, resume and pause do nothing.
     */
    private var hasLocated: Boolean = false
    /**
     * Repost interval for runnable, in milliseconds. animateAllOthers replaces it with the
     * ripple's pulse duration.
     */
    private var duration: Long = 500

    /**
     * Continuation for a pending login. Each call to login replaces it, and nothing clears it
     * after it runs, so every later UserLoginEvent delivered while registered runs it again.
     */
    private var loginThen: (user: UserInfo?) -> Unit = {}

    /**
     * Delivered only while this object is registered, which the coordinate-based load does.
     */
    @Subscribe
    fun onUserLogin(event: UserLoginEvent) {
        loginThen(event.user)
    }

    private fun login(loginThen: (user: UserInfo?) -> Unit) {
        this.loginThen = loginThen
        // The result comes back asynchronously through onUserLogin, not from this call.
        EventBus.getDefault().post(LoginRequestEvent(3, 1))
    }

    /**
     * Builder-style and returns this. Call it before load, because load and animateAllOthers check
     * userProfile when they decide whether to wire and show the send button.
     */
    fun withUserInfo(name: String, userProfile: String? = null, invitationCode: String? = null, level: Int = 1): MyLocationView {
        userName = name
        this.userProfile = userProfile
        this.invitationCode = invitationCode
        this.level = level
        return this
    }

    /**
     * Read once, at construction. When true, the send button is wired and revealed only if
     * userProfile is non-null.
     */
    private val showSendButtonOnlyWithProfile: Boolean = AppConfig().getBoolean(AppConfig.maxDisplayDrawer)

    init {
        // Inflated without attaching to group, so the caller must add the returned view. Every
        // findViewById call in this class depends on this layout.
        view = LayoutInflater.from(context).inflate(R.layout.layout_location, group, false)
    }

    /**
     * Clicks also stop the blink animation and log. If the coordinate-based load later wires the
     * button, its listener replaces this one.
     */
    fun overrideActionButton(name: String, onClickListener: View.OnClickListener) {
        val textView = view.findViewById<TextView>(R.id.location_send_tv)
        textView.text = name
        view.findViewById<View>(R.id.location_send).setOnClickListener {
            onClickListener.onClick(it)
            it.clearAnimation()
            report("action_clicked")
        }
    }

    /**
     * A null typeface falls back to the TextView default.
     */
    fun setButtonStyle(backgroundColor: Int, typeface: Typeface? = null, textColor: Int = Color.WHITE) {
        view.findViewById<View>(R.id.location_send_line).setBackgroundColor(backgroundColor)
        val locationSendTextView = view.findViewById<TextView>(R.id.location_send_tv)
        locationSendTextView.setTextColor(textColor)
        locationSendTextView.typeface = typeface
    }

    /**
     * Shows the permission panel with custom text and handler and hides the loading panel. The
     * permission-driven load may later reset both visibility and the listener.
     */
    fun overrideGrantPermissionView(text: String, onClickListener: View.OnClickListener) {
        (view.findViewById<TextView>(R.id.text_grant_permission)).text = text
        val layout = view.findViewById<View>(R.id.layout_grant_permission)
        val layoutLoading = view.findViewById<View>(R.id.layout_loading)
        layout.visibility = View.VISIBLE
        layoutLoading.visibility = View.GONE
        layout.setOnClickListener(onClickListener)
    }

    /**
     * Coordinate-driven entry point. It is also how doLoad finishes once a location arrives.
     */
    fun load(latitude: Double, longitude: Double, name: String, loadingText: String, callback: () -> Unit = {}): View {
        report("location loaded")

        // Longitude comes before latitude in the path, as the static-image API expects.
        val url = "https://api.mapbox.com/styles/v1/mapbox/dark-v10/static/$longitude,$latitude,15,0/600x600?access_token=YOUR_MAPBOX_ACCESS_TOKEN"
        // the access token is kept out of the log
        Logger.d("MyLocationView", url.substringBefore("access_token="))
        // Loads the image after a 200 ms delay. If the loaded bitmap is null, the loading panel
        // stays up and callback never runs.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                ImageLoader.getInstance().loadImage(url, object : SimpleImageLoadingListener() {
                    override fun onLoadingComplete(imageUri: String?, view: View?, loadedImage: Bitmap?) {
                        if (loadedImage != null) {
                            onLocationImageLoaded(latitude, longitude, name, loadedImage, callback)
                        }
                    }
                })
            }
        }, 200)

        val loadingTextView = view.findViewById<TextView>(R.id.loading_text)!!
        loadingTextView.text = loadingText

        // With the flag off, the button always gets the share listener. With it on, a null
        // userProfile leaves whatever listener was already set.
        if (!showSendButtonOnlyWithProfile || userProfile != null) {
            view.findViewById<View>(R.id.location_send).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    tryShare(latitude, longitude)
                    v.clearAnimation()
                }
            })
        }

        // EventBus throws if this object is already registered. Catching the exception lets load
        // be called repeatedly.
        try {
            EventBus.getDefault().register(this)
        } catch (e: Exception) {

        }

        return view
    }

    internal fun report(action: String) {
        Analytics.log(context, "Location6_f", from, action)
    }

    /**
     * API 21 and above uses the builder, and older versions use the deprecated constructor. Both
     * allow up to 10 streams.
     */
    private fun initSoundEffect(): SoundPool {
        val sp = if (Build.VERSION.SDK_INT >= 21)
            SoundPool.Builder().setMaxStreams(10).setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build()).build()
        else
            SoundPool(10, AudioManager.STREAM_MUSIC, 1)

        sp.setOnLoadCompleteListener { soundPool, sampleId, status ->
            soundId = sampleId
        }

        return sp
    }

    /**
     * Runs on the image loader's completion. Setting hasLocated here turns on resume and pause.
     */
    internal fun onLocationImageLoaded(latitude: Double, longitude: Double, name: String, loadedImage: Bitmap, callback: () -> Unit) {
        hasLocated = true
        report("display")

        soundPool = initSoundEffect()
        soundPool!!.load(context, R.raw.beep, 1)

        val locationImage = view.findViewById<ImageView>(R.id.location_view)
        locationImage.setImageBitmap(loadedImage)

        // Starts the map 600 px down and to the right at 2.5x scale, so animateLocationImage can
        // ease it back to zero offset and 1x.
        locationImage.translationX = 600f
        locationImage.translationY = 600f

        locationImage.scaleX = 2.5f
        locationImage.scaleY = 2.5f

        // Fades the loading overlay out over 250 ms while the map animates in.
        this.view.findViewById<View>(R.id.layout_loading).animate().alpha(0f).setDuration(250).start()
        showLocationView(name, callback)
    }

    private fun showLocationView(name: String, callback: () -> Unit) {
        val action = {
            animateLocationIcon()
            animateAllOthers(name)
        }

        // Icon and text animations begin 500 ms in, partway through the 800 ms map animation.
        // callback runs when the map animation ends.
        animateLocationImage(action, callback)
    }

    /**
     * Reposts itself every duration ms until removeCallbacks runs or the handler is dropped.
     */
    val runnable: Runnable = object : Runnable {
        override fun run() {
            handler?.postDelayed(this, duration)
        }
    }

    private fun animateAllOthers(name: String) {
        view.findViewById<CodingTextView>(R.id.agent_name_tv).setCodingText(name)
        view.findViewById<CodingTextView>(R.id.agent_located_tv).setCodingText(context.getString(R.string.agent_located))

        //only show when the profile is got
        if (!showSendButtonOnlyWithProfile || userProfile != null) {
            // Slides in from 300 px to the right while fading in over 200 ms. It then blinks
            // between full and 0.4 alpha, reversing every 800 ms, until a click clears the
            // animation.
            val send = view.findViewById<View>(R.id.location_send)
            send.alpha = 0f
            send.translationX = 300f
            send.visibility = View.VISIBLE
            send.animate()
                    .setDuration(200)
                    .alpha(1f)
                    .translationX(0f)
                    .setInterpolator(DecelerateInterpolator())
                    .setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            val blink = AlphaAnimation(1f, 0.4f)
                            blink.duration = 800
                            blink.repeatCount = AlphaAnimation.INFINITE
                            blink.repeatMode = AlphaAnimation.REVERSE
                            send.startAnimation(blink)
                        }
                    })
                    .start()
        }

        val pulse = view.findViewById<RipplePulseRelativeLayout>(R.id.ripple)
        // Matches the repost loop to the ripple's own cadence.
        duration = pulse.pulseDuration
        pulse.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
            }

            // Stops the pulse when the ripple leaves the window.
            override fun onViewDetachedFromWindow(v: View) {
                (v as RipplePulseRelativeLayout).stopPulse()
            }
        })
        pulse.startPulse()

        handler?.post(runnable)
    }


    /**
     * Picks one of three outcomes: share right away, show the explanatory dialog first, or log in
     * first and then share.
     */
    private fun tryShare(latitude: Double, longitude: Double) {
        report("share_start")

        // When wordsInShareLocation is on, the condition is false after profile handling, so the
        // dialog never shows. When it is off, the dialog shows whenever isFirstTimeUsing returns
        // true for that key, and otherwise doShare runs directly.
        if (if (AppConfig().getBoolean(AppConfig.wordsInShareLocation)) {
            if (userProfile == null || userProfile!!.isEmpty()) {
                report("empty_profile")
                if (AppConfig().getBoolean(AppConfig.shareNameCardRequired)) {
                    report("profile_must_set")

                    // Returns early. The share resumes inside the login continuation, whether or
                    // not a user comes back.
                    login {
                        if (it != null) {
                            report("profile_has_set")
                            withUserInfo(it.nickName, it.profilePic, it.invitationCode, it.getLevel(context))
                        } else report("profile_has_not_set")

                        if (AppConfig().getBoolean(AppConfig.shareNameCardProfileMustSet))
                            // A default drawable URI lets the name card still be generated when no
                            // profile picture exists.
                            userProfile = "drawable://${R.drawable.agent_profile}"

                        doShare(latitude, longitude)
                    }
                    return
                } else {
                    report("profile_check_ignored")
                    if (AppConfig().getBoolean(AppConfig.shareNameCardProfileMustSet))
                        userProfile = "drawable://${R.drawable.agent_profile}"
                }
            }

            false
        } else {
            InternalConfigs(context).isFirstTimeUsing("dialog_share_location")
        }) {
            displayShareDialog(latitude, longitude)
        } else {
            doShare(latitude, longitude)
        }
    }

    private var level: Int = 1

    /**
     * A DialogProvider context gets an explanatory dialog whose OK button shares. Any other
     * context shares at once.
     */
    private fun displayShareDialog(latitude: Double, longitude: Double) {
        if (context is DialogProvider) {
            context.createViewDialogWithButton(LayoutInflater.from(context).inflate(R.layout.dialog_display_location_in_feed, null), "OK", DialogInterface.OnClickListener { dialog, which ->
                doShare(latitude, longitude)
                dialog.dismiss()
            })
        } else {
            doShare(latitude, longitude)
        }
    }

    private fun doShare(latitude: Double, longitude: Double) {
        report("do_share")

        // Deep-link descriptor carrying the coordinates as "lat,long" and the current user name.
        val pri = PRI("pipe").addId(38).addParameter("location", "$latitude,$longitude").addParameter("name", userName)

        if (sharingText == null) {
            report("share_encrypting")
            val activity = context
            // The encrypting dialog is shown only when the context implements both DialogProvider
            // and DialogCreator. Otherwise the result is shared directly once ready.
            val provider = activity as? DialogProvider as? DialogCreator
            val shareWithImage = AppConfig().getBoolean(AppConfig.wordsInShareLocation)
            val dialog = if (provider != null) EncryptingDialog(activity, provider, com.ss.views.R.string.message_encrypting, com.ss.views.R.string.encryption_complete).show() else null
            // Asynchronous. sharingText is cached before branching, so a second click goes
            // straight to the reuse path.
            MarketingHelper.appendPRIWithEncryption(activity, pri, shareWithImage) {
                sharingText = it

                if (shareWithImage && userProfile != null) {
                    report("share_generating")
                    // Captures the currently displayed map view as a bitmap. A missing invitation
                    // code is replaced by a fixed fallback literal.
                    NameCardGenerator.showLocationCard(activity, userName, userProfile!!, ViewCaptureHelper.capture(view.findViewById<View>(R.id.location_view)), invitationCode ?: "ARSERROR") {
                        report("share_generated")
                        shareBm = it
                        // When the encrypting dialog exists, sharing waits until that dialog
                        // reports completion. Without it, sharing happens immediately.
                        if (dialog != null) dialog.setOnComplete {
                            share(sharingText!!, it)
                        } else share(sharingText!!, shareBm)
                    }
                } else {
                    report("share_encrypted")
                    if (dialog != null) dialog.setOnComplete {
                        share(sharingText!!)
                    } else share(sharingText!!)
                }
            }
        } else {
            report("share_again")
            share(sharingText!!, shareBm)
        }
    }

    private fun share(text: String, shareBm: Bitmap? = null) {
        report("share_displayed")

        // The image may be null, which happens on the text-only path.
        val sd = ShareDialog(context, text)
                .withImage(shareBm)
                .withListener(object : ShareDialog.ShareListener {
                    override fun share(platform: String?) {
                        report("share_to_$platform")
                    }
                })
        sd.show2()
    }

    /**
     * Hides the icon, then runs a 600 ms fade from transparent to opaque that restarts forever.
     */
    private fun animateLocationIcon() {
        val icon = view.findViewById<View>(R.id.icon_location)!!
        icon.visibility = View.INVISIBLE
        val ra2 = AlphaAnimation(0f, 1f)
        ra2.duration = 600
        ra2.repeatCount = AlphaAnimation.INFINITE
        ra2.repeatMode = AlphaAnimation.RESTART
        ra2.interpolator = AccelerateInterpolator()
        icon.startAnimation(ra2)
    }

    private fun animateLocationImage(action: () -> Unit, callback: () -> Unit) {
        val iv = view.findViewById<ImageView>(R.id.location_view)
        iv.animate().setInterpolator(DecelerateInterpolator()).setDuration(800).setListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                callback()
            }
        }).translationX(0f).translationY(0f).scaleX(1f).scaleY(1f).start()

        // Posted on its own timer, so it does not wait for the map animation to end.
        Handler().postDelayed(object : Runnable {
            override fun run() {
                action.invoke()
            }
        }, 500)
    }

    /**
     * Restarts the ripple, the icon and the repost loop with a new handler, because pause dropped
     * the old one.
     */
    fun resume() {
        if (hasLocated) {
            view.findViewById<RipplePulseRelativeLayout>(R.id.ripple).startPulse()

            animateLocationIcon()

            handler = Handler()
            handler?.post(runnable)
        }
    }

    /**
     * Stops the ripple, clears and hides the icon, and ends the repost loop.
     */
    fun pause() {
        if (hasLocated) {
            view.findViewById<RipplePulseRelativeLayout>(R.id.ripple).stopPulse()

            val icon = view.findViewById<View>(R.id.icon_location)
            icon.clearAnimation()
            icon.visibility = View.INVISIBLE

            pauseSoundEffect()
        }
    }

    /**
     * Checks registration first, so it can be called whether or not load ever registered.
     */
    fun destroy() {
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this)
    }

    /**
     * Only removes the repost runnable and drops the handler. The SoundPool is left as it is.
     */
    private fun pauseSoundEffect() {
        handler?.removeCallbacks(runnable)
        handler = null
    }

    /**
     * Permission-driven entry point. The location lookup starts only once fine location access is
     * granted.
     */
    fun load(callback: () -> Unit = {}, failed: () -> Unit = {}): View {
        val layout = view.findViewById<View>(R.id.layout_grant_permission)
        val layoutLoading = view.findViewById<View>(R.id.layout_loading)

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            report("loading....")
            layout.visibility = View.GONE
            layoutLoading.visibility = View.VISIBLE

            view.findViewById<TextView>(R.id.loading_text).setText(R.string.loading_location)

            //locate and draw image
            doLoad(context, callback, failed)
        } else {
            report("not permitted")
            layout.visibility = View.VISIBLE
            layoutLoading.visibility = View.GONE

            //request the permission
            layout.setOnClickListener {
                layoutLoading.visibility = View.VISIBLE
                layout.visibility = View.GONE

                // all being true means every requested permission was granted. On denial the grant
                // panel comes back so the user can tap again.
                console.requestPermission(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                        object : PermissionCallback {
                            override fun onPermissionResult(all: Boolean, no: Boolean) {
                                if (all) {
                                    //locate and draw image
                                    doLoad(context, callback, failed)
                                } else {
                                    layoutLoading.visibility = View.GONE
                                    layout.visibility = View.VISIBLE
                                }
                            }
                        })
            }
        }

        return view
    }

    private fun doLoad(context: Context, callback: () -> Unit, failed: () -> Unit = {}) {
        // Success calls the coordinate-based load. The 5000 ms timeout calls failed, and neither
        // callback here cancels the other.
        val locationUtil = UserLocationUtil()
        locationUtil.requestLocation(context, object : UserLocationUtil.LocationCallback {
            override fun gotLocation(location: Location?) {
                // A null location is ignored, which leaves only the timeout to report.
                if (location == null) return

                load(location.latitude, location.longitude, userName, context.getString(R.string.loading_location_image), callback)
            }
        })

        locationUtil.scheduleTimeout(5000, object : UserLocationUtil.LocationCallback {
            override fun gotLocation(location: Location?) {
                failed()
            }
        })
    }
}
