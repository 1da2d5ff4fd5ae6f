/*
 * Handles taps on push notifications that arrive as a broadcast. Only the clicked action with type
 * 0 and a PushMessage extra gets past the guards. After the message is saved, a "getui" BaseEvent
 * is posted on the default EventBus, before any navigation.
 */
package cn.welverex.lzm.connector.push.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.connector.route.RouterJumpUtil

import org.greenrobot.eventbus.EventBus

/**
 * 通知栏消息的点击：action "notification_clicked"，extra "type"（0 为推送消息）和 "PushMessage"。
 *
 * The message is marked read and stored, then its target opens: the jump it carries, or else the
 * message list of its group.
 */
class NotificationBroadcastReceiver : BroadcastReceiver() {

    companion object {
        const val ACTION_CLICKED = "notification_clicked"
        const val TYPE_KEY = "type"
        const val MESSAGE_KEY = "PushMessage"
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // A missing type extra reads as -1, so it is ignored like any other non-zero type.
        if (intent?.action != ACTION_CLICKED || intent.getIntExtra(TYPE_KEY, -1) != 0) {
            return
        }
        val message = intent.getSerializableExtra(MESSAGE_KEY) as? PushMessage ?: return

        message.isRead = true
        PushServiceHelper.putMsg(message)
        EventBus.getDefault().post(BaseEvent("getui"))

        // If any of these is set, the banner route is used. toBannerInfo puts url in place of an
        // empty infoUrl, and onBannerJump opens that link as a web page for jump type 0 or 1003;
        // other types are routed by their code.
        if (message.jumpType != 0 || !message.infoUrl.isNullOrEmpty() || !message.url.isNullOrEmpty()) {
            RouterJumpUtil.onBannerJump(context, message.toBannerInfo())
        } else {
            // foregroundType picks the group from the message type; e.g. type 42 opens group 2 and
            // an unlisted type uses kinds.
            ARouterUtil.getARouter().build("/user/MsgListActivity")
                .withInt("msgKinds", message.foregroundType)
                .navigation(context)
        }
    }
}
