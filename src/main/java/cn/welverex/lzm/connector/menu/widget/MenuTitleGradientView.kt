package cn.welverex.lzm.connector.menu.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import cn.welverex.lzm.connector.R

/**
 * 标题的渐变背景
 *
 */
class MenuTitleGradientView(context: Context, attr: AttributeSet?) :
    ConstraintLayout(context, attr) {

    private val colorList = mutableListOf<Int>()
    private val paint = Paint()

    init {
        // A layout gives this view no background, so it must ask to be drawn.
        setWillNotDraw(false)
    }

    /**
     * The ids are color resources resolved against the current context. One color fills the view;
     * a null or empty list makes the next draw use the translucent fill.
     */
    fun setColor(list: List<Int>?) {
        colorList.clear()
        list?.map { ContextCompat.getColor(context, it) }?.also { colorList.addAll(it) }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (colorList.size > 1) {
            paint.reset()
            // The gradient runs vertically and evenly spaced from top to bottom. LinearGradient
            // needs at least two colors, so a single color fills below.
            paint.shader = LinearGradient(
                0f,
                0f,
                0f,
                height.toFloat(),
                colorList.toIntArray(),
                null,
                Shader.TileMode.CLAMP
            )
            canvas?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        } else {
            paint.shader = null
            paint.color = colorList.firstOrNull() ?: ContextCompat.getColor(context, R.color.translucent)
            canvas?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        }
    }
}
