/*
 * Checks the visitor confirmation screen that opens from a push message. While the visit waits,
 * the button area shows; agreeing hides it and shows the decided status. Opening the same record
 * again reads that decision back from the backend, so the status stays and the buttons stay
 * hidden.
 */
package cn.welverex.lzm.ts.ui

import android.view.View
import android.widget.TextView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.logIn
import cn.welverex.lzm.ts.started
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VerifyVisitActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
        logIn()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /** Opens the screen as the message list opens a visitor message (type 17). */
    private fun open(recordId: Int): VerifyVisitActivity {
        // Only type, recordId and content are set, and the screen receives the message as a
        // serializable extra under the key message.
        val message = PushMessage().apply { type = 17; this.recordId = recordId; content = "访客李四已到达前台，请确认是否同意到访" }
        ARouterUtil.getARouter().build("/ts/VerifyVisitActivity").withSerializable("message", message).navigation()
        return started(VerifyVisitActivity::class.java)
    }

    @Test
    fun aWaitingVisitIsAgreedAndStaysDecided() {
        // Record 17 is used both times, so the second open sees what the first one decided.
        val screen = open(17)
        val buttons = screen.findViewById<View>(R.id.llBtnArea)
        val status = screen.findViewById<TextView>(R.id.tvStatus)
        // The buttons only show once the visit's status has loaded.
        waitUntil("the visit status") { buttons.visibility == View.VISIBLE }

        screen.findViewById<View>(R.id.tvConfirm).performClick()
        waitUntil("the visit agreed") { status.visibility == View.VISIBLE }
        assertEquals("已同意到访", status.text.toString())
        assertEquals(View.GONE, buttons.visibility)

        // opened again, the decided visit shows its status and no buttons
        val again = open(17)
        val againStatus = again.findViewById<TextView>(R.id.tvStatus)
        waitUntil("the decided status") { againStatus.visibility == View.VISIBLE }
        assertEquals("已同意到访", againStatus.text.toString())
        assertEquals(View.GONE, again.findViewById<View>(R.id.llBtnArea).visibility)
    }
}
