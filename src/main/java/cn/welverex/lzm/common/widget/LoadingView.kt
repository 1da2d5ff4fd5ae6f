/*
 * Draws a loading spinner: a translucent white ring with a solid white 100-degree arc on top,
 * whose start angle turns through a full circle each second. startAnim builds an endlessly
 * repeating linear ValueAnimator from 0 to 1. Each update turns that fraction into degrees in
 * startAngle and calls invalidate, and onDraw then redraws both shapes at that angle. stopAnim
 * halts the current animator, and startAnim calls it first so that only one animator drives the
 * angle.
 */
package cn.welverex.lzm.common.widget

import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.animation.ValueAnimator

class LoadingView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * 绘制画笔
     */
    private var mPaint: Paint? = null
    private var startAngle = 0f

    /**
     * 外边距
     */
    private var mPadding = 0f
    /**
     * View宽度
     */
    private var mWidth = 0f
    /**
     * Null until startAnim first runs; replaced by a new animator on each startAnim.
     */
    var valueAnimator: ValueAnimator? = null


    init {
        initPaint()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // 保证高度和宽度一致
        mWidth = (if (measuredWidth > measuredHeight) measuredHeight else measuredWidth).toFloat()
        // Insets the shapes so the 8-pixel stroke, which extends 4 pixels each side of the path,
        // is not clipped at the edges.
        mPadding = 5f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mPaint!!.color = Color.argb(100, 255, 255, 255)
        // For a 100-pixel view the ring is centred at (50, 50) with radius 45.
        canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2 - mPadding, mPaint!!)
        mPaint!!.color = Color.WHITE
        // The arc uses the same inset square as the ring, so it lies exactly on it and sweeps 100
        // degrees clockwise from startAngle.
        canvas.drawArc(RectF(mPadding, mPadding, mWidth - mPadding, mWidth - mPadding), startAngle, 100f, false, mPaint!!)
    }

    /**
     * 初始化画笔
     */
    private fun initPaint() {
        mPaint = Paint().apply {
            isAntiAlias = true
            style = Paint.Style.STROKE
            color = Color.WHITE
            strokeWidth = 8f // 线宽
        }
    }

    /**
     * 开始动画
     */
    fun startAnim() {
        // Halts any running animator before a new one is made, so two update listeners never drive
        // startAngle at once.
        stopAnim()
        startViewAnim(0f, 1f, 1000)
    }

    /**
     * 停止动画
     */
    fun stopAnim() {
        valueAnimator?.let {
            clearAnimation()
            it.repeatCount = 1
            it.cancel()
            it.end()
        }
    }

    /**
     * 属性动画
     *
     * @param startF 起始角度
     * @param endF   结束角度
     * @param time   持续时间
     */
    private fun startViewAnim(startF: Float, endF: Float, time: Long): ValueAnimator {
        valueAnimator = ValueAnimator.ofFloat(startF, endF)
        valueAnimator!!.let { animator ->
            animator.setDuration(time)
            animator.interpolator = LinearInterpolator()
            animator.setRepeatCount(ValueAnimator.INFINITE)
            // 动画无线重复时的模式：reStart时从头，reverse时逆转
            animator.setRepeatMode(ValueAnimator.RESTART)
            animator.addUpdateListener { valueAnimator ->
                val value = valueAnimator.animatedValue as Float
                // An animated value of 0.25 gives a start angle of 90 degrees.
                startAngle = value * 360
                invalidate()
            }
            animator.addListener(object : AnimatorListenerAdapter() {
            })
            if (!animator.isRunning) {
                animator.start()
            }
            return animator
        }
    }
}
