/*
 * Shows one attribute value as a bold, centred, padded label, and keeps that value's isSelected
 * flag in step with the view's selected state. bind copies the value's text and selection onto the
 * view, and setSelected writes any later change back into the value.
 */
package cn.welverex.lzm.ec.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.AttributeValueEntity

class SpecificationsItemView constructor(context: Context, attr: AttributeSet? = null) : AppCompatTextView(context, attr) {
    var value: AttributeValueEntity? = null

    init {

        background = ContextCompat.getDrawable(context, R.drawable.ec_bg_item_dialog_specification_adapter_text)
        // Uses the theme-aware lookup from API 23 (M) on. If the lookup fails, the error is
        // printed and the default text color stays.
        try {
            val csl: ColorStateList
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                csl = context.resources.getColorStateList(R.color.ec_color_item_dialog_specification_adapter_text, context.theme)
            } else {
                csl = context.resources.getColorStateList(R.color.ec_color_item_dialog_specification_adapter_text)
            }
            setTextColor(csl)
        } catch (e: Exception) {
            e.printStackTrace()
        }


        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.toFloat())
        typeface = Typeface.defaultFromStyle(Typeface.BOLD)

        // dp2px converts these to pixels for the current display, giving 12dp of padding at the
        // sides and 6dp at the top and bottom.
        val paddingVertical = dp2px(context, 6)
        val paddingHorizontal = dp2px(context, 12)

        setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical)
        gravity = Gravity.CENTER

    }


    fun bind(value: AttributeValueEntity, selectListener: (SpecificationsItemView, AttributeValueEntity, isLoad: Boolean) -> Unit) {
        this.value = value
        text = value.attributeValue
        isSelected = value.isSelected

        // The listener is told only about values that are already selected, and the third argument
        // is false for this call made from bind.
        if (value.isSelected) selectListener.invoke(this, value, false)

    }

    /**
     * Writes the new state back into the bound value, so the entity follows both user toggles and
     * the assignment in bind. Before bind, value is null and only the view changes.
     */
    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        this.value?.isSelected = selected
    }


}
