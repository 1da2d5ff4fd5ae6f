package cn.welverex.lzm.property.data.rent

import android.content.Context

import cn.welverex.lzm.property.R

/**
 * Rental record statuses: 1 awaiting pickup, 2 to return, 3 returned, 4 expired (not picked up in time),
 * 5 failed (goods ran out).
 */
object RentStatus {

    fun getRentStatus(status: Int): String {
        return when (status) {
            1 -> "待领取"
            2 -> "待归还"
            3 -> "已归还"
            4 -> "已失效"
            5 -> "预约失败"
            else -> "未知"
        }
    }

    /**
     * The states waiting on the user share c2, expiry and failure use c3, the rest c6 (as ReleaseStatusUtil).
     */
    fun getRentStatusColor(status: Int, context: Context): Int {
        return when (status) {
            1, 2 -> context.resources.getColor(R.color.c2)
            4, 5 -> context.resources.getColor(R.color.c3)
            else -> context.resources.getColor(R.color.c6)
        }
    }
}
