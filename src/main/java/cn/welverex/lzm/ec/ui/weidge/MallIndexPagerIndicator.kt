/*
 * Draws one filled rounded rectangle behind the tab titles. The navigator hands over title
 * positions through onPositionDataProvide, and each onPageScrolled moves the rectangle between the
 * current and next title by the scroll fraction. Page selection and scroll-state changes are
 * ignored.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

/**
 * 商城首页分组标签的指示器：在当前标题后面画一块圆角色块，随翻页在两个标题之间滑动
 */
class MallIndexPagerIndicator(context: Context) : View(context), IPagerIndicator {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val rect = RectF()
    private var positionDataList: List<PositionData>? = null
    private var verticalPadding = 0
    private var horizontalPadding = 0
    private var roundRadius = 0f

    fun setFillColor(color: Int) {
        paint.color = color
        invalidate()
    }

    /**
     * Padding changes do not redraw; they take effect from the next onPageScrolled.
     */
    fun setVerticalPadding(padding: Int) {
        verticalPadding = padding
    }

    fun setHorizontalPadding(padding: Int) {
        horizontalPadding = padding
    }

    fun setRoundRadius(radius: Int) {
        roundRadius = radius.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        val list = positionDataList
        // Until positions arrive, rect stays all zero, so onDraw shows nothing.
        if (list.isNullOrEmpty()) {
            return
        }
        val current = FragmentContainerHelper.getImitativePositionData(list, position)
        // position + 1 is asked for even on the last title, and getImitativePositionData builds
        // positions beyond the list rather than indexing past it.
        val next = FragmentContainerHelper.getImitativePositionData(list, position + 1)
        // Edges move linearly. With current 0..100, next 100..180, padding 10 and offset 0.5, left
        // is 60 and right is 130. Top and bottom come from the current title only.
        rect.left = current.mLeft + horizontalPadding + (next.mLeft - current.mLeft) * positionOffset
        rect.top = (current.mTop + verticalPadding).toFloat()
        rect.right = current.mRight - horizontalPadding + (next.mRight - current.mRight) * positionOffset
        rect.bottom = (current.mBottom - verticalPadding).toFloat()
        invalidate()
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPositionDataProvide(dataList: List<PositionData>) {
        positionDataList = dataList
    }
}
