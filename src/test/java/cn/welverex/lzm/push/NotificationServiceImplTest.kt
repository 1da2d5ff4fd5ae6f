/*
 * Checks the notification service found through the router. Its push id must equal the client id
 * the push SDK reports, and a test push it sends must reach the receiver service with the test
 * action and end up stored under its kinds. The push service is initialised first so the SDK has a
 * client id. Services started during that start-up are drained before the test push, so the wait
 * only sees the new one.
 */
package cn.welverex.lzm.push

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.common.lab.service.NotificationService
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.push.getui.GetuiIntentService
import cn.welverex.lzm.testing.waitUntil

import com.igexin.sdk.PushManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationServiceImplTest {

    @Test
    fun givesThePushIdAndSendsATestPushThroughTheReceiverService() {
        val app = RuntimeEnvironment.getApplication()
        (ARouterUtil.navigation("/push/service") as cn.welverex.lzm.connector.push.IPushService).init(app)
        val service = ARouterUtil.navigation("/push/NotificationService") as NotificationService
        // ARouter keeps one provider per process; hand it this test's application
        (service as NotificationServiceImpl).init(app)
        // The push id is compared with the SDK's own client id for this application; it must also
        // be non-empty.
        assertEquals(PushManager.getInstance().getClientid(app), service.getPushId())
        assertTrue(service.getPushId().isNotEmpty())
        // Each call consumes one started service, so the empty loop drains them all.
        while (shadowOf(app).nextStartedService != null) Unit

        service.pushTest("""{"id":"test-push-1","kinds":1,"type":12,"title":"测试推送","content":"内容"}""")
        var started: android.content.Intent? = null
        // The intent is captured inside the wait, because reading it also consumes it.
        waitUntil("the test push") { shadowOf(app).nextStartedService?.also { started = it } != null }
        assertEquals(GetuiIntentService.TEST_ACTION, started!!.action)
        // Running the service by hand from the captured intent stores the message that the last
        // line reads back.
        Robolectric.buildService(GetuiIntentService::class.java, started).create().startCommand(0, 1)
        assertEquals("测试推送", PushServiceHelper.getMsgByKinds(1).single { it.id == "test-push-1" }.title)
    }
}
