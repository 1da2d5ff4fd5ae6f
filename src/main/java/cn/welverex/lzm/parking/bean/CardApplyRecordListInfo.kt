/*
 * Holds one row of the card application list: id, plate, creation time and review status, each
 * with a default.
 */
package cn.welverex.lzm.parking.bean

data class CardApplyRecordListInfo(
        val applicationId: Int = 0,  //申请记录ID
        val carPlate: String = "",  //车牌号
        val createdAt: Long = 0L,    //申请时间
        val status: Int = 0         //审核状态 1-待生效 2-已生效3-已拒绝
) {

    /**
     * Maps status like CardApplyDetails: 1 to 3 get their own label, anything else, such as the
     * default 0, the unknown one.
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
