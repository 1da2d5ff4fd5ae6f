/*
 * Draws one bitmap as a MagicIndicator pager indicator that slides along the bottom of the tabs.
 * onPositionDataProvide stores the tab geometry. onPageScrolled turns the current position and
 * scroll offset into a left and top coordinate and requests a redraw, and onDraw paints the bitmap
 * there. Until the first scroll callback, the bitmap sits at 0,0.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.View

import cn.welverex.lzm.ec.R

import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData

class FoodIndexPagerIndicator : View, IPagerIndicator {


    private var mPositionDataList: List<PositionData>? = null
    private val bitmap : Bitmap
    private val paint : Paint
    private var left : Float = 0.0F
    private var top : Float = 0.0F

    constructor(context: Context?) : super(context) {
        // The mipmap must decode to a BitmapDrawable, or this cast throws.
        val bitmapDrawable = resources.getDrawable(R.mipmap.ec_icon_index_indicator) as BitmapDrawable
        bitmap = bitmapDrawable.bitmap
        paint = Paint()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        val bitmapDrawable = resources.getDrawable(R.mipmap.ec_icon_index_indicator) as BitmapDrawable
        bitmap = bitmapDrawable.bitmap
        paint = Paint()
    }


    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
        mPositionDataList?.let {
            if (it.isNullOrEmpty()) return
            val current: PositionData = FragmentContainerHelper.getImitativePositionData(it, position)
            val next: PositionData = FragmentContainerHelper.getImitativePositionData(it, position + 1)

            // Each point is the tab's content left plus half the tab's width; their difference is
            // how far the bitmap moves over one page.
            val nextLeft : Int = next.mContentLeft + next.width() / 2
            val currentLeft : Int = current.mContentLeft + current.width() / 2

            // The bitmap is centred on the current tab, then moved by the offset's share of that
            // distance. With mLeft 100, width 80, bitmap width 20, points 160 and 260 and offset
            // 0.5, left is 100 + 40 - 10 + 50 = 180.
            left = (current.mLeft + current.width() / 2).toFloat() - bitmap.width / 2 + positionOffset * (nextLeft - currentLeft)
            // Puts the bitmap's bottom edge 5 px above the tab's bottom.
            top = (current.mBottom - bitmap.height - 5).toFloat()
            postInvalidate()
        }
    }


    override fun onPageSelected(position: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPositionDataProvide(dataList: List<PositionData>) {
        mPositionDataList = dataList
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawBitmap(bitmap, left, top, paint)
    }
}
