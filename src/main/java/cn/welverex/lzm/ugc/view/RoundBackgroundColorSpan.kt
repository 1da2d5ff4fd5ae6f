/*
 * Replaces a run of text with a label: the text in textColor over a rounded rectangle of bgColor,
 * widened by a fixed padding on each side. getSize reports that widened width so the line reserves
 * room for it, and draw fills the same width.
 */
package cn.welverex.lzm.ugc.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

/**
 * 圆角底色标签(如 "活动"/"资讯"): 文字画在 [bgColor] 的圆角矩形上, 颜色为 [textColor]
 */
class RoundBackgroundColorSpan(private val bgColor: Int, private val textColor: Int) : ReplacementSpan() {

    private val padding = 8f

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        return (paint.measureText(text, start, end) + padding * 2).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val oldColor = paint.color
        val width = paint.measureText(text, start, end)
        paint.color = bgColor
        val fm = paint.fontMetrics
        // The box runs from the font's ascent to its descent around baseline y, and its corner
        // radius is a quarter of that height. With padding 8, text 40px wide gives a box 56px
        // wide.
        val rect = RectF(x, y + fm.ascent, x + width + padding * 2, y + fm.descent)
        canvas.drawRoundRect(rect, rect.height() / 4, rect.height() / 4, paint)
        paint.color = textColor
        canvas.drawText(text, start, end, x + padding, y.toFloat(), paint)
        // The paint is shared with the rest of the line, so its original color is put back for the
        // text drawn after this span.
        paint.color = oldColor
    }
}
