/*
 * Holds a video-call push read by Gson and passed as a Serializable extra; every field is mutable
 * and starts as null or 0.
 */
package cn.welverex.lzm.connector.video.entity

import java.io.Serializable

/**
 * 视频来电的推送内容（Gson，kinds 5、type 51），交给 /vreView/RingingActivity 的 "callMsg"
 */
class CallMsg : Serializable {
    var id: String? = null
    var kinds: Int = 0
    var type: Int = 0
    var title: String? = null
    var content: String? = null
    /**
     * 通话房间号
     */
    var roomId: String? = null
    /**
     * 呼叫方
     */
    var callerName: String? = null
    var callerPhone: String? = null
}
