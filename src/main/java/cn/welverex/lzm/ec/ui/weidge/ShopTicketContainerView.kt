/*
 * Shows at most four coupons as reusable ticket views in a wrapping flex row, and animates its own
 * layout height open or closed. bind cancels any earlier job, trims the list off the main thread,
 * then on main grows the view cache and binds views, re-adds them, records the tallest child in
 * itemHeight, and calls show or hide. show and hide run an ObjectAnimator on aniHeight, which
 * writes layoutParams.height. Detaching cancels both the animator and the job.
 */
package cn.welverex.lzm.ec.ui.weidge

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import cn.welverex.lzm.common.util.unDisplayViewSize
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.Coupon
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 *
 *  @describe: 券容器
 */
class ShopTicketContainerView constructor(context: Context, attr: AttributeSet? = null) : FlexboxLayout(context, attr) {

    companion object {
        private const val ANI_DURATION = 200L
    }

    /**
     * Tallest measured child height from the last bind; show animates toward this value.
     */
    internal var itemHeight = 0

    private var heightAni:Animator? = null

    private var job:Job? = null

    /**
     * Cache of reusable TicketViews. It only grows; views beyond the current data count are set
     * GONE instead of being removed.
     */
    internal val viewList:MutableList<TicketView> = mutableListOf()

    init {
        isFocusable = false
        isClickable = false
        flexDirection = FlexDirection.ROW
        flexWrap = FlexWrap.WRAP
        setShowDivider(SHOW_DIVIDER_MIDDLE)
        setDividerDrawable(ContextCompat.getDrawable(context, R.drawable.ec_flex_divider))
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        heightAni?.cancel()
        heightAni = null
        job?.cancel()
        job = null
    }

    fun bind(dataList:List<Coupon>?) {
        // Cancelling first stops an older, slower bind from re-adding stale views after this one.
        job?.cancel()
        if (null == dataList || dataList.isEmpty()) {
            hide()
            return
        }
        job = GlobalScope.launch {
            //卡券数量至多显示4张
            val subList = if (dataList.size > 4) dataList.subList(0, 4) else dataList

            val cacheList = viewList
            val visibleViewList = withContext(Dispatchers.Main) {
                //局部变量用来保存可见的view
                val visibleViews = mutableListOf<TicketView>()
                if (subList.isEmpty()) {
                    return@withContext visibleViews
                }

                val itemSize = subList.size
                //缓存的view个数 < 数据总个数
                val beyondNum = itemSize - cacheList.size
                if (beyondNum > 0) {
                    //缺少多少个view
                    for (i in 0 until beyondNum) {
                        cacheList.add(TicketView(context))
                    }
                }
                // withContext waits for this child coroutine, so visibleViews is already filled
                // when it is returned below.
                launch(Dispatchers.Main.immediate) {
                    //超出部分设置为GONE
                    if (beyondNum < 0) {
                        for (i in 0 until Math.abs(beyondNum)) {
                            // Hides from the end: with size 4 and beyondNum -2 it hides indices 3
                            // and 2, leaving 0 and 1 for the binding loop.
                            cacheList.getOrNull(cacheList.size - 1 - i)?.visibility = View.GONE
                        }
                    }

                    for (i in subList.indices) {
                        cacheList[i].apply {
                            bind(subList[i])
                            visibility = View.VISIBLE
                            visibleViews.add(this)
                        }
                    }
                }
                visibleViews
            }

            launch(Dispatchers.Main.immediate) {
                // The container is rebuilt from scratch each time, so itemHeight is reset and
                // recomputed only from the views added now.
                removeAllViews()
                itemHeight = 0
                for (child in visibleViewList) {
                    child.layoutParams = FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    (child.parent as? ViewGroup)?.removeView(child)
                    addView(child)

                    // The second element of the result is used as the child's height, so
                    // itemHeight ends as the maximum over all children.
                    val h = unDisplayViewSize(child)[1]
                    if (itemHeight < h){
                        itemHeight = h
                    }
                }

                if (childCount == 0){
                    hide()
                }else {
                    show()
                }
            }
        }
    }

    internal fun show() {
        // When the height already matches, the view is only made visible and no animation starts.
        if (aniHeight == itemHeight) {
            visibility = View.VISIBLE
            return
        }
        // A negative layout height, such as WRAP_CONTENT, is clamped so the animation starts from
        // 0.
        val from = if (aniHeight < 0) 0 else aniHeight
        heightAni?.cancel()
        heightAni = ObjectAnimator.ofInt(this, "aniHeight", from, itemHeight)
                .apply {
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationStart(animation: Animator?) {
                            visibility = View.VISIBLE
                        }
                    })
                    duration = ANI_DURATION
                    start()
                }
    }

    internal fun hide() {
        // A height of 0 or below (including WRAP_CONTENT) skips the animation and hides
        // immediately.
        if (aniHeight <= 0) {
            visibility = View.GONE
            return
        }

        heightAni?.cancel()
        heightAni = ObjectAnimator.ofInt(this, "aniHeight", aniHeight, 0)
                .apply {
                    addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            visibility = View.GONE
                        }
                    })
                    duration = ANI_DURATION
                    start()
                }
    }

    // Animated through ObjectAnimator by the "aniHeight" property name
    var aniHeight: Int
        get() {
            // Without layoutParams this reads 0, and the setter does nothing.
            return layoutParams?.height ?: 0
        }
        set(height) {
            val lp = layoutParams ?: return
            if (lp.height != height) {
                lp.height = height
                // Reassigning layoutParams makes the new height take effect through a layout
                // request.
                layoutParams = lp
            }
        }

}
