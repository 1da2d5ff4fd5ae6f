/*
 * Wraps one horizontal child and adds an elastic pull at its right end. onInterceptTouchEvent
 * takes over the gesture once a leftward move finds the child unable to scroll further right.
 * onTouchEvent then moves the child by half the finger's travel, and release animates it back.
 * downX and lastX are shared between both handlers, and the threshold and action have to be set
 * through onOverScroll first.
 */
package cn.welverex.lzm.ugc.ui.horizontal

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

/**
 * 横向列表的容器: 列表已滑到最右端时继续左拉, 内容跟手移动并在松手时弹回;
 * 拉过 [onOverScroll] 给出的距离后松手则执行其回调(如打开 "全部话题")
 */
class HorizontalSpringBackLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Int.MAX_VALUE means no pull can reach it, so nothing fires until onOverScroll is called.
     */
    private var threshold = Int.MAX_VALUE
    private var overScrollAction: (() -> Unit)? = null
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false

    fun onOverScroll(threshold: Int, action: () -> Unit) {
        this.threshold = threshold
        this.overScrollAction = action
    }

    private val content: View? get() = if (childCount > 0) getChildAt(0) else null

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                lastX = ev.x
                dragging = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                val child = content
                // canScrollHorizontally(1) is false once the child can no longer scroll toward its
                // right end; any leftward movement then starts the drag.
                if (dx < 0 && child != null && !child.canScrollHorizontally(1)) {
                    dragging = true
                    // Resetting the anchor here makes the translation start at zero instead of
                    // jumping by the distance already moved.
                    downX = ev.x
                    lastX = ev.x
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val child = content ?: return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                lastX = event.x
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                dragging = true
                // half the finger's travel, only to the left
                val offset = ((event.x - downX) / 2).coerceAtMost(0f)
                // Example: a finger 300 px left of the anchor gives translationX = -150; a
                // rightward move is clamped to 0.
                child.translationX = offset
                lastX = event.x
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val pulled = -child.translationX
                // Only a real release fires the action, never a cancel. Example: with a threshold
                // of 120, a translation of -150 is a 150 px pull and fires it.
                if (dragging && event.actionMasked == MotionEvent.ACTION_UP && pulled >= threshold) {
                    overScrollAction?.invoke()
                }
                dragging = false
                springBack(child)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun springBack(child: View) {
        ValueAnimator.ofFloat(child.translationX, 0f).apply {
            duration = 200
            addUpdateListener { child.translationX = it.animatedValue as Float }
            start()
        }
    }
}
