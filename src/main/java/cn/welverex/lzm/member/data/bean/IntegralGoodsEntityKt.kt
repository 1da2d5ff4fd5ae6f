/*
 * Estimates the current server time by adding the local time elapsed since convertTime to
 * serviceTime.
 */
package cn.welverex.lzm.member.data.bean

/**
 * 获取当前服务器时间
 */
fun CheckGoodsStartSell.getCurrentServiceTime(): Long {
    // Example: serviceTime 1000, convertTime 500 and local now 800 give 1000 + 300 = 1300.
    return this.serviceTime() + (System.currentTimeMillis() - this.convertTime())
}

/**
 * 获取当前服务器时间（调用处写作 getCurrentServiceTime(entity)）
 */
@JvmName("currentServiceTimeOf")
fun getCurrentServiceTime(entity: CheckGoodsStartSell): Long = entity.getCurrentServiceTime()
