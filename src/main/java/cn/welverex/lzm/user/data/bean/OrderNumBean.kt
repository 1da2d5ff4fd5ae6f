package cn.welverex.lzm.user.data.bean

/**
 * 各状态的订单数量
 */
data class OrderNumBean(
    var unpaidNum: Int = 0,
    var unSentNum: Int = 0,
    var unReceivedNum: Int = 0,
    var unEvaluatedNum: Int = 0
)
