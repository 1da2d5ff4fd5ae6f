/*
 * Checks what the push receiver service does with a delivered payload. It stores the message
 * unread under its kinds, flags the kind as having new messages, and posts an event with the
 * action getui. It starts the forced-notice screen when the payload asks for it and posts a
 * notification whose sound and vibration follow the stored settings. A tap goes through the
 * broadcast receiver, which opens the message's web page and marks the message read. setUp
 * registers the test on the event bus, starts the SDK and drains the services it started, and
 * tearDown unregisters the test.
 */
package cn.welverex.lzm.push.getui

import android.app.Notification
import android.app.NotificationManager
import android.content.Context

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.event.BaseEvent
import cn.welverex.lzm.connector.getui.ForceNotifyActivity
import cn.welverex.lzm.connector.push.IPushService
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.connector.push.receiver.NotificationBroadcastReceiver
import cn.welverex.lzm.web.ui.WebViewActivity

import com.igexin.sdk.PushManager

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GetuiIntentServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Holds the action of every BaseEvent posted while the test is registered, in order of
     * arrival.
     */
    private val events = mutableListOf<String>()

    @Subscribe
    fun onEvent(event: BaseEvent<Any>) {
        events.add(event.action)
    }

    @Before
    fun setUp() {
        // Registering before the SDK starts means events posted during start-up are collected too.
        EventBus.getDefault().register(this)
        // the push provider starts the SDK, as the push module's injector does at start
        (ARouterUtil.navigation("/push/service") as IPushService).init(app)
        // Draining here leaves each test starting with no pending services.
        runStartedServices()
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
    }

    /** The SDK starts GetuiIntentService once per event; the device would run each. */
    private fun runStartedServices() {
        while (true) {
            // Each read consumes one intent; the loop ends when none are left, including any
            // started by the runs themselves.
            val intent = shadowOf(app).nextStartedService ?: return
            Robolectric.buildService(GetuiIntentService::class.java, intent).create().startCommand(0, 1)
        }
    }

    @Test
    fun aPushIsStoredFlaggedAnnouncedForcedNotifiedAndItsTapOpensTheTarget() {
        // Sound on and vibrate off are stored before delivery, so the notification is built with
        // them.
        SpAccessor.put(SpAccessor.NOTIFY_SOUND, true)
        SpAccessor.put(SpAccessor.NOTIFY_VIBRATE, false)
        // deliverPayload only reports whether the SDK took the payload; the receiver does its work
        // when the started services are run on the next line.
        assertTrue(PushManager.getInstance().deliverPayload(
            """{"id":"getui-1","kinds":1,"type":11,"isForce":1,"title":"停水通知","content":"明天停水",
               "infoUrl":"https://example.com/notice/1"}"""))
        runStartedServices()

        // single fails if the message was stored twice or not at all.
        val stored = PushServiceHelper.getMsgByKinds(1).single { it.id == "getui-1" }
        assertFalse(stored.isRead)
        assertTrue(PushServiceHelper.getHasNewMsg(1))
        assertTrue("getui" in events)

        // The payload's isForce of 1 leads to the forced-notice screen, which receives the whole
        // message as a serializable extra.
        val forced = shadowOf(app).nextStartedActivity
        assertEquals(ForceNotifyActivity::class.java.name, forced?.component?.className)
        assertEquals("getui-1", (forced!!.getSerializableExtra("PushMessage") as PushMessage).id)

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Exactly one notification must have been posted for the one payload.
        val notification = shadowOf(manager).allNotifications.single()
        // With only sound enabled, the defaults hold the sound flag alone.
        assertEquals("停水通知", shadowOf(notification).contentTitle)
        assertEquals("明天停水", shadowOf(notification).contentText)
        // sound on, vibrate off in the settings
        assertEquals(Notification.DEFAULT_SOUND, notification.defaults)

        // the tap: the system hands the content intent to the receiver
        val tap = shadowOf(notification.contentIntent).savedIntent
        // savedIntent is the intent wrapped in the PendingIntent; passing it to the receiver by
        // hand replays the tap.
        NotificationBroadcastReceiver().onReceive(app, tap)
        val target = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, target.component?.className)
        assertEquals("https://example.com/notice/1", (target.getSerializableExtra("web_param") as WebParam).url)
        // The message is marked read only by the tap, since it was unread right after delivery.
        assertTrue(PushServiceHelper.getMsgByKinds(1).single { it.id == "getui-1" }.isRead)
    }

    @Test
    fun eachNotificationOpensItsOwnMessage() {
        // Each payload is delivered and its services are run before the next, so two separate
        // notifications are posted.
        for (n in 1..2) {
            assertTrue(PushManager.getInstance().deliverPayload(
                """{"id":"getui-multi-$n","kinds":1,"type":11,"title":"通知$n","content":"内容$n"}"""))
            runStartedServices()
        }

        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The second notification is picked by its title, and its tap intent must carry message 2
        // and not the first one.
        val second = shadowOf(manager).allNotifications.single { shadowOf(it).contentTitle == "通知2" }
        val tap = shadowOf(second.contentIntent).savedIntent
        assertEquals("getui-multi-2", (tap.getSerializableExtra("PushMessage") as PushMessage).id)
    }
}
