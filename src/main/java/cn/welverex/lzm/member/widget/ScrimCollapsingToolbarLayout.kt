/*
 * Follows the scrim state passed to setScrimsShown and, on each real change, runs its own animator
 * from 0 to 255 or back, feeding every step to the registered listener. The base class still draws
 * the scrim itself; this animator only mirrors it, lasting scrimAnimationDuration when the change
 * is animated and 0 otherwise.
 */
package cn.welverex.lzm.member.widget

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.CollapsingToolbarLayout

/**
 * 折叠标题栏：遮罩（scrim）显示或隐藏时，把遮罩透明度 0..255 的变化交给 [setScrimUpdateListener] 的监听，
 * 值大于 0 表示折叠后的标题栏正在显示。
 */
class ScrimCollapsingToolbarLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : CollapsingToolbarLayout(context, attrs) {

    private var scrimUpdateListener: ValueAnimator.AnimatorUpdateListener? = null
    private var scrimShown = false
    private var animator: ValueAnimator? = null

    fun setScrimUpdateListener(listener: ValueAnimator.AnimatorUpdateListener) {
        scrimUpdateListener = listener
    }

    override fun setScrimsShown(shown: Boolean, animate: Boolean) {
        super.setScrimsShown(shown, animate)
        if (shown == scrimShown) return
        scrimShown = shown
        val listener = scrimUpdateListener ?: return
        // A running animation is cancelled first, so two value streams do not reach the listener
        // at once.
        animator?.cancel()
        animator = ValueAnimator.ofInt(if (shown) 0 else 255, if (shown) 255 else 0).apply {
            duration = if (animate) scrimAnimationDuration else 0
            addUpdateListener(listener)
            start()
        }
    }
}
