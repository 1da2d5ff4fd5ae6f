/*
 * Cycles child views as a ViewFlipper notice board, flipping every 3000 ms with in and out
 * animations loaded from resources. The setViews overloads replace the children and decide whether
 * flipping runs.
 */
package cn.welverex.lzm.connector.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ViewFlipper
import cn.welverex.lzm.connector.R

/**
 * 通告，可自定义视图
 */

class UPMarqueeView(context: Context, attrs: AttributeSet) : ViewFlipper(context, attrs) {

    private val interval = 3000
    private val animDuration = 500
    private val isSetAnimDuration = false
    private var mContext: Context? = null

    init {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet, defStyleAttr: Int = 0) {
        mContext = context
        flipInterval = interval
        val animIn: Animation =
            AnimationUtils.loadAnimation(mContext, R.anim.anim_marquee_in)
        // isSetAnimDuration is false, so the 500 ms override is skipped and the animation
        // resources keep their own durations.
        if (isSetAnimDuration) animIn.duration = animDuration.toLong()
        inAnimation = animIn
        val animOut: Animation =
            AnimationUtils.loadAnimation(mContext, R.anim.anim_marquee_out)
        if (isSetAnimDuration) animOut.duration = animDuration.toLong()
        outAnimation = animOut
    }

    /**
     * 设置循环滚动的View数组
     *
     * @param views
     */
    fun setViews(views: List<View>?) {
        // Null or empty input returns early and leaves the current children and flipping state as
        // they were.
        if (views == null || views.size == 0) return
        removeAllViews()
        for (i in views.indices) {
            // A view that already has a parent must be detached before addView; clearing that
            // parent also removes its other children.
            val vp = views[i].parent as ViewGroup?
            vp?.removeAllViews()
            addView(views[i])
        }
        if (views != null && views.size == 1) stopFlipping() else startFlipping()
    }

    fun setViews(views: List<View>?, titleSize: Int) {
        if (views == null || views.size == 0) return
        removeAllViews()
        for (i in views.indices) {
            val vp = views[i].parent as ViewGroup?
            vp?.removeAllViews()
            addView(views[i])
        }
        // Here flipping depends on titleSize rather than the number of views: with a titleSize of
        // 2 and three views, the board stays still.
        if (2 >= titleSize) stopFlipping() else startFlipping()
    }


}
