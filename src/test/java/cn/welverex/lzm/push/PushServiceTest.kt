/*
 * Checks the push service's message store and its SDK state. Messages are inserted with a receiver
 * phone; counts, lists, read marks and clears are then taken per kinds value, and only for the
 * user whose profile is stored. With the profile emptied, counting uses the kinds column alone.
 * The second test starts the SDK and runs each service it started, which gives the announced
 * client id and the online state before and after push is turned off and on.
 */
package cn.welverex.lzm.push

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.push.IPushService
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.push.getui.GetuiIntentService

import com.igexin.sdk.GTIntentService
import com.igexin.sdk.PushManager

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The stored profile's phone; messages addressed to any other phone are left out of this
     * user's results.
     */
    private val phone = "13900000077"

    /**
     * Sets only the fields the checks depend on; receiver defaults to this test's user, and null
     * leaves the message without a receiver.
     */
    private fun message(id: String, kinds: Int, type: Int, time: Long, receiver: String? = phone) =
        PushMessage().also {
            it.id = id
            it.kinds = kinds
            it.type = type
            it.currentTime = time
            it.receiverPhone = receiver
        }

    /** Runs the services the SDK started, returning the client id it announced. */
    private fun runStartedServices(): String? {
        // Keeps the last non-null client id, so a later intent that has none does not clear it.
        var clientId: String? = null
        while (true) {
            // Each read consumes one intent, and the method returns once none are left.
            val intent = shadowOf(app).nextStartedService ?: return clientId
            intent.getStringExtra(GTIntentService.EXTRA_CLIENT_ID)?.let { clientId = it }
            // The loop reads again after each run, so services started while this one ran are also
            // taken.
            Robolectric.buildService(GetuiIntentService::class.java, intent).create().startCommand(0, 1)
        }
    }

    @Test
    fun countsListsReadsAndClearsTheLoggedInUsersMessagesByKind() {
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":7,"phone":"$phone","nickname":"李四"}""")
        val service = ARouterUtil.navigation("/push/service") as IPushService
        service.insert(listOf(
            message("n1", 1, 11, 1000),
            message("n2", 1, 41, 3000),
            message("b1", 2, 21, 2000),
            message("p1", 4, 43, 4000),
            message("x1", 1, 12, 5000, receiver = "13900000066")
        ))

        // kinds 1 = types 11-17 and 41, 2 = 21 and 42, 4 = 43; only this user's messages
        assertEquals(2L, service.getUnreadCount(1))
        // Kind 2 holds only b1, kind 4 only p1, and kind 3 nothing; x1 is kind 1 but for another
        // phone, so kind 1 counts only n1 and n2.
        assertEquals(1L, service.getUnreadCount(2))
        assertEquals(1L, service.getUnreadCount(4))
        assertEquals(0L, service.getUnreadCount(3))
        // Newest first: n2 at time 3000 comes before n1 at 1000, and x1 is left out.
        assertEquals(listOf("n2", "n1"), service.getMsgByKinds(1).map { it.id })
        assertTrue(service.hasNewMsg(2))

        // Reading kind 1 zeroes its unread count but keeps both messages, and kind 2's count stays
        // at 1.
        service.readByKinds(1)
        assertEquals(0L, service.getUnreadCount(1))
        assertEquals(2, service.getMsgByKinds(1).size)
        assertEquals(1L, service.getUnreadCount(2))

        // Clearing deletes kind 2's messages and ends its new-message flag, while kind 4 keeps its
        // one message.
        service.clearByKinds(2)
        assertTrue(service.getMsgByKinds(2).isEmpty())
        assertFalse(service.hasNewMsg(2))
        assertEquals(1, service.getMsgByKinds(4).size)

        // logged out, it counts by the kinds column
        SpAccessor.put(SpAccessor.USER_INFO, "")
        // The count is read first, so the check holds however many rows kind 4 already counts
        // without a user filter.
        val before = service.getUnreadCount(4)
        service.insert(message("p2", 4, 43, 6000, receiver = null))
        assertEquals(before + 1, service.getUnreadCount(4))
    }

    @Test
    fun clientIdAndOnlineStateComeFromTheSdk() {
        val service = ARouterUtil.navigation("/push/service") as IPushService
        service.init(app)
        // The announced id is the one the SDK handed to the receiver service through its client-id
        // extra.
        val announced = runStartedServices()
        assertTrue(!announced.isNullOrEmpty())
        assertEquals(announced, service.getClientId())
        assertTrue(service.isOnline())

        // Turning push off or on changes the state seen here only after the services it started
        // have been run.
        PushManager.getInstance().turnOffPush(app)
        runStartedServices()
        assertFalse(service.isOnline())
        PushManager.getInstance().turnOnPush(app)
        runStartedServices()
        assertTrue(service.isOnline())
    }
}
