/*
 * Draws a rounded progress bar: a translucent white track across the whole view, and a white fill
 * whose width follows current divided by max as set through setData.
 */
package cn.welverex.lzm.user.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * 用户中心会员卡上的成长值进度条：setData(下一等级所需成长值, 当前成长值)
 */
class LzmVipLineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var max = 0
    private var current = 0

    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#33FFFFFF") }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    private val rect = RectF()

    fun setData(max: Int, current: Int) {
        this.max = max
        this.current = current
        invalidate()
    }

    /**
     * 0..1
     */
    fun progress(): Float = if (max <= 0) 1f else (current.toFloat() / max).coerceIn(0f, 1f)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A radius of half the height makes both ends of each bar fully round.
        val radius = height / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, bgPaint)
        // The fill reuses the same RectF. With width 300, max 1000 and current 250, it ends at 75.
        // A max of zero or less draws a full bar, and ratios outside 0 to 1 are clamped.
        rect.set(0f, 0f, width * progress(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, progressPaint)
    }
}
