package cn.welverex.lzm.common.widget

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.SwitchCompat

/**
 * 开关按钮（设置页的通知声音、振动）：setChecked 与 setOnCheckedChangeListener 同 CompoundButton。
 */
open class SwitchButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.appcompat.R.attr.switchStyle
) : SwitchCompat(context, attrs, defStyleAttr)
