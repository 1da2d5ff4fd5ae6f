/*
 * A background drawable that paints a rounded rectangle in bgColor over a blurred copy in
 * shadowColor, shifted by offsetX and offsetY. onBoundsChange insets the shape by shadowRadius on
 * every side and moves it against the offset, so the shifted shadow and its blur stay inside the
 * bounds. draw then paints the shadow first and the shape on top of it. The companion helper
 * installs it as a view's background.
 */
package cn.welverex.lzm.ugc.view

import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.View

/**
 * 带阴影的圆角底色
 */
class ShadowDrawable(
    private val bgColor: Int,
    private val shapeRadius: Int,
    private val shadowColor: Int,
    private val shadowRadius: Int,
    private val offsetX: Int,
    private val offsetY: Int
) : Drawable() {

    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = shadowColor
        // A shadowRadius of 0 or less sets no mask filter, so the shadow is drawn as a sharp copy.
        if (shadowRadius > 0) maskFilter = BlurMaskFilter(shadowRadius.toFloat(), BlurMaskFilter.Blur.NORMAL)
    }
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = bgColor }
    private var rect = RectF()

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        // Example: bounds 0,0,200,100 with shadowRadius 10 and offsetY 4 give a shape from y 6 to
        // 86. The shadow then sits at y 10 to 90, which leaves 10px below it for the blur.
        rect = RectF(
            (bounds.left + shadowRadius - offsetX).toFloat(), (bounds.top + shadowRadius - offsetY).toFloat(),
            (bounds.right - shadowRadius - offsetX).toFloat(), (bounds.bottom - shadowRadius - offsetY).toFloat()
        )
    }

    override fun draw(canvas: Canvas) {
        val shadowRect = RectF(rect.left + offsetX, rect.top + offsetY, rect.right + offsetX, rect.bottom + offsetY)
        canvas.drawRoundRect(shadowRect, shapeRadius.toFloat(), shapeRadius.toFloat(), shadowPaint)
        canvas.drawRoundRect(rect, shapeRadius.toFloat(), shapeRadius.toFloat(), bgPaint)
    }

    override fun setAlpha(alpha: Int) {
        shadowPaint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        shadowPaint.colorFilter = colorFilter
    }

    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        /**
         * 给 [view] 设置带阴影的圆角背景
         */
        @JvmStatic
        fun setShadowDrawable(view: View, bgColor: Int, shapeRadius: Int, shadowColor: Int, shadowRadius: Int, offsetX: Int, offsetY: Int) {
            // The view is switched to a software layer before the background is set, so the
            // blurred shadow is drawn through the software pipeline from the first draw.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
            view.background = ShadowDrawable(bgColor, shapeRadius, shadowColor, shadowRadius, offsetX, offsetY)
        }
    }
}
