/*
 * Describes one betting item: its server-reported time window, bet counts, lottery flag and
 * awards. dataTime records when the object was built locally, which lets the extension helpers age
 * serverTime; status holds one of the companion constants.
 */
package cn.welverex.lzm.member.data.bean

data class IndianaIndexBean(
    val goodsId: Int,
    val goodsName: String? = "",
    val goodsType: Int,
    val serverTime: Long,
    val startTime: Long,
    val endTime: Long,
    val coverImg: String? = "",
    val description: String? = "",
    val totalBetNum: Int,
    val isLottery: Int,
    val recordId: Int,
    val betNum: Int,
    val createdAt: Long,
    val isAward: Boolean? = null,
    val awards: List<IndianaAwards>? = null,
    val award: IndianaAwards? = null,
    var status: Int = WAIT_FOR_START
) {
    /**接口给出的服务时间的记录时间*/
    var dataTime: Long = System.currentTimeMillis()
        get() {
            // If the field holds zero or less, the first read stores the current clock, so later
            // reads return that same value.
            if (field <= 0L) {
                field = System.currentTimeMillis()
            }
            return field
        }
        private set

    companion object {
        const val WAIT_FOR_START = 1
        const val WAIT_FOR_END = 2
        const val HAS_ENDED = 3
        const val MY_WAIT_FOR_END = 4
        const val MY_HAS_ENDED = 5
    }
}
