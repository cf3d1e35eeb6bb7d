/*
 * Shows a bottom-sheet grid of every plugin from PluginFactory so the user can pick one for a
 * slot. A plugin counts as free when the user is VIP, the plugin is free, or it is already
 * unlocked. Free plugins are applied at once through the remote activity and the dialog closes. A
 * locked plugin instead becomes the selection, is previewed through the caller's callback, and
 * enables a purchase button. Closing the dialog then either plays an ad before keeping the preview
 * or posts an interstitial event. The purchase and theme paths swap out that dismiss listener, so
 * its handling is skipped.
 */
package com.ss.berris.home

import android.graphics.Rect
import android.os.Handler
import android.view.View
import android.view.animation.OvershootInterpolator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import billing.BillingConstants
import billing.BillingManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.util.DisplayUtil
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ss.arison.plugins.IPluginSetting
import com.ss.arison.plugins.PluginFactory
import com.ss.arison.plugins.PluginObj
import com.ss.berries.R
import com.ss.berris.StartInterstitialEvent
import com.ss.berris.analystics.Analystics
import com.ss.berris.billings.PremiumChangeEvent
import com.ss.berris.impl.BerrisPreference
import com.ss.berris.impl.Methods
import com.ss.views.CodingTextView
import configs.RemoteConfig
import indi.shinado.piping.bill.PurchaseItem
import indi.shinado.piping.bill.PurchaseItemCallback
import org.greenrobot.eventbus.EventBus

/**
 * pluginId is the plugin already in the slot; the preview callback is given it with cancel set to
 * true whenever a choice is reverted.
 */
class SelectPluginV3Dialog(val slot: Int, val pluginId: Int, val home: Home, val billingManager: BillingManager) {

    private val mContext = home
    /**
     * The VIP state and the unlocked list are read once, when the dialog is built, so changes made
     * while it is open are not seen by isFree.
     */
    private val isVIP = home.isVIP()
    private val unlockedItems: String = BerrisPreference(home).getUnlockedItems()
    /**
     * Position in data of the locked plugin being previewed; -1 means nothing is selected, and the
     * dismiss listener then does nothing.
     */
    private var selection = -1
    private val hasSubs = RemoteConfig().getBoolean(home, RemoteConfig.HAS_SUBSCRIPTION, RemoteConfig.DEFAULT_HAS_SUBSCRIPTION)

    val data = PluginFactory.getAll()

    val pluginsAdapter = object : BaseQuickAdapter<PluginObj, BaseViewHolder>(R.layout.layout_tutorial_item, data) {
        override fun convert(helper: BaseViewHolder, item: PluginObj) {
            helper.setImageResource(R.id.item_image, item.preview)
            val isTick = helper.getView<View>(R.id.item_tick)
            // Every item is rebound after notifyDataSetChanged, so only the selected position
            // shows the boundary. Its tick starts at zero alpha and scale, then overshoots to full
            // size over 200 ms.
            if (selection == helper.adapterPosition) {
                helper.setVisible(R.id.item_boundary, true)
                isTick.alpha = 0f
                isTick.scaleX = 0f
                isTick.scaleY = 0f
                isTick.visibility = View.VISIBLE
                isTick.animate().alpha(1f).scaleY(1f).scaleX(1f).setDuration(200).setInterpolator(OvershootInterpolator()).start()
            } else {
                helper.setVisible(R.id.item_boundary, false)
                isTick.visibility = View.GONE
            }
        }
    }


