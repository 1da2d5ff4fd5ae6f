/*
 * Counts down to a bound bean's endTime and shows the days, hours, minutes and seconds left, or a
 * timed-out state once less than a second remains. bind() stores the bean and draws the countdown
 * once. Later redraws come only when a TimeChangeRegister that this view has joined through
 * register() calls change().
 */
package cn.welverex.lzm.member.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.adapter.indiana.TimeChangeObserver
import cn.welverex.lzm.member.adapter.indiana.TimeChangeRegister
import cn.welverex.lzm.member.data.bean.IndianaIndexBean
import cn.welverex.lzm.member.data.bean.getCurrentServiceTime

import java.util.concurrent.TimeUnit

import kotlin.time.DurationUnit
import kotlin.time.toDuration

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 日期倒计时
 */
class DateCountDownView(context: Context, attr: AttributeSet)
    : ConstraintLayout(context, attr), TimeChangeObserver {
    /**
     * Set once the timeout state is shown, so later ticks do nothing. Only bind() clears it.
     */
    private var finish = false
    /**
     * Holds the newest redraw coroutine so the next change() can cancel it first.
     */
    private var job: Job? = null
    private var register: TimeChangeRegister? = null
    private var bean: IndianaIndexBean? = null

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // attachToRoot is true, so the inflated views become children here and findViewById can
        // find them.
        LayoutInflater.from(context)
            .inflate(R.layout.layout_date_count_down, this, true)
    }

    fun bind(bean: IndianaIndexBean) {
        this.bean = bean
        finish = false
        timeCountDown()
    }

    fun register(register: TimeChangeRegister) {
        this.register = register
        register.register(this)
    }

    /**
     * Also stores the register it leaves.
     */
    fun unRegister(register: TimeChangeRegister) {
        this.register = register
        register.unRegister(this)
    }

    override fun change() {
        job?.cancel()
        // Main.immediate runs the redraw at once when change() is already on the main thread;
        // otherwise it posts it there. Either way, the views are touched only on the main thread.
        job = GlobalScope.launch(Dispatchers.Main.immediate) {
            timeCountDown()
        }
    }

    private fun setTime(view: TextView, time: Int) {
        // Pads single digits, so 7 shows as "07".
        view.text = if (time < 10) "0$time" else "$time"
    }

    private fun timeCountDown() {
        if (finish) {
            return
        }
        // With no bound bean the whole view is hidden.
        if (this.bean == null) {
            visibility = View.GONE
            return
        } else {
            visibility = View.VISIBLE
        }

        // Both values are treated as milliseconds, because the difference is converted with
        // DurationUnit.MILLISECONDS.
        val diff = this.bean!!.endTime - this.bean!!.getCurrentServiceTime()
        // Any time left under one second, zero or negative, switches to the timeout state and sets
        // the finish flag.
        if (diff < 1000) {
            finish = true
            findViewById<TextView>(R.id.tvName).visibility = View.VISIBLE
            findViewById<Group>(R.id.groupDay).visibility = View.GONE
            findViewById<Group>(R.id.groupHour).visibility = View.GONE
            findViewById<Group>(R.id.groupMinute).visibility = View.GONE
            findViewById<TextView>(R.id.tvSeconds).visibility = View.GONE
            findViewById<TextView>(R.id.tvTimeOut).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.tvName).visibility = View.VISIBLE
            findViewById<Group>(R.id.groupDay).visibility = View.VISIBLE
            findViewById<Group>(R.id.groupHour).visibility = View.VISIBLE
            findViewById<Group>(R.id.groupMinute).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvSeconds).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvTimeOut).visibility = View.GONE

            // Each field takes the whole units and then the remainder. For 90,061,000 ms: days 1,
            // hours 25 % 24 = 1, minutes 1501 % 60 = 1, seconds 90061 % 60 = 1. The day count is
            // not padded.
            val time = diff.toDuration(DurationUnit.MILLISECONDS)
            findViewById<TextView>(R.id.tvDay).text = time.toInt(DurationUnit.DAYS).toString()
            setTime(findViewById(R.id.tvHour), time.toInt(DurationUnit.HOURS) % 24)
            setTime(findViewById(R.id.tvMinutes), time.toInt(DurationUnit.MINUTES) % 60)
            setTime(findViewById(R.id.tvSeconds), time.toInt(DurationUnit.SECONDS) % 60)
        }
    }
}
