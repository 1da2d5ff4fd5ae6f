/*
 * Receives Getui push callbacks and turns transparent-message payloads into system notifications.
 * Each payload, whether it comes from Getui or from a test intent sent to onStartCommand, goes
 * through parsePushData. There it is decoded as a PushMessage and logged as an event. It is then
 * either sent to the ringing screen as a video call, or stored through PushServiceHelper,
 * announced on EventBus, read back and shown as a notification. parsePushData sets notifyId before
 * calling notification, which uses it as the notification id, so those steps must keep that order.
 */
package cn.welverex.lzm.push.getui

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.getui.GetuiHelper
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.connector.push.receiver.NotificationBroadcastReceiver
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.connector.video.entity.CallMsg
import cn.welverex.lzm.push.R

import com.google.gson.Gson
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.orhanobut.logger.Logger

import org.greenrobot.eventbus.EventBus

/**
 * Des:个推通信服务
 */
class GetuiIntentService : GTIntentService() {

    /**
     * Set to a fixed channel id on Android O and later only; it stays null on earlier versions.
     */
    private var channelId: String? = null
    /**
     * Holds the latest message's objId and serves as both the PendingIntent request code and the
     * notification id, so a message with the same objId replaces the earlier notification.
     */
    private var notifyId: Int = 0
    private val gson = Gson()

    companion object{
        /**
         * 用于通知栏显示和popupdialog显示的手动测试广播
         */
        const val TEST_ACTION = "notification_test"

        // 测试广播发送的数据,也就是通知的内容
        const val TEST_DATA_KEY = "notification_test_content"

        // Shared by all instances; holds the last state reported to onReceiveOnlineState and is
        // false until the first report.
        var isOnline = false
    }

