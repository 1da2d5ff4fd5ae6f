/*
 * Draws the drawable at its bounds so that its vertical centre matches the centre of the
 * surrounding text, and gives the line enough height to hold it.
 */
package cn.welverex.lzm.pservice.adapter.comment

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

/**
 * 与文字竖直居中对齐的图片(回复里的会员等级图标)
 */
class VerticalImageSpan(context: Context, resourceId: Int) : ImageSpan(context, resourceId) {

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        val rect = drawable.bounds
        if (fm != null) {
            val fontFm = paint.fontMetricsInt
            // With ascent -28 and descent 8 the text centre is -10, so a 40-pixel icon gets ascent
            // -30 and bottom 10 and can make the line taller.
            val centerY = fontFm.ascent + (fontFm.descent - fontFm.ascent) / 2
            val half = (rect.bottom - rect.top) / 2
            fm.ascent = centerY - half
            fm.top = fm.ascent
            fm.bottom = centerY + half
            fm.descent = fm.bottom
        }
        return rect.right
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val d = drawable
        canvas.save()
        val fm = paint.fontMetricsInt
        // Uses the same centre as getSize, measured from baseline y: (8 - 28) / 2 - 20 puts the
        // icon's top 30 pixels above the baseline.
        val transY = y + (fm.descent + fm.ascent) / 2 - (d.bounds.bottom - d.bounds.top) / 2
        canvas.translate(x, transY.toFloat())
        d.draw(canvas)
        canvas.restore()
    }
}
