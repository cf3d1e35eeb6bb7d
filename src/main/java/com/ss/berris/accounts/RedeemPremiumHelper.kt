/*
 * Redeems a premium code entered by the user through a chain of asynchronous steps. It finds the
 * code in the remote "Premium" table and makes sure a user is logged in, opening LoginActivity and
 * waiting for a UserLoginEvent if none is. It then writes that user onto the code record, sets
 * isVIP on the user's "Users" record, and finally sets the local premium flag. One loading dialog
 * covers the whole chain and is dismissed on success or on any failure. begin registers this
 * object with EventBus so the login event can resume a pending redeem, and end unregisters it.
 */
package com.ss.berris.accounts

import android.app.Dialog
import android.content.Context
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.ss.berries.R
import com.ss.berris.analystics.Analystics
import com.ss.berris.billings.PremiumChangeEvent
import com.ss.berris.impl.BerrisPreference
import com.ss.common.Logger
import indi.shinado.piping.account.UserInfo
import indi.shinado.piping.account.UserLoginEvent
import indi.shinado.piping.account.UserManager
import indi.shinado.piping.saas.IFoundCallback
import indi.shinado.piping.saas.ISObject
import indi.shinado.piping.saas.ISucceedCallback
import indi.shinado.piping.saas.SaasFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class RedeemPremiumHelper(val activity: Context) {

    val userManager: UserManager = UserManager(activity)
    var progressDialog:AlertDialog?=null
    /**
     * Holds the continuation of a redeem that is waiting for login. It is reset to a no-op after
     * it runs, so a later login event cannot repeat the redeem.
     */
    private var loginRunnable: (UserInfo) -> Unit = {}

    /**
     * Starts a redeem with no follow-up action. If login is needed, the stored continuation only
     * runs while this helper is registered with EventBus, which begin does.
     */
    fun redeem(code: String) {
        redeem(code, {})
    }

    fun begin(then: () -> Unit) {
        EventBus.getDefault().register(this)

        val dialog = Dialog(activity,com.ss.views.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_enter_redeem_code)

        // Cancelling with back or a touch outside the dialog still runs the caller's follow-up.
        dialog.setOnCancelListener { then() }

        dialog.show()
        val editText = dialog.findViewById<EditText>(R.id.redeem_code_input)
        dialog.findViewById<View>(R.id.btn_go_redeem).setOnClickListener {
            // The code is read at click time. Dismissing the dialog does not stop the lookup,
            // which runs asynchronously. The caller's then is only invoked from the failure
            // dialogs.
            redeem(editText.text.toString(), then)
            dialog.dismiss()
        }

        dialog.findViewById<View>(R.id.cancel).setOnClickListener {
            then()
            dialog.dismiss()
        }

    }

    fun end() {
        // Exceptions from unregistering are swallowed, so end never throws.
        try {
            EventBus.getDefault().unregister(this)
        } catch (e: Exception) {
        }
    }

    /**
     * Receives every login event while registered. With no pending redeem, loginRunnable is the
     * empty default.
     */
    @Subscribe
    fun onUserLogin(event: UserLoginEvent) {
        report(activity, "logged_in")
        loginRunnable.invoke(event.user)
        loginRunnable = {}
    }

    private fun redeem(code: String, then: () -> Unit) {
        report(activity, "redeem")
        displayLoadingDialog(R.string.loading)
        // Looks for an exact match on the code and uses only the first result.
        SaasFactory.getQuery(activity, "Premium").equalTo("code", code).find(object : IFoundCallback {
            override fun found(list: MutableList<out ISObject>?) {
                if (list == null || list.isEmpty()) {
                    report(activity, "notFound")
                    redeemFailed(R.string.redeem_code_not_found, then)
                } else {
                    val obj = list[0]
                    loginForRedeem(code, obj, then)
                }
            }

            override fun onFailed() {
                report(activity, "failed3")
                // "nil" is inserted into the failure message's placeholder.
                redeemFailed("nil", then)
            }
        })
    }

    private fun loginForRedeem(code: String, obj: ISObject, then: () -> Unit) {
        val user = userManager.user
        if (user != null) {
            // The platform is always passed as an empty string.
            onUserLogin(user, code, obj, "", then)
        } else {
            report(activity, "login")
            // The closure captures the code, the found record and the follow-up until login
            // completes.
            loginRunnable = { onUserLogin(it, code, obj, "", then) }
            LoginActivity.start(activity)
        }
    }

    private fun onUserLogin(userInfo: UserInfo, code: String, obj: ISObject, platform:String, then: () -> Unit) {
        report(activity, "logged_in")

        //bind userId, only after success, then to the second stage
        val string = obj.getString("userId")
        Logger.d("RedeemHelper", "userId: $string")
        // A code can be claimed if its userId is null or empty, or if it already belongs to this
        // user. For example, a stored "u1" with current user "u2" fails, while "u1" goes on and
        // saves again.
        if (!string.isNullOrEmpty() && string != userInfo.id) {
            report(activity, "notMatch")
            redeemFailed(R.string.redeem_user_not_matched, then)
            return
        }

        obj.put("userId", userInfo.id)
        obj.put("nickname", userInfo.nickName)
        obj.put("email", userInfo.email)
        obj.put("platform", platform)
        // The first stage writes the owner fields, and only a successful save moves on to marking
        // the user as VIP.
        obj.save(object : ISucceedCallback {
            override fun onSucceed(key: String?) {
                report(activity, "redeem1stSucceed")
                updateUserInfo(userInfo)
            }

            override fun onFail(msg: String?) {
                report(activity, "failed2")
                redeemFailed("error:2", then)
            }
        })
    }

    /**
     * Second stage. Its failure paths pass dismissLoadingDialog as the follow-up, not the caller's
     * then.
     */
    private fun updateUserInfo(userInfo: UserInfo) {
        SaasFactory.getQuery(activity, "Users")
                .equalTo("objectId", userInfo.id)
                .find(object : IFoundCallback {
                    override fun found(list: MutableList<out ISObject>?) {
                        if (list != null && list.isNotEmpty()) {
                            val obj = list[0]
                            obj.put("isVIP", true)
                            obj.save(object : ISucceedCallback {
                                override fun onSucceed(key: String?) {
                                    redeemSucceed()
                                }

                                override fun onFail(msg: String?) {
                                    // A failed VIP save only closes the loading dialog. No error
                                    // is shown and the local flag stays unchanged.
                                    dismissLoadingDialog()
                                }
                            })
                        } else {
                            redeemFailed(R.string.redeem_user_not_found) { dismissLoadingDialog() }
                        }
                    }

                    override fun onFailed() {
                        report(activity, "failed4")
                        redeemFailed("error:4") { dismissLoadingDialog() }
                    }

                })
    }

    /**
     * Shows msg as-is. The Int overload below resolves a string resource instead. then runs when
     * the alert is dismissed by any means.
     */
    private fun redeemFailed(msg: String, then: () -> Unit) {
        dismissLoadingDialog()

        AlertDialog.Builder(activity)
                .setTitle(R.string.redeem_premium_failed)
                .setMessage(activity.getString(R.string.redeem_premium_failed_hint, msg))
                .setPositiveButton(com.ss.arison.R.string.ok, null)
                .setOnDismissListener {
                    then()
                }
                .show()
    }

    private fun redeemFailed(msg: Int, then: () -> Unit) {
        dismissLoadingDialog()

        AlertDialog.Builder(activity)
                .setTitle(R.string.redeem_premium_failed)
                .setMessage(activity.getString(R.string.redeem_premium_failed_hint, activity.getString(msg)))
                .setPositiveButton(com.ss.arison.R.string.ok, null)
                .setOnDismissListener {
                    then()
                }
                .show()
    }

    internal fun redeemSucceed() {
        report(activity, "succeed")
        // The local flag is set only after both remote saves have succeeded.
        BerrisPreference(activity).isPremiumVIP = true
        // Tells other EventBus subscribers that the user is now premium.
        EventBus.getDefault().post(PremiumChangeEvent(true))
        dismissLoadingDialog()

        displayPremiumDialog()
    }

    private fun displayPremiumDialog() {
        val dialog = Dialog(activity, com.ss.views.R.style.MGDialog)
        dialog.setContentView(R.layout.dialog_become_premium)
        dialog.show()
        // The safe call tolerates a layout without btn_ok.
        dialog.findViewById<View>(R.id.btn_ok)?.setOnClickListener {
            dialog.dismiss()
        }
    }

    private fun displayLoadingDialog(title: Int) {
        // The context is wrapped in an AppCompat dialog theme before the builder uses it.
        progressDialog = AlertDialog.Builder(ContextThemeWrapper(activity,com.ss.views.R.style.Theme_AppCompat_Dialog))
                .setTitle(title)
                .setView(R.layout.dialog_loading)
                .show()
    }

    internal fun dismissLoadingDialog() {
        // Clearing the reference makes repeated dismiss calls harmless.
        progressDialog?.dismiss()
        progressDialog = null
    }
    companion object {
        /**
         * Every step is reported under the "RedeemPremium" category, with value naming the step or
         * failure.
         */
        fun report(context: Context, value: String) {
            Analystics.report(context, "RedeemPremium", value)
        }
    }
}