    fun show(preview: (pluginId: Int, cancel: Boolean) -> Unit) {
        val dialog = BottomSheetDialog(mContext, com.ss.views.R.style.MGDialog_Tutorial)
        dialog.setContentView(R.layout.dialog_select_plugin_v3)
        dialog.show()
        dialog.setOnCancelListener {
        }

        // A true result keeps the current preview; false reverts to pluginId. The dismiss listener
        // is emptied before dismissing so the selection handling below does not also run.
        mContext.displayThemes("PL4", dialog.findViewById<RecyclerView>(R.id.themeRv)!!) { data ->
            if (data) {
                //do nothing
            } else {
                preview.invoke(pluginId, true)
            }

            dialog.setOnDismissListener {

            }
            dialog.dismiss()
        }

        dialog.setOnDismissListener {
            if (selection != -1) {
                val id = data[selection].id
                // When a different plugin is selected, a successful ad keeps previewing it (cancel
                // false) and a failed one reverts to pluginId. Reselecting the current plugin only
                // posts the interstitial event.
                if (pluginId != id) {
                    home.watchAdToUnlock("previewPlugin", "", false) {
                        if (it) {
                            preview.invoke(id, false)
                        } else {
                            preview.invoke(pluginId, true)
                        }
                    }
                } else {
                    EventBus.getDefault().post(StartInterstitialEvent(StartInterstitialEvent.From.PLUGINS))
                }
            }
        }
        // Fills the cached single-purchase price if needed, so the label set on selection can show
        // it.
        getPrice()
        val ctv = dialog.findViewById<CodingTextView>(com.ss.a2is.aron.R.id.button_ctv)!!
        ctv.setText(com.ss.arison.R.string.apply)
        val handler = Handler()

        val btnEarnPoints = dialog.findViewById<View>(com.ss.a2is.aron.R.id.btn_earn_points)!!
        // Stays disabled until a locked plugin is selected, so selection is at least 0 by the time
        // the purchase callback reads data[selection].
        btnEarnPoints.isEnabled = false
        btnEarnPoints.setOnClickListener {
            // The remote config flag picks the monthly subscription or the one-time product, and
            // the button label follows the same flag.
            billingManager.startPurchase(if (hasSubs) BillingConstants.SUB_MONTHLY else BillingConstants.INAPP_SINGLE,
                    object : PurchaseItemCallback {
                        override fun onPurchasesUpdated(purchase: PurchaseItem?) {
                            // Posted through the handler created in show, so the dialog is touched
                            // on that thread's looper rather than the billing callback's thread.
                            handler.post {
                                // Replacing the listener skips the ad gate after a purchase; the
                                // selected id is then passed with cancel set to true.
                                dialog.setOnDismissListener {
                                    preview.invoke(data[selection].id, true)
                                }
                                dialog.dismiss()

                                // The premium flag and PremiumChangeEvent are set only on the
                                // subscription path.
                                if (hasSubs) {
                                    BerrisPreference(mContext).premiumVIP = true
                                    EventBus.getDefault().post(PremiumChangeEvent(true, true))
                                }
                            }
                        }

                        override fun onPurchaseCancelled(purchase: PurchaseItem?, responseCode: Int) {
                            // The selection-based dismiss listener is normally still set here, so
                            // a cancelled purchase falls through to the ad gate.
                            dialog.dismiss()
                        }
                    }
            )
        }

        val listLayout = dialog.findViewById<View>(R.id.layout_plugins)!!
        listLayout.visibility = View.VISIBLE

        val recyclerView = dialog.findViewById<RecyclerView>(com.talsavia.core.R.id.recyclerView)!!

        recyclerView.layoutManager = GridLayoutManager(mContext, 3)
        pluginsAdapter.setNewData(data)
        recyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            // With 2dp spacing, each item gets a 2dp top margin and 1dp on each side, so
            // neighbours sit 2dp apart.
            val spacing = DisplayUtil.dip2px(mContext, 2f)
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                outRect.top = spacing.toInt()
                outRect.left = (spacing / 2).toInt()
                outRect.right = (spacing / 2).toInt()
            }
        })

        recyclerView.addOnItemTouchListener(object : OnItemClickListener() {
            override fun onSimpleItemClick(adpt: BaseQuickAdapter<*, *>, view: View, position: Int) {
                val p = pluginsAdapter.getItem(position)

                if (p != null) {
                    if (isFree(p)) {
                        report("config", "free_apply")
                        apply(p)
                    } else if (!Methods.isAdsDisabled()) {
                        selection = position
                        pluginsAdapter.notifyDataSetChanged()
                        ctv.setTextAutoTyping(if (hasSubs) mContext.getString(R.string.apply_free_trial) else BillingConstants.PRICE_SINGLE + " " + mContext.getString(R.string.purchase), {})
                        btnEarnPoints.isEnabled = true
                        preview.invoke(p.id, false)
                    } else {
                        goPremium("selectWidget") {
                            if (it) {
                                apply(p)
                            }
                        }
                    }
                }
            }

            private fun apply(p: PluginObj) {
                report("select", p.id.toString())

                (home.mRemoteActivity as IPluginSetting).select(slot, p.id)
                try {
                    dialog?.dismiss()
                } catch (e: Exception) {

                }
            }
        })

        // The adapter is attached 100 ms later, after the sheet is already showing.
        Handler().postDelayed({ recyclerView.adapter = pluginsAdapter }, 100)
    }

    private fun getPrice() {
        // The product details are queried only while the cached price is empty, and the first
        // result's price is stored.
        if (BillingConstants.PRICE_SINGLE.isEmpty()) {
            billingManager.querySkuDetails(listOf(BillingConstants.INAPP_SINGLE), BillingConstants.INAPP) { list ->
                if (list != null && list.isNotEmpty()) {
                    BillingConstants.PRICE_SINGLE = list[0].price
                }
            }
        }
    }

    private fun isFree(p: PluginObj): Boolean {
        // For example, a plugin with id 7 counts as unlocked if the stored string contains
        // "plugin7".
        return isVIP || p.isFree || unlockedItems.contains("plugin" + p.id)
    }

    private fun goPremium(from: String, then: (ok: Boolean) -> Unit) {
        mContext.goPremium(true, from) { then(it) }
    }

    /**
     * Every event is logged under the "PL4" category, the same tag passed to displayThemes.
     */
    private fun report(key: String, value: String = "") {
        Analystics.report(mContext, "PL4", key, value)
    }
}
