package cn.welverex.lzm.member.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager

/**
 * ViewPager whose height follows the page at index currentItem instead of filling the parent.
 */
class MeasureContentViewPager : ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context!!, attrs)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Children are not kept in page order: a jump adds the current page first, and pages past
        // the offscreen limit are removed. The page is found by the position ViewPager gives it.
        val view = children.firstOrNull { !(it.layoutParams as LayoutParams).isDecor && pagePosition.getInt(it.layoutParams) == currentItem }
        // Re-measures that child with the incoming specs so its measuredHeight is current.
        if (view != null) view.measure(widthMeasureSpec, heightMeasureSpec)
        val height = measureHeight(heightMeasureSpec, view)
        setMeasuredDimension(measuredWidth, height)
    }

    // Height follows the current page unless the spec is exact
    private fun measureHeight(measureSpec: Int, view: View?): Int {
        val specMode = MeasureSpec.getMode(measureSpec)
        var specSize = MeasureSpec.getSize(measureSpec)
        if (specMode != MeasureSpec.EXACTLY) {
            val height = view?.measuredHeight ?: 0
            if (specMode == MeasureSpec.AT_MOST) {
                // For example, AT_MOST 500 with a 320px page gives 320, and a 600px page gives
                // 500.
                specSize = height.coerceAtMost(specSize)
            } else {
                specSize = height
            }
        }
        return specSize
    }

    private companion object {
        /** ViewPager.LayoutParams keeps the page position of a child to itself. */
        val pagePosition = LayoutParams::class.java.getDeclaredField("position").apply { isAccessible = true }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        this.offscreenPageLimit =3
        addOnPageChangeListener(object :OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {}
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                // Forces a re-measure so the height follows the newly selected page.
                requestLayout()
            }
        })
    }
}
