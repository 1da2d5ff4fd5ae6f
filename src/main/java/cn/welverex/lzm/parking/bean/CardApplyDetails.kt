/*
 * Holds one card application's details, with a default for every field so it can be built with no
 * arguments.
 */
package cn.welverex.lzm.parking.bean

import cn.welverex.lzm.parking.util.plateWithSpace

data class CardApplyDetails(
        val applicationId: Int = 0,     //申请记录ID
        val carOwnerName: String = "",  //车主姓名
        val carOwnerPhone: String = "",//车主电话
        val createdAt: Long = 0L,       //申请时间
        val recordContent: String = "", //申请记录类型
        val remark: String = "",       //驳回原因
        val status: Int = 0,           //审核状态 1-待生效 2-已生效 3-已拒绝
        val carPlate: String = "",     //车牌号
        val isOnlineApply: Int = 0     // 是否为线上申请月卡
) {

    /**
     * Derived from carPlate on each read and not stored, so it plays no part in equals, hashCode
     * or copy.
     */
    val showCartPlate: String
        get() = carPlate.plateWithSpace()


    /**
     * Statuses 1, 2 and 3 get their own label; any other value, including the default 0, gets the
     * unknown label.
     */
    fun statusText(): String {
        var statusName = ""
        when (status) {
            1 -> statusName = "待生效"
            2 -> statusName = "已生效"
            3 -> statusName = "已拒绝"
            else -> statusName = "未知"
        }
        return statusName
    }


}
