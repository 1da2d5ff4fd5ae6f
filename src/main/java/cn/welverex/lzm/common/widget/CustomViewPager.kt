package cn.welverex.lzm.common.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

/**
 * 可以关闭手势滑动的 ViewPager。
 */
class CustomViewPager @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    /**
     * 是否可以手势左右滑动切换页面，默认可以。关闭后 setCurrentItem(item) 也不再平滑滚动，直接切换。
     */
    var scanScroll: Boolean = true

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return scanScroll && super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return scanScroll && super.onInterceptTouchEvent(ev)
    }

    override fun setCurrentItem(item: Int) {
        // Without swiping, tabs jump straight to the page instead of scrolling past the others.
        super.setCurrentItem(item, scanScroll)
    }
}
