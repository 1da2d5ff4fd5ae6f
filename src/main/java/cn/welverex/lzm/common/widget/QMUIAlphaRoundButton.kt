package cn.welverex.lzm.common.widget

import android.content.Context
import android.util.AttributeSet

import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton

/**
 * 圆角按钮，按下和禁用时降低透明度（QMUIRoundButton 2.x already extends QMUIAlphaButton, so this
 * only gives the layouts their class name).
 */
open class QMUIAlphaRoundButton @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : QMUIRoundButton(context, attrs)
