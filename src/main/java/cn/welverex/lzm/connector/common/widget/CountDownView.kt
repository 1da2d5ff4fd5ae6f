/*
 * Shows a countdown as boxes for days, hours, minutes and seconds separated by labels, driven by a
 * Runnable that reposts itself on the main looper. setStarTime fixes an end time on the
 * elapsedRealtime clock, so wall-clock changes do not affect it, and runs the first tick at once.
 * Each tick recomputes the time left from the end time instead of subtracting a second, so late
 * ticks add no drift. Ticks stop at zero after a single onFinish call, on a new setStarTime, or
 * when the view is detached.
 */
package cn.welverex.lzm.connector.common.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.connector.R

/**
 * 倒计时：显示 "X天 HH:MM:SS"，到 0 时回调 [OnFinishListener]。
 */
class CountDownView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    interface OnFinishListener {
        fun onFinish()
    }

    private val tvDay = createText()
    private val tvHour = createText()
    private val tvMinute = createText()
    private val tvSecond = createText()

    private val handler = Handler(Looper.getMainLooper())
    private var endAt = 0L
    private var listener: OnFinishListener? = null

    private val tick = object : Runnable {
        override fun run() {
            val left = endAt - SystemClock.elapsedRealtime()
            show(left)
            if (left <= 0) {
                listener?.onFinish()
            } else {
                handler.postDelayed(this, 1000)
            }
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(tvDay)
        addView(createLabel("天 "))
        addView(tvHour)
        addView(createLabel(":"))
        addView(tvMinute)
        addView(createLabel(":"))
        addView(tvSecond)
        show(0)
    }

    fun setOnFinishListener(listener: OnFinishListener?) {
        this.listener = listener
    }

    /**
     * 开始倒计时，[millis] 为剩余的毫秒数
     */
    fun setStarTime(millis: Long) {
        // Removing the pending tick first keeps a single tick chain when the countdown is
        // restarted.
        handler.removeCallbacks(tick)
        endAt = SystemClock.elapsedRealtime() + millis
        // A zero or negative millis shows all zeros and calls onFinish at once, inside this call.
        tick.run()
    }

    fun setStarTime(millis: Int) = setStarTime(millis.toLong())

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After detaching, ticks stay stopped until setStarTime is called again. Nothing restarts
        // them on reattach.
        handler.removeCallbacks(tick)
    }

    private fun show(leftMillis: Long) {
        // Rounds up to whole seconds, so the display shows 1 second until the time is fully gone.
        // For example, 90061500 ms gives 90062 s, shown as 1天 01:01:02. Days are not padded and
        // have no upper limit.
        val seconds = if (leftMillis > 0) (leftMillis + 999) / 1000 else 0
        tvDay.text = (seconds / 86400).toString()
        tvHour.text = twoDigits(seconds % 86400 / 3600)
        tvMinute.text = twoDigits(seconds % 3600 / 60)
        tvSecond.text = twoDigits(seconds % 60)
    }

    private fun twoDigits(value: Long): String = if (value < 10) "0$value" else "$value"

    private fun createText(): TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        setTextColor(ContextCompat.getColor(context, R.color.c9))
        setBackgroundColor(ContextCompat.getColor(context, R.color.c3))
        val pad = (3 * resources.displayMetrics.density).toInt()
        setPadding(pad, 0, pad, 0)
    }

    private fun createLabel(text: String): TextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        setTextColor(ContextCompat.getColor(context, R.color.c3))
        this.text = text
    }
}
