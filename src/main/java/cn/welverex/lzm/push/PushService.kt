/*
 * Implements IPushService over a PushDao from PushDatabase and the Getui PushManager. Message
 * counts and lists go to the dao, while the client id, online state and SDK setup go to Getui.
 * When SpAccessor holds a user, queries are filtered by that user's phone and by a type group
 * chosen by kinds 1, 2 or 4. With no user, they fall back to the dao's per-kinds queries.
 * clearByKinds and hasNewMsg reuse these lookups, so they follow the same rule.
 */
package cn.welverex.lzm.push

import android.content.Context

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.connector.push.IPushService
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.push.getui.GetuiIntentService

import com.alibaba.android.arouter.facade.annotation.Route
import com.igexin.sdk.IUserLoggerInterface
import com.igexin.sdk.PushManager
import com.orhanobut.logger.Logger

/***
 *
 * 消息推送接口 实现
 *
 */

@Route(path = "/push/service")
class PushService : IPushService {

    /**
     * Opened lazily on first access with the application instance, so constructing the service
     * does not touch the database.
     */
    private val dao: PushDao by lazy { PushDatabase.getDefault(BaseApp.instance()).pushDao }

    /**
     * Each array is the type group for one kinds value: notifyTypes for 1, businessTypes for 2 and
     * pushTypes for 4.
     */
    companion object {
        //通知+ 系统消息+行业动态+安全中心
        private val notifyTypes = intArrayOf(11, 12, 13, 14, 15, 16, 17, 41)
        //业务交易消息  未读消息 +消息提醒+行业推荐+服务单状态
        private val businessTypes = intArrayOf(21, 42)
        //物业助手
        private val pushTypes = intArrayOf(43)
    }

    /**
     * 获取未读消息数量
     */
    override fun getUnreadCount(kinds: Int): Long {
        val userInfo = SpAccessor.getUserInfo()
        return userInfo?.let { user ->
            val phone = user.phone
            // With a stored user, kinds 3 or any value other than 1, 2 and 4 counts as 0.
            // getUnreadCountByKinds is used only when no user is stored.
            when (kinds) {
                1 -> dao.getUnreadCountByType(notifyTypes, phone)
                2 -> dao.getUnreadCountByType(businessTypes, phone)
                4 -> dao.getUnreadCountByType(pushTypes,phone)
                else -> 0L
            }
        } ?: dao.getUnreadCountByKinds(kinds)
    }

    /**
     * 获取消息列表
     */
    override fun getMsgByKinds(kinds: Int): List<PushMessage> {
        val userInfo = SpAccessor.getUserInfo()
        if (userInfo != null) {
            val phone = userInfo.phone
            return when (kinds) {
                1 -> dao.getPushMessageByType(notifyTypes, phone)
                2 -> dao.getPushMessageByType(businessTypes, phone)
                4 -> dao.getPushMessageByType(pushTypes,phone)
                else -> emptyList()
            }
        }
        return dao.getPushMessageByKinds(kinds)
    }

    /**
     * 将某一类型消息标记为已读
     */
    override fun readByKinds(kinds: Int) {
        // Passes kinds straight to the dao, with no phone or type-group filter.
        dao.readAllByKinds(kinds)
    }

    /**
     * 删除
     */
    override fun clearByKinds(kinds: Int) {
        // Deletes exactly the rows getMsgByKinds returns, so with a stored user and kinds 3
        // nothing is removed.
        dao.delete(getMsgByKinds(kinds))
    }

    /**
     * 是否有未读消息
     */
    override fun hasNewMsg(kinds: Int): Boolean {
        // For example, with a stored user and kinds 1, this is true once any unread message of
        // types 11 to 17 or 41 exists for that phone.
        return getUnreadCount(kinds) > 0
    }

    override fun insert(messages: List<PushMessage>) {
        dao.insert(messages)
    }

    override fun insert(message: PushMessage) {
        dao.insert(message)
    }

    override fun getUnReadActEcMsg7DayLimit(limit: Int): List<PushMessage> {
        val userInfo = SpAccessor.getUserInfo()
        if (userInfo != null) {
            val phone = userInfo.phone
            // Covers only types 42 and 43. Without a stored user the result is empty, rather than
            // the kinds fallback used elsewhere.
            val types = intArrayOf(42, 43)
            return dao.getUnreadPushMessageByTypeWithLimit(types, phone, limit)
        }
        return emptyList()
    }

    /**
     * 根据类型和当前时间查询对应的消息体
     */
    override fun findPushMessage(type: Int, phone: String, currentTime: Long): PushMessage? {
        return dao.findPushMessage(type, phone, currentTime)
    }

    /**
     * 根据消息ID和当前时间得到消息体
     */
    override fun findPushMessage(id: String, currentTime: Long): PushMessage? {
        return dao.findPushMessage(id, currentTime)
    }

    override fun getClientId(): String {
        return PushManager.getInstance().getClientid(BaseApp.instance())
    }

    override fun isOnline(): Boolean {
        return GetuiIntentService.isOnline
    }

    override fun init(context: Context) {
        // The debug logger is set before initialize and forwards each SDK log line it receives to
        // Logger.i.
        PushManager.getInstance().setDebugLogger(context, object : IUserLoggerInterface{
            override fun log(s: String?) {
                Logger.i(s!!)
            }
        })
        PushManager.getInstance().initialize(context)
    }

}