    /**
     * Resolved through the router on first use; if the path yields no GetuiHelper it is null, and
     * the force-message display below is skipped.
     */
    private val getuiHelper: GetuiHelper? by lazy{
        ARouterUtil.navigation("/common_service/ge_tui_helper_impl") as? GetuiHelper
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Test intents are handled here and never reach the Getui base class; a test intent
        // without the content extra does nothing.
        if (TEST_ACTION == intent?.action) {
            val testData = intent?.getStringExtra(TEST_DATA_KEY)
            if (testData != null) {
                parsePushData(this, testData)
            }
            // Not sticky, so the system won't restart the service with a null intent just to
            // repeat a test.
            return Service.START_NOT_STICKY
        }
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onReceiveServicePid(context: Context, pid: Int) {
        Logger.d(TAG, "onReceiveServicePid -> pid = $pid")
    }

    override fun onReceiveMessageData(context: Context, msg: GTTransmitMessage) {
        // Kotlin's String(ByteArray) decodes the payload bytes as UTF-8.
        parsePushData(context, String(msg.payload))
    }

    private fun parsePushData(context: Context, payload: String): Boolean {
        try {
            val pushMessage = gson.fromJson(payload, PushMessage::class.java)
            pushMessage.isRead = false
            // 埋点-----------------------
            EventCollectUtil.onEventValue(context,"push_message_receive",pushMessage.id ?: "")
            // kinds 5 with type 51 marks a video call: the same payload is decoded again as
            // CallMsg, and the message is neither stored nor notified.
            if(pushMessage.kinds==5&&pushMessage.type==51){
                handVideoCall(context,payload)
                return true
            }

            // This receive time, together with the id, is the key used to read the stored message
            // back below.
            pushMessage.currentTime = System.currentTimeMillis()
            PushServiceHelper.putMsg(pushMessage)
            PushServiceHelper.setHasNewMsg(pushMessage.foregroundType, true)
            EventBus.getDefault().post(BaseEvent("getui"))
            // A null id throws here, after the message has already been stored and the event
            // posted; the catch then returns false.
            val pushMessageSecond = PushServiceHelper.findPushMessage(pushMessage.id!!, pushMessage.currentTime)
            if (null != pushMessageSecond) {
                getuiHelper?.showForceMessage(context, pushMessageSecond)
                val intent = Intent(this@GetuiIntentService, NotificationBroadcastReceiver::class.java)
                intent.action = "notification_clicked"
                intent.putExtra("type", 0)
                intent.putExtra("PushMessage", pushMessageSecond)

                // 每条通知用自己的 id 作请求码，点击时打开的是自己的消息
                notifyId = pushMessageSecond.objId.toInt()
                // FLAG_IMMUTABLE exists from API 23, so older versions add no flag.
                val immutable = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
                // ONE_SHOT lets the click intent fire once; a message with objId 12 gets request
                // code 12 and notification id 12.
                val pendingIntentClick = PendingIntent.getBroadcast(this@GetuiIntentService, notifyId, intent, PendingIntent.FLAG_ONE_SHOT or immutable)
                notification(context, pushMessageSecond, pendingIntentClick)
            }
        } catch (e: Exception) {
            // Any parse or lookup failure, including malformed JSON, ends here with false and no
            // notification.
            e.printStackTrace()
            return false
        }
        return true
    }

    override fun onReceiveClientId(context: Context, clientid: String) {
        Logger.d(TAG, "onReceiveClientId -> clientid = $clientid")
    }

    override fun onReceiveOnlineState(context: Context, online: Boolean) {
        isOnline = online
        Logger.d(TAG, "onReceiveOnlineState -> online = $online")
    }

    override fun onReceiveCommandResult(context: Context, cmdMessage: GTCmdMessage) {
        Logger.d(TAG, "onReceiveCommandResult -> cmdMessage = ${cmdMessage.action}")
    }

    override fun onNotificationMessageArrived(context: Context, msg: GTNotificationMessage) {
        Logger.d(TAG, "onNotificationMessageArrived -> msg = ${msg.content}")
    }

    override fun onNotificationMessageClicked(context: Context, msg: GTNotificationMessage) {
        Logger.d(TAG, "onNotificationMessageClicked -> msg = ${msg.title}")
    }

    private fun handVideoCall(context: Context,payload: String) {
        // Gson fills CallMsg from the same JSON object and ignores fields that CallMsg doesn't
        // declare.
        val callMsg=gson.fromJson(payload,CallMsg::class.java)
        ARouterUtil.navigation(context, Intent.FLAG_ACTIVITY_NEW_TASK, "/vreView/RingingActivity", "callMsg", callMsg)
    }

    private fun notification(context: Context?, pushMessage: PushMessage, pendingIntentClick: PendingIntent) {
        val mNotificationManager = context!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // If the preferences were never set, sound defaults to off and vibration to on.
        val sound = SpAccessor.getBool("notify_sound", false)
        val vibrate = SpAccessor.getBool("notify_vibrate", true)

        val mBuilder =
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // 创建通知渠道
                    channelId = "com.lzm.channel_"
                    // Android keeps the sound and vibration a channel id had when first created;
                    // later calls with the same id update only its name and description.
                    val notificationChannel = NotificationChannel(channelId, "消息通知", NotificationManager.IMPORTANCE_HIGH)
                    notificationChannel.enableLights(false)
                    notificationChannel.enableVibration(vibrate)
                    if (vibrate) {
                        // Android patterns alternate off and on times in milliseconds: wait 1 s,
                        // vibrate 0.5 s, then pause 2 s.
                        notificationChannel.vibrationPattern = longArrayOf(1000, 500, 2000)
                    } else {
                        notificationChannel.vibrationPattern = null
                    }
                    if (sound) {
                        notificationChannel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT)
                    } else {
                        notificationChannel.setSound(null, null)
                    }

                    mNotificationManager.createNotificationChannel(notificationChannel)

                    NotificationCompat.Builder(context, channelId!!)
                } else {
                    // Before O there are no channels, so sound and vibration come only from the
                    // defaults set below.
                    NotificationCompat.Builder(context)
                }
        Logger.d(TAG, "onReceiveMessageData -> sound = $sound## vibrate = $vibrate")
        mBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_logo))
                .setSmallIcon(R.mipmap.ic_logo)
                .setContentTitle(pushMessage.title)
                .setContentText(pushMessage.content)
                .setContentIntent(pendingIntentClick)

        val mNotification = mBuilder.build()

        // For example, sound false and vibrate true give DEFAULT_VIBRATE; when both are false the
        // defaults stay untouched.
        if (sound && vibrate) {
            mNotification.defaults = Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE
        } else if (sound) {
            mNotification.defaults = Notification.DEFAULT_SOUND
        } else if (vibrate) {
            mNotification.defaults = Notification.DEFAULT_VIBRATE
        }

        // This assignment replaces any flags the builder set, and makes the notification dismiss
        // itself when tapped.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL
        mNotificationManager.notify(notifyId, mNotification)
    }
}
