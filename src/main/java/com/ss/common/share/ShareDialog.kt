/*
 * Shows a share sheet whose buttons are identified by string tags matched against a fixed table of
 * channel ids to target pairs. On a tap the link and image come either from a ShareSource, asked
 * per channel, or from the text and bitmap given up front. The link gets the channel appended as a
 * source parameter, and ShareIntentSender performs the send. The sharing flag is set by show2 and
 * cleared on dismissal, so a second dialog cannot open while one is visible.
 */
package com.ss.common.share

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.ss.common.R

class ShareDialog(private val context: Context, private val shareText: String) {

    private var image: Bitmap? = null
    private var shareListener: ShareListener? = null
    private var imageSource:ShareSource?=null
    private var sharing: Boolean = false
    private var sourceEnabled:Boolean=true

    fun withImage(bitmap: Bitmap?) = apply { this.image = bitmap }
    fun withListener(listener: ShareListener) = apply { this.shareListener = listener }

    /**
     * Only http and https links change: a link with no query gets ?source=qq for channel qq, one
     * that already has a query gets &source=qq, and plain text passes through unchanged.
     */
    private fun appendSourceParam(url:String,source:String):String{
        var link = url
        if(link.startsWith("http://")||link.startsWith("https://")){
            link = if(!link.contains("?")) "$link?source=$source" else "$link&source=$source"
        }
        return link
    }

    private fun showDialog() {
        val dialog = Dialog(context, R.style.MGDialog)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setOnDismissListener {
            sharing = false
        }
        dialog.setContentView(R.layout.menu_share)
        val click = View.OnClickListener {
            // Every child of the share group must carry a String tag naming a channel, or the cast
            // throws; a tag missing from the table gives a null target.
            val clickedId = it.tag as String

            val target = getShareTargets()[clickedId]

            val url:String
            val ctx:Context
            val img:Bitmap?
            if(imageSource!=null){
                ctx = context
                url = appendSourceParam(imageSource!!.getImageUrl(clickedId),clickedId)
                img = imageSource!!.getImage(clickedId)
            }else{
                ctx = context
                url = appendSourceParam(shareText,clickedId)
                img = image
            }
            val shareSuccess = ShareIntentSender.send(ctx, target, url, img, sourceEnabled)

            // The listener hears of the tap whether or not the send succeeded; a failed send
            // leaves the dialog open and shows a toast.
            shareListener?.share(clickedId)
            if (shareSuccess) {
                dialog.dismiss()
            } else {
                Toast.makeText(context, R.string.app_not_installed, Toast.LENGTH_SHORT).show()
            }
        }


        // The preview reflects only the bitmap set with withImage, even when a ShareSource
        // supplies per-channel images.
        if (image != null) {
            dialog.findViewById<ImageView>(R.id.share_image).setImageBitmap(image)
            dialog.findViewById<TextView>(R.id.share_text).visibility = View.GONE
        } else {
            dialog.findViewById<TextView>(R.id.share_text).visibility = View.VISIBLE
            dialog.findViewById<TextView>(R.id.share_text).text = shareText
        }

        val shareGroup = dialog.findViewById<ViewGroup>(R.id.share_group)
        val childCount = shareGroup.childCount
        for (i in 0 until childCount) {
            val child = shareGroup.getChildAt(i)
            child.setOnClickListener(click)
        }

        dialog.show()
    }


    fun show2() {
        if (sharing) return
        sharing = true
        showDialog()
    }

    interface ShareListener{

        fun share(target:String?)

    }

    interface ShareSource{
        fun getImage(channel:String):Bitmap
        fun getImageUrl(channel: String):String
    }

    companion object {
        /**
         * Each target is a package name and an activity name separated by a semicolon.
         */
        private var facebookTarget = "com.facebook.katana;com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias"
        var whatsappTarget = "com.whatsapp;com.whatsapp.ContactPicker"
            get() = field

            private set
        private var instagramTarget = "com.instagram.android;com.instagram.share.handleractivity.ShareHandlerActivity"
        private var twitterTarget = "com.twitter.android;com.twitter.composer.ComposerActivity"
        private var wechatTarget = "com.tencent.mm;com.tencent.mm.ui.tools.ShareImgUI"
        private var wechatTimelineTarget = "com.tencent.mm;com.tencent.mm.ui.tools.ShareToTimeLineUI"
        private var qqTarget = "com.tencent.mobileqq;com.tencent.mobileqq.activity.JumpActivity"

        /**
         * The map copies the target strings when the companion initializes, so later changes to
         * the fields would not reach it.
         */
        private val shareTargets = mapOf("facebook" to facebookTarget,
                "whatsapp" to whatsappTarget,
                "instagram" to instagramTarget,
                "wechat" to wechatTarget,
                "wc_tl" to wechatTimelineTarget,
                "qq" to qqTarget,
                "twitter" to twitterTarget)

        fun getShareTargets() = shareTargets
    }
}
