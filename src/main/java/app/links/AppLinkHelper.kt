/*
 * Builds Play Store share links with a URL-encoded referrer, turns incoming Firebase dynamic links
 * into a decrypted payload passed to a callback, and builds the "follow us" settings entries and a
 * store button for dialogs. Almost all of it lives in the companion object LinkUtils, so callers
 * use it without an instance. An instance holds the activity, the billing manager and an optional
 * LoginResultRouter, and forwards activity results to that router.
 */
package app.links

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import billing.PremiumBillingManager
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.ss.a2is.aron.R
import com.ss.aris.open.pipes.MarketingHelper
import com.ss.berris.accounts.LoginResultRouter
import com.ss.berris.configs.ConfigItem
import com.ss.berris.impl.BerrisPreferences
import com.ss.berris.store.StoreFragment
import com.ss.berris.themes.Theme
import com.ss.common.Logger
import indi.shinado.piping.bill.IBillManager
import indi.shinado.piping.bill.PurchaseItemCallback
import indi.shinado.piping.utils.WebsiteUtil
import java.net.URLEncoder

class AppLinkHelper(
        private val context: FragmentActivity,
        private val billingManager: PremiumBillingManager) {

    private var accounts: LoginResultRouter? = null

    fun reset() {

    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // When no router is held, the activity result is dropped.
        accounts?.forwardActivityResult(requestCode, resultCode, data)
    }

    companion object LinkUtils {
        /**
         * Returns the companion itself, so AppLinkHelper.utils.x and AppLinkHelper.x reach the
         * same members.
         */
        val utils: LinkUtils get() = this

        fun getAppPackage(): String = "com.ss.aris"

        /**
         * The referrer starts as a query string of the stored original value and pkg, and gets
         * configs appended only when it is non-null and non-empty. The whole string is then
         * URL-encoded as one value, so its & and = stay inside the referrer parameter. For
         * example, pkg "a.b" with no configs gives referrer=original%3D<original>%26pkg%3Da.b.
         */
        fun buildShareLink(context: Context, pkg: String, configs: String? = null): String{
            val pre = BerrisPreferences(context)
            var source = "original=${pre.getOriginal()}&pkg=$pkg"
            configs?.let {
                if(it.isNotEmpty()){
                    source += "&configs=$it"
                }
            }
            val shareLink = "https://play.google.com/store/apps/details?id=$pkg&referrer=${URLEncoder.encode(source, "utf-8")}"
            return shareLink
        }

        fun isSupported(): Boolean = true

        fun isReady(): Boolean = true

        /** Whether a user is signed in, per the app's UserManager. */
        fun isLoggedIn(): Boolean = indi.shinado.piping.account.UserManager(com.ss.common.AppContext.getInstance()).isLoggedIn

        /**
         * Returns items in a fixed order: a header, two link items and a section-end marker. Each
         * link's click lambda ignores its two parameters and opens a fixed profile URL through
         * WebsiteUtil.
         */
        fun getFollowItems(context: Context): List<ConfigItem> {
            val list = ArrayList<ConfigItem>()


            list.add(ConfigItem(R.string.title_config_follow_us))

            ConfigItem(ConfigItem.types.linkType(),
                    R.string.twitter, R.string.follow_me_on_twitter, "", { t, c ->
                WebsiteUtil.start(context, "https://twitter.com/example_app")
            }).apply {
                // setIndex gets the drawable resource used as the entry's icon.
                setIndex(R.drawable.ic2_twitter)
                list.add(this)
            }

            ConfigItem(ConfigItem.types.linkType(),
                    R.string.facebook, R.string.follow_me_on_facebook, "", { t, c ->
                WebsiteUtil.start(context, "https://www.facebook.com/exampleapp")
            }).apply {
                setIndex(R.drawable.ic2_facebook)
                list.add(this)
            }


            list.add(ConfigItem.types.sectionEnd())

            return list

        }

        /**
         * The listeners are bound to the activity, so they are removed when it stops and may then
         * never fire. Otherwise then is called once: with the decrypt result of the link's
         * encrypted query parameter, or with null when no link is found or the lookup fails.
         */
        fun resolveDynamicLink(activity: Activity, intent: Intent, then: (String?) -> Unit){
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(intent)
                    .addOnSuccessListener(activity) {
                        log("dynamic link succeed")
                        if(it != null){
                            val deepLink = it.link
                            log("dynamic link -> ${deepLink}")
                            // A missing link or parameter is passed to decrypt as an empty string,
                            // not as null.
                            val decryption = MarketingHelper.decrypt(deepLink?.getQueryParameter("encrypted") ?: "")
                            log("dynamic link decryption -> $decryption")
                            then.invoke(decryption)
                        }else{
                            log("dynamic link -> null")
                            then.invoke(null)
                        }

                    }.addOnFailureListener(activity) { e ->
                        e.printStackTrace()
                        log("dynamic link failed")
                        then.invoke(null)
                    }
        }

        /**
         * Tests only the prefix; the rest of the id is not checked.
         */
        fun isPlayStoreId(id: String): Boolean = id.startsWith("GPA")

        fun startPurchase(activity: Activity, theme: Theme, billingManager: IBillManager, callback: PurchaseItemCallback){

        }

        private fun log(msg: String){
            Logger.d("DynamicLink", msg)
        }

        /**
         * Does nothing when the dialog's layout has no btn_more view. Otherwise a click opens the
         * store for the dialog context's own package, then dismisses the dialog.
         */
        fun bindMoreButton(dialog: Dialog){
            val ctx = dialog.context
            dialog.findViewById<View>(R.id.btn_more)?.setOnClickListener {
                StoreFragment.launch(ctx, ctx.packageName)
                dialog.dismiss()
            }
        }
    }

}
