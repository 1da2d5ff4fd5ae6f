/*
 * Extension helpers derive live state from IndianaIndexBean and IndianaAwards.
 * getCurrentServiceTime moves serverTime forward by the local time elapsed since dataTime.
 * getAwardStatus compares that estimate with startTime and endTime to choose a status constant.
 */
@file:JvmName("IndianaIndexBeanKt")

package cn.welverex.lzm.member.data.bean

/**获取当前服务器时间*/
fun IndianaIndexBean.getCurrentServiceTime(): Long {
    // Example: serverTime 1000, dataTime 5000 and a clock of 5300 give 1300.
    return serverTime + (System.currentTimeMillis() - dataTime)
}

fun IndianaIndexBean.getAwardStatus(isMyIndiana: Boolean = false): Int {
    val currentServiceTime = getCurrentServiceTime()
    return when {
        // isFinish is checked before the time window, so an item that has been drawn counts as
        // ended even before endTime.
        isFinish() -> if (isMyIndiana) IndianaIndexBean.MY_HAS_ENDED else IndianaIndexBean.HAS_ENDED
        currentServiceTime < startTime -> IndianaIndexBean.WAIT_FOR_START
        currentServiceTime < endTime -> if (isMyIndiana) IndianaIndexBean.MY_WAIT_FOR_END else IndianaIndexBean.WAIT_FOR_END
        else -> if (isMyIndiana) IndianaIndexBean.MY_HAS_ENDED else IndianaIndexBean.HAS_ENDED
    }
}

fun IndianaIndexBean.getNameText(): String {
    if (awards == null || awards.isEmpty()) return ""
    return awards.map {
        if (it.nickname.isNullOrEmpty()) {
            // When nickname is null or empty, phone is used instead; a null phone is joined as the
            // text null.
            it.phone
        } else {
            it.nickname
        }
    }.joinToString(separator = "、")
}

/**配送方式是否为直接配送*/
fun IndianaAwards.isDeliveryDirect(): Boolean {
    return deliverType == 1
}

fun IndianaAwards.isDeliver(): Boolean {
    return deliverStatus == 2
}

/**投注商品是否配送*/
fun IndianaIndexBean.isDeliverGoods(): Boolean {
    return goodsType == 11
}

fun IndianaIndexBean.isWin(): Boolean {
    // A null isAward counts as not won.
    return isFinish() && isAward ?: false
}

fun IndianaIndexBean.isFinish(): Boolean {
    return isLottery == 1
}
