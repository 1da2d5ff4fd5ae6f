/*
 * A FrameLayout that paints its whole area with a vertical gradient from currentColor at the top
 * to endColor at the bottom; startColor and endColor come from the IndexTopGradientView
 * attributes. changeColorOffset moves currentColor from lastColor toward a target color by an
 * offset and redraws. resetOffset makes the current color the base for the next transition.
 * lastPosition and lastOffset detect a drop to offset 0 at a different position, and the code
 * treats that as a finished transition.
 */
package cn.welverex.lzm.scaffold.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.util.myColor
import cn.welverex.lzm.scaffold.R

/**
 * 首页顶部渐变工具条
 *
 */
class IndexTopGradientView @JvmOverloads constructor(context: Context, attr: AttributeSet?) : FrameLayout(context, attr) {

    /**
     * 从上到下颜色
     */
    private var startColor: Int = ContextCompat.getColor(context, R.color.translucent)
    private var endColor: Int = ContextCompat.getColor(context, R.color.translucent)

    private val paint = Paint()

    /**
     * Public, so callers can also set it directly; onDraw reads it on every draw.
     */
    var currentColor = startColor
    private var lastPosition  = 0  // 上一次发生颜色变化的下标
    private var lastOffset = 0f // 上一次变化偏移量
    private var lastColor = startColor
    private var newColor = startColor

    /**
     * currentColor, lastColor and newColor take the layout's startColor until changeColorOffset is
     * called.
     */
    init {
        val array = context.obtainStyledAttributes(attr, R.styleable.IndexTopGradientView)
        startColor = array.getColor(R.styleable.IndexTopGradientView_startColor, startColor)
        endColor = array.getColor(R.styleable.IndexTopGradientView_endColor, endColor)
        array.recycle()
        currentColor = startColor
        lastColor = startColor
        newColor = startColor
        // Without a background a FrameLayout skips onDraw.
        setWillNotDraw(false)
    }

    /**
     * 重置颜色渐变偏移量
     */
    fun resetOffset() {
        lastOffset = 0f
        lastColor = currentColor
    }

    /**
     * @param newColor 新颜色
     * @param offset 偏移量
     */
    fun changeColorOffset(newColor: Int, offset: Float, position: Int = -1) {
        // For example, after offset 0.6 at position 2, a call with offset 0 at position 3 yields
        // 1. The stored state is kept, so the color becomes the previous target rather than
        // snapping back to lastColor; the newColor argument is ignored in that case.
        val realOffset = if (lastOffset != 0f && offset == 0f && position != lastPosition) {
            1f
        } else {
            lastPosition = position
            lastOffset = offset
            this.newColor = newColor
            offset
        }

        // If myColor throws, currentColor keeps its old value and no redraw is requested.
        try {
            currentColor = myColor(realOffset, lastColor, this.newColor)
            invalidate()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)

        // The paint is reset and a new gradient is built on each draw, so a change in height is
        // picked up.
        paint.reset()
        // With null positions, the three colors sit at 0, 0.5 and 1. The top half is solid
        // currentColor and the bottom half fades to endColor.
        paint.shader =
            LinearGradient(0F,  0F, 0F, height.toFloat(), intArrayOf(currentColor, currentColor, endColor), null, Shader.TileMode.CLAMP)
        canvas?.drawRect(0F, 0F, width.toFloat(), height.toFloat(), paint)
    }
}
