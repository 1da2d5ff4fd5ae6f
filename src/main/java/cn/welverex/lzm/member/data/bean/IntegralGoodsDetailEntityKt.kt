/*
 * Runs the countdown to a goods item's exchange start. isStart first cancels any earlier job, then
 * compares the estimated server time with exchangeStartTime. If that time has not arrived and
 * timeUp is given, a GlobalScope coroutine waits out the gap and then calls timeUp on the main
 * dispatcher.
 */
package cn.welverex.lzm.member.data.bean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 目前只取消倒计时
 */
fun IntegralGoodsDetailEntity.cancelCount() {
    try {
        job?.cancel()
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * 判断是否到开抢时间【前置条件：外部已经获取过当前服务器时间进行了赋值】：
 * 没到开抢时间，则在指定时间开启计时回调 timeUp
 */
fun IntegralGoodsDetailEntity.isStart(timeUp: (() -> Unit)? = null): Boolean {
    //暂时取消时间
    cancelCount()
    // Already started: timeUp runs at once on the caller's thread, and no job is kept.
    return if (getCurrentServiceTime() >= exchangeStartTime) {
        timeUp?.invoke()
        true
    } else {
        timeUp?.let {
            try {
                job = GlobalScope.launch {
                    // Recomputed inside the coroutine, so any time that passes before it starts is
                    // not waited twice.
                    val delayTime = exchangeStartTime - getCurrentServiceTime()
                    if (delayTime > 0L) {
                        delay(delayTime)//延时
                    }
                    //主线程回调倒计时结束
                    launch(Dispatchers.Main.immediate) { it.invoke() }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        false
    }
}
