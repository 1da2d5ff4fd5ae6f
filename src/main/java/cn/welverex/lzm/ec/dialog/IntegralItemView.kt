/*
 * Draws one selectable attribute value as a bold, padded, centered text chip, with its background
 * and text colors taken from resources. bind shows an AttributeValueEntity and reports it if it
 * arrives already selected. setSelected keeps the entity's isSelected in step with the view.
 */
package cn.welverex.lzm.ec.dialog

import android.content.Context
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

class IntegralItemView @JvmOverloads constructor(context: Context, attr: AttributeSet? = null) : AppCompatTextView(context, attr) {
  init {
    background = ContextCompat.getDrawable(context, R.drawable.ec_bg_item_dialog_specification_adapter_text)
    try {
      // From API 23 the color list is resolved against the theme; older versions use the unthemed
      // call, and any failure keeps the default color.
      setTextColor(if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        context.resources.getColorStateList(R.color.ec_color_item_dialog_specification_adapter_text, context.theme)
      } else {
        context.resources.getColorStateList(R.color.ec_color_item_dialog_specification_adapter_text)
      })
    } catch (e: Exception) {
      e.printStackTrace()
    }
    this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
    this.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
    val dp6 = context.dp2px(6)
    val dp12 = context.dp2px(12)
    this.setPadding(dp12, dp6, dp12, dp6)
    this.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL
  }

  var value: AttributeValueEntity? = null
  fun bind(value: AttributeValueEntity, selectListener: (IntegralItemView, AttributeValueEntity, Boolean) -> Unit) {
    // value is set first so that the setSelected call below writes back to this entity, not the
    // previous one.
    this.value = value
    this.text = value.attributeValue
    this.isSelected = value.isSelected
    if (value.isSelected) {
      // A preselected value is reported at bind time, with false as the third argument.
      selectListener.invoke(this, value, false)
    }
  }

  override fun setSelected(selected: Boolean) {
    super.setSelected(selected)
    // A safe call, because selection can change before bind has assigned value.
    this.value?.isSelected = selected
  }
}
