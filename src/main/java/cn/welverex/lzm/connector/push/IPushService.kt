package cn.welverex.lzm.connector.push

import cn.welverex.lzm.connector.push.entity.PushMessage

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 推送消息服务，路由 "/push/service"。
 *
 * kinds 是消息大类：1 通知（系统消息、行业动态、安全中心等），2 业务交易消息，4 物业助手。
 */
interface IPushService : IProvider {

    /**
     * 未读消息数量
     */
    fun getUnreadCount(kinds: Int): Long

    /**
     * 是否有未读消息
     */
    fun hasNewMsg(kinds: Int): Boolean

    /**
     * 消息列表，按时间倒序
     */
    fun getMsgByKinds(kinds: Int): List<PushMessage>

    /**
     * 将某一类消息标记为已读
     */
    fun readByKinds(kinds: Int)

    /**
     * 删除某一类消息
     */
    fun clearByKinds(kinds: Int)

    fun insert(messages: List<PushMessage>)

    fun insert(message: PushMessage)

    /**
     * 未读的活动、商城消息，最多 [limit] 条
     */
    fun getUnReadActEcMsg7DayLimit(limit: Int): List<PushMessage>

    /**
     * 根据类型、接收人和接收时间查询消息
     */
    fun findPushMessage(type: Int, phone: String, currentTime: Long): PushMessage?

    /**
     * 根据消息 id 和接收时间查询消息
     */
    fun findPushMessage(id: String, currentTime: Long): PushMessage?

    /**
     * 个推 ClientId
     */
    fun getClientId(): String

    /**
     * 个推是否在线
     */
    fun isOnline(): Boolean
}
