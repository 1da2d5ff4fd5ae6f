/*
 * Mutable holder for a scan outcome: a success flag, a message and the scanned text.
 */
package cn.welverex.lzm.web.bean

/**
 * 扫码结果，以 JSON 回传给网页
 */
class QrCodeEntity {
    var success: Boolean = false
    var message: String? = null
    var qrcode: String? = null
}
