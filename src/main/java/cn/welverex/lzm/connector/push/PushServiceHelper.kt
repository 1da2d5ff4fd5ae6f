/*
 * Sends push-message storage to whatever IPushService ARouter resolves, looking it up again on
 * each access. When the lookup fails or finds nothing, reads fall back to empty, null or 0 and
 * writes are dropped. The per-group new-message flags are kept apart from the stored messages, in
 * SpAccessor under the key prefix plus the group number, so they work even without the push
 * module.
 */
package cn.welverex.lzm.connector.push

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.push.entity.PushMessage

/**
 * 推送消息的存取入口，转给路由 "/push/service" 的 [IPushService]；没有推送模块时什么也不做。
 *
 * "有新消息" 的标记按消息分组 kinds（1、2、4）存在 SharedPreferences 中：收到消息时置位，
 * 打开对应的消息列表时清除。
 */
object PushServiceHelper {

    /**
     * 消息中心的分组
     */
    private val ALL_KINDS = intArrayOf(1, 2, 4)

    private const val HAS_NEW_MSG_KEY = "push_has_new_msg_"

    /**
     * The getter has no backing field, so every use runs the lookup again; any exception thrown by
     * navigation yields null.
     */
    private val service: IPushService?
        get() = try {
            ARouterUtil.navigation("/push/service") as? IPushService
        } catch (e: Exception) {
            null
        }

    /**
     * 保存（新增或覆盖）一条消息
     */
    fun putMsg(message: PushMessage?) {
        message ?: return
        service?.insert(message)
    }

    fun findPushMessage(id: String?, currentTime: Long): PushMessage? {
        if (id == null) {
            return null
        }
        return service?.findPushMessage(id, currentTime)
    }

    fun getMsgByKinds(kinds: Int): List<PushMessage> {
        return service?.getMsgByKinds(kinds) ?: emptyList()
    }

    fun clearMsgByKinds(kinds: Int) {
        service?.clearByKinds(kinds)
        // The flag is reset even when no service was found and nothing was cleared.
        setHasNewMsg(kinds, false)
    }

    fun setHasNewMsg(kinds: Int, hasNew: Boolean) {
        SpAccessor.put(HAS_NEW_MSG_KEY + kinds, hasNew)
    }

    fun getHasNewMsg(kinds: Int): Boolean {
        return SpAccessor.getBool(HAS_NEW_MSG_KEY + kinds, false)
    }

    /**
     * 任一分组有新消息
     */
    val hasNewMsg: Boolean
        get() = ALL_KINDS.any { getHasNewMsg(it) }

    /**
     * 所有分组的未读消息数
     */
    fun getAllUnreadCount(): Long {
        val pushService = service ?: return 0
        // Adds the three groups' counts as Long; e.g. 3, 0 and 5 unread give 8, and with no
        // service the result is 0.
        return ALL_KINDS.fold(0L) { sum, kinds -> sum + pushService.getUnreadCount(kinds) }
    }
}
