/*
 * Gson target; thumbUrl defaults to an empty string, unlike the other nullable text fields.
 */
package cn.welverex.lzm.connector.webview

/**
 * 网页发起的微信分享内容（Gson）
 */
class WebShareContent {
    var title: String? = null
    var description: String? = null
    var shareUrl: String? = null
    /**
     * 缩略图地址
     */
    var thumbUrl: String = ""
    /**
     * 微信场景：0 会话，1 朋友圈
     */
    var scene: Int = 0
}
