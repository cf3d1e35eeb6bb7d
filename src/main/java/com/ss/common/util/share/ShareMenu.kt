/*
 * Shows a dialog of share targets and sends text or an image to the app picked. A caller creates
 * it with the text, chains the setters for bitmap, listener, interceptor and the allow-missing
 * flag, then calls show. The dialog previews the bitmap or the text, and every child of the share
 * group gets one click handler. That handler reads the clicked view's tag as a platform key, maps
 * it through nameMap to a target, tags links with the platform and passes everything to
 * ShareManager.share.
 */
package com.ss.common.util.share

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.ss.common.R

class ShareMenu

/**
 * @param context   上下文
 * @param shareText 要分享的内容
 */
(private val context: Context, private val shareText: String) {

    // Passed to ShareManager.share on every click; it is true unless setAllowInfoMissing changes
    // it.
    private var allowInfoMissing = true

    private var shareListener: ShareListener? = null
    private var shareInterceptor: ShareInterceptor? = null

    // Stops a second dialog from opening; the dismiss listener clears it so show works again after
    // closing.
    private var hasShown: Boolean = false

    private var bitmap: Bitmap? = null

    // The preview is chosen when show runs, so set the bitmap before calling it.
    fun setBitmap(bm: Bitmap?): ShareMenu {
        this.bitmap = bm
        return this
    }

    /**
     * 是否允许在信息不完整时仍然分享
     *
     * @param b 是否允许分享
     */
    fun setAllowInfoMissing(b: Boolean): ShareMenu {
        allowInfoMissing = b
        return this
    }

    /**
     * 监听菜单点击
     *
     * @param listener 监听器
     */
    fun setListener(listener: ShareListener): ShareMenu {
        this.shareListener = listener
        return this
    }

    /**
     * 拦截器, 使分享时,该项具有特殊内容
     *
     * @param interceptor 拦截器
     */
    fun setInterceptor(interceptor: ShareInterceptor): ShareMenu {
        this.shareInterceptor = interceptor
        return this
    }

    private fun getShareText(text: String, platform: String): String {
        var t = text
        if (t.startsWith("http://") || t.startsWith("https://")) {
            if (!t.contains("?")) {
                t += "?source=$platform"
            } else {
                t += "&source=$platform"
            }
        }
        return t
    }

    /**
     * 显示分享菜单
     */
    fun show() {
        // A call made while the dialog is open does nothing.
        if (hasShown) {
            return
        }
        hasShown = true
        showAsDialog()
    }

    private fun showAsDialog() {
        val popup = Dialog(context, R.style.MGDialog)
        popup.setCanceledOnTouchOutside(true)
        // Resets the guard however the dialog closes, including by a touch outside it.
        popup.setOnDismissListener { hasShown = false }

        popup.setContentView(R.layout.menu_share)

        val l: View.OnClickListener = View.OnClickListener {
            // Each child's tag must be a String platform key; a key missing from nameMap gives a
            // null target.
            val platform = it.tag as String
            val targetPackage = nameMap[platform]
            var shared = true
            val interceptor = shareInterceptor
            // When an interceptor is set, it replaces both the text and the bitmap for that
            // platform, and shareText and bitmap are ignored.
            if (interceptor != null) {
                val text = getShareText(interceptor.getText(platform), platform)
                val ss = interceptor.getBitmap(platform)
                shared = ShareManager.share(context, targetPackage, text, ss, allowInfoMissing)
            } else {
                val s = getShareText(shareText, platform)
                shared = ShareManager.share(context, targetPackage, s, bitmap, allowInfoMissing)
            }
            // The listener is told the platform whether or not sharing succeeded.
            if (shareListener != null) {
                shareListener!!.share(platform)
            }
            // On failure the dialog stays open and a not-installed toast is shown.
            if (shared)
                popup.dismiss()
            else
                Toast.makeText(context, R.string.app_not_installed, Toast.LENGTH_SHORT).show()
        }

        // An image preview hides the text; with no image, the text itself is shown.
        if (bitmap != null) {
            popup.findViewById<ImageView>(R.id.share_image).setImageBitmap(bitmap)
            popup.findViewById<TextView>(R.id.share_text).visibility = View.GONE
        } else {
            popup.findViewById<TextView>(R.id.share_text).visibility = View.VISIBLE
            popup.findViewById<TextView>(R.id.share_text).text = shareText
        }

        val shareItems = popup.findViewById<ViewGroup>(R.id.share_group)
        val cCount = shareItems.childCount
        // Every direct child of share_group gets the same handler, so a new target needs a child
        // whose tag is a key in nameMap.
        for (i in 0 until cCount)
            shareItems.getChildAt(i).setOnClickListener(l)

        popup.show()
    }

    private fun initViews(popup: Dialog) {
    }

    interface ShareListener {
        fun share(platform: String)
    }

    interface ShareInterceptor {

        /**
         * Called on each click with the platform key, together with getText.
         */
        fun getBitmap(to: String): Bitmap
        fun getText(to: String): String
    }

    companion object {

        /**
         * Each value holds a package name and an activity class name, separated by a semicolon.
         */
        private val PACKAGE_TWITTER = "com.twitter.android;com.twitter.composer.ComposerActivity"
        private val PACKAGE_QQ = "com.tencent.mobileqq;com.tencent.mobileqq.activity.JumpActivity"
        private val PACKAGE_WECHAT = "com.tencent.mm;com.tencent.mm.ui.tools.ShareImgUI"
        private val PACKAGE_WECHAT_TL = "com.tencent.mm;com.tencent.mm.ui.tools.ShareToTimeLineUI"
        val PACKAGE_WHATSAPP = "com.whatsapp;com.whatsapp.ContactPicker"
        val PACKAGE_FB = "com.facebook.katana;com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"
        private val PACKAGE_INS = "com.instagram.android;com.instagram.share.handleractivity.ShareHandlerActivity"

        /**
         * 平台名和分享目标包名的映射
         */
        val nameMap = mapOf(
            "facebook" to PACKAGE_FB,
            "whatsapp" to PACKAGE_WHATSAPP,

            "instagram" to PACKAGE_INS,

            "wechat" to PACKAGE_WECHAT,
            "wc_tl" to PACKAGE_WECHAT_TL,

            "qq" to PACKAGE_QQ,

            "twitter" to PACKAGE_TWITTER
        )
    }
}
