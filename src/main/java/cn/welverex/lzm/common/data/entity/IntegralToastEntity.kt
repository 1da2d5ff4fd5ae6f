/*
 * Points reward tip that Gson fills into private fields; the getters expose them, and missing
 * content reads as "".
 */
package cn.welverex.lzm.common.data.entity

/**
 * 积分奖励提示（Gson 字段 isShow、toastContent）
 */
class IntegralToastEntity {
    /**
     * 1 为显示提示，0 为暂不显示
     */
    private var isShow: Int = 0

    private var toastContent: String? = null

    fun isShow(): Int = isShow

    fun getToastContent(): String = toastContent ?: ""
}
