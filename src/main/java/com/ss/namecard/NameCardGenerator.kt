/*
 * Builds shareable invitation card bitmaps around a referral code. Each public method turns a
 * store link carrying the code into a QR-code image URL, loads that image, and then loads the
 * profile image. Only after both loads succeed does it produce a bitmap for the caller's callback,
 * and any failure along the way reports null instead. showNameCard draws text and images over a
 * bundled background bitmap, while showLocationCard fills a dialog layout and captures its root
 * view. The object holds no state between calls.
 */
package com.ss.namecard

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Typeface
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ss.berris.impl.AppUtils
import com.ss.common.Logger
import com.ss.common.WrapImageLoader
import com.ss.common.util.ViewCaptureHelper
import com.ss.views.R
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

object NameCardGenerator {


    /**
     * Picks the link the QR code points to: the China build appends only the package, and other
     * builds add a referrer parameter whose '=' is already written as %3D, so code AB12 gives
     * ...&referrer=invitation_code%3DAB12.
     */
    private fun getMarketLink(packageName: String, code: String): String {
        return if(AppUtils.isChinaVersion()) {
            "${AppUtils.getStoreUrl()}$packageName"
        } else {
            "${AppUtils.getStoreUrl()}$packageName&referrer=invitation_code%3D$code"
        }
    }

    private fun logMessage(message: String) {
        Logger.d("NameCard", message)
    }

    fun showNameCard(context: Context, name: String, profile: String, level: Int, code: String, then: (Bitmap?) -> Unit) {
        logMessage("loading...")
        val packageName = context.packageName
        // Always uses the referrer form, whatever the build, instead of going through
        // getMarketLink.
        val refUrl = "${AppUtils.getStoreUrl()}$packageName&referrer=invitation_code%3D$code"

        try {
            // The link is URL-encoded again as the data value, so its %3D becomes %253D and the
            // whole link travels as one query parameter.
            val finalUrl = "https://api.qrserver.com/v1/create-qr-code/?size=150x150&data=${URLEncoder.encode(refUrl, "utf-8")}"
            WrapImageLoader.getInstance().loadImage(finalUrl, object: WrapImageLoader.OnImageLoadCallback {
                override fun onFailed() {
                    logMessage("failed 1")
                    then(null)
                }

                override fun onImageLoaded(qrBm: Bitmap) {
                    logMessage("loading profile")
                    // The profile is fetched only after the QR image arrives, so the callback
                    // fires once: either with null from the first failure or with the finished
                    // card.
                    WrapImageLoader.getInstance().loadImage(profile, object: WrapImageLoader.OnImageLoadCallback {
                        override fun onFailed() {
                            logMessage("failed 2")
                            then(null)
                        }

                        override fun onImageLoaded(profileBm: Bitmap) {
                            val cardBm = BitmapFactory.decodeResource(context.resources, R.drawable.background_namecard)
                            val namecardFont = Typeface.createFromAsset(context.assets, "namecard.ttf")
                            val rs = BitmapUtils.drawOverlays(
                                    cardBm,
                                    ImageElement(profileBm, 0.03f, 0.34f, 0.3f),
                                    TextElement(name.replace(" ", "\n"), namecardFont, Color.BLACK, 70, 0.4f, 0.51f),
                                    TextElement("LEVEL $level", namecardFont, Color.BLACK, 90, 0.76f, 0.55f),
                                    ImageElement(qrBm, 0.79f, 0.5f, 0.16f),
                                    TextElement(code, namecardFont, Color.RED, 70, 0.75f, 1.04f))
                            logMessage("loaded")
                            then(rs)
                        }
                    })
                }

            })
            logMessage("loading qr code")
        } catch (e: UnsupportedEncodingException) {
            // Reached only if the charset name is rejected, before any load starts, so the caller
            // still gets a single null result.
            e.printStackTrace()
            logMessage("failed 0")
            then(null)
        }

    }

    fun showLocationCard(context: Context, name: String, profile: String, locationBm: Bitmap, code: String, then: (Bitmap?) -> Unit) {
        // The dialog is shown before any image loads so that its views exist to be filled and
        // captured later.
        val dialog = Dialog(context, R.style.Dialog_Translucent)
        dialog.setContentView(R.layout.layout_namecard_location)
        dialog.show()

        dialog.findViewById<TextView>(R.id.name).text = name
        dialog.findViewById<TextView>(R.id.code).text = code

        val packageName = context.packageName
        val refUrl = getMarketLink(packageName, code)

        try {
            // Same QR request as the name card, plus foreground and background colour parameters
            // given as hex values.
            val finalUrl = "https://api.qrserver.com/v1/create-qr-code/?size=150x150&data=${URLEncoder.encode(refUrl, "utf-8")}" +
                    "&color=b2de03" +
                    "&bgcolor=101010"

            WrapImageLoader.getInstance().loadImage(finalUrl, object: WrapImageLoader.OnImageLoadCallback {
                override fun onFailed() {
                    logMessage("failed 1")
                    then(null)
                    // Every failure path dismisses the dialog after reporting null, so it is not
                    // left open without a result.
                    dialog.dismiss()
                }

                override fun onImageLoaded(qrBm: Bitmap) {
                    logMessage("loading profile")
                    WrapImageLoader.getInstance().loadImage(profile, object : WrapImageLoader.OnImageLoadCallback {
                        override fun onFailed() {
                            logMessage("failed 2")
                            then(null)
                            dialog.dismiss()
                        }

                        override fun onImageLoaded(profileBm: Bitmap) {

                            logMessage("loaded")
                            dialog.findViewById<ImageView>(R.id.profile).setImageBitmap(profileBm)
                            dialog.findViewById<ImageView>(R.id.map).setImageBitmap(locationBm)
                            dialog.findViewById<ImageView>(R.id.qrcode).setImageBitmap(qrBm)

                            val view = dialog.findViewById<View>(R.id.root)
                            // Captured while the dialog is still showing; the dismiss below runs
                            // right after, before the caller receives the bitmap.
                            val bm = ViewCaptureHelper.capture(view)
                            // Handler() binds to the calling thread's looper, so the result is
                            // delivered on that thread about 300 ms later, after the dialog is
                            // gone.
                            Handler().postDelayed(object: Runnable {
                                override fun run() {
                                    then(bm)
                                }
                            }, 300L)
                            dialog.dismiss()
                        }
                    })
                }
            })
            logMessage("loading qr code")
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            logMessage("failed 0")
            then(null)
            dialog.dismiss()
        }
    }
}
