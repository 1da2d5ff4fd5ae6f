/*
 * Holds the four optional invoice fields; contentNum counts those that are neither null nor only
 * whitespace, so a field holding only spaces counts as unfilled.
 */
package cn.welverex.lzm.parking.bean

import java.io.Serializable

/**
 * 发票的更多内容（选填）：地址、电话、开户行、银行账号。
 */
class MoreContentEntity : Serializable {
    var address: String? = null
    var phoneNumber: String? = null
    var bankName: String? = null
    var bankAccount: String? = null

    /**
     * 已填写的项数，如 "共4项 已填2项"
     */
    val contentNum: String
        get() = "共4项 已填${listOf(address, phoneNumber, bankName, bankAccount).count { !it.isNullOrBlank() }}项"
}
