/*
 * Renders a settings list of ConfigItem rows, each drawn with the layout registered for its type,
 * and routes user actions back through each item's listener as a (position, value) call. Rows
 * whose selected flag is set are drawn greyed with a lock icon. Touching such a row calls
 * AdapterListener.onGoPremium instead of the listener. Switch and text-option rows write their new
 * value into item.title themselves. Text, colour and icon rows only report a tap with an empty
 * value.
 */
package com.ss.berris.configs

import android.content.Context
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ss.a2is.aron.R
import com.ss.common.Logger
import com.ss.common.WrapImageLoader

class ConfigAdapter(private val context: Context, private val iGoPremium: AdapterListener) : BaseMultiItemQuickAdapter<ConfigItem, BaseViewHolder>() {

    interface AdapterListener {
        fun onGoPremium()
    }

    private val resources = context.resources

    /**
     * Each type maps to one layout. textOptionType reuses item_config_text, so both of these types
     * show their values through setValueText.
     */
    init {
        addItemType(ConfigItem.colorType(), R.layout.item_config_color)
        addItemType(ConfigItem.switchType(), R.layout.item_config_boolean)
        addItemType(ConfigItem.textType(), R.layout.item_config_text)
        addItemType(ConfigItem.iconTextType(), R.layout.item_config_text_icon)

        addItemType(ConfigItem.textOptionType(), R.layout.item_config_text)
        addItemType(ConfigItem.groupType(), R.layout.item_config_group)
        addItemType(ConfigItem.copyrightType(), R.layout.item_config_copyright)
    }

    private fun setValueText(baseViewHolder: BaseViewHolder, value: String) {
        if (value.startsWith("drawable://")) {
            baseViewHolder.setText(R.id.config_value, "")
            baseViewHolder.setVisible(R.id.config_value_image, true)
            WrapImageLoader.getInstance().displayImage(value, baseViewHolder.getView<ImageView>(R.id.config_value_image))
        } else {
            baseViewHolder.setText(R.id.config_value, value)
            baseViewHolder.setVisible(R.id.config_value_image, false)
        }
    }

    public override fun convert(baseViewHolder: BaseViewHolder, item: ConfigItem) {
        bindItem(baseViewHolder, item)
    }

    protected fun bindItem(baseViewHolder: BaseViewHolder, item: ConfigItem) {

        if (item.type == ConfigItem.groupType()) {
            baseViewHolder.setText(R.id.config_group, item.count)
        } else if (item.type == ConfigItem.copyrightType()) {
            return
        } else {
            baseViewHolder.setText(R.id.config_title, item.count)

            // item.span is set as the description only when it is non-zero.
            if (item.span != 0)
                baseViewHolder.setText(R.id.config_desc, item.span)

            val title = baseViewHolder.getView<TextView>(R.id.config_title)
            // Colours and the compound drawable are set in both branches because holders are
            // reused between locked and unlocked rows.
            if (item.selected) {
                baseViewHolder.setTextColor(R.id.config_title, resources.getColor(R.color.disabledTextColor))
                baseViewHolder.setTextColor(R.id.config_desc, resources.getColor(R.color.disabledTextColor))
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_locked, 0)
            } else {
                baseViewHolder.setTextColor(R.id.config_title, resources.getColor(R.color.baseTextColor))
                baseViewHolder.setTextColor(R.id.config_desc, resources.getColor(R.color.secondaryTextColor))
                title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
            }

            when (item.type) {
                // title must hold an integer string, which is used directly as the background
                // colour. toInt throws NumberFormatException on any other text.
                ConfigItem.colorType() -> baseViewHolder.setBackgroundColor(R.id.config_value, item.title.toInt())
                ConfigItem.switchType() -> {
                    // The old listener is cleared before setChecked, so binding a recycled switch
                    // does not fire the previous row's listener.
                    baseViewHolder.setOnCheckedChangeListener(R.id.config_value, null)
                    baseViewHolder.setChecked(R.id.config_value, item.title.toBoolean())
                    baseViewHolder.setOnCheckedChangeListener(R.id.config_value, object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
                            if (item.selected) {
                                // A locked switch is flipped back to its former state and the
                                // premium prompt is shown. The item's listener is not called.
                                buttonView.isChecked = !isChecked
                                iGoPremium.onGoPremium()
                                return
                            }
                            // title is updated before the listener runs, so a later rebind shows
                            // the new state.
                            item.title = isChecked.toString()
                            item.listener.invoke(baseViewHolder.adapterPosition, isChecked.toString())
                        }
                    })
                }

                ConfigItem.textType() -> {
                    setValueText(baseViewHolder, item.title)
                }
                ConfigItem.iconTextType() -> {
                    baseViewHolder.setOnClickListener(R.id.root, ClickListener(item, baseViewHolder))
                    baseViewHolder.setImageResource(R.id.config_icon, item.index)
                }
                ConfigItem.textOptionType() -> {
                    val index = item.title.toInt()
                    // A negative index skips setValueText.
                    if (index >= 0) {
                        val display = item.options!![index]
                        Logger.d("configs", "display ${baseViewHolder.adapterPosition} -> $display")
                        setValueText(baseViewHolder, display)
                    }
                    baseViewHolder.setOnClickListener(R.id.root, object : View.OnClickListener {
                        override fun onClick(v: View) {
                            if (item.selected) {
                                iGoPremium.onGoPremium()
                                return
                            }
                            // Cycles to the next option and wraps at the end. With 3 options,
                            // title "2" gives (2+1)%3 = 0, and title "-1" also gives 0.
                            val value = ((item.title.toInt() + 1) % item.options!!.size).toString()
                            Logger.d("configs", "change ${baseViewHolder.adapterPosition} -> $value")
                            // The listener receives the new index first. title is then updated and
                            // the row is rebound, so the new option is displayed.
                            item.listener.invoke(baseViewHolder.adapterPosition, value)
                            item.title = value
                            notifyItemChanged(baseViewHolder.adapterPosition)
                        }
                    })
                }
            }

            // Text and colour rows report a tap to their listener with an empty value, unless the
            // row is locked.
            if (item.type == ConfigItem.textType() || item.type == ConfigItem.colorType()) {
                baseViewHolder.setOnClickListener(R.id.root, object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (item.selected) {
                            iGoPremium.onGoPremium()
                            return
                        }
                        item.listener.invoke(baseViewHolder.adapterPosition, "")
                    }
                })
            }
        }
    }

    /**
     * Used for icon rows. Passes the holder's current adapter position and an empty value to the
     * item's listener.
     */
    internal class ClickListener(private val item: ConfigItem, private val holder: BaseViewHolder) : View.OnClickListener {
        override fun onClick(v: View) {
            item.listener.invoke(holder.adapterPosition, "")
        }
    }
}
