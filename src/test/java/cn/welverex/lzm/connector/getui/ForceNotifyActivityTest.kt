/*
 * Stores a push message, then starts ForceNotifyActivity the way a forced push does. It checks
 * that the screen shows the title and content, that the stored copy is marked read, and that the
 * go button opens the web view with the message's URL. getInstance only records a start intent on
 * the shadow application, so the activity is built from that intent through Robolectric.
 */
package cn.welverex.lzm.connector.getui

import android.app.Application
import android.content.Intent
import android.widget.TextView

import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.web.ui.WebViewActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForceNotifyActivityTest {

    @Test
    fun showsTheStoredMessageMarksItReadAndJumps() {
        val app: Application = RuntimeEnvironment.getApplication()
        val message = PushMessage().apply {
            id = "m1"; currentTime = 1700000000000L; kinds = 1; title = "停电通知"; content = "今晚 22 点检修"
            jumpType = 1003; infoUrl = "https://park.example/notice/1"
        }
        // The message is stored first, so the screen can find it by id and time and mark it read.
        PushServiceHelper.putMsg(message)

        // as GetuiHelper starts it for a forced message
        ForceNotifyActivity.getInstance(app, message)
        // Robolectric records the intent instead of launching anything, so the screen is built
        // from it on the next line.
        val intent: Intent = shadowOf(app).nextStartedActivity
        val screen = Robolectric.buildActivity(ForceNotifyActivity::class.java, intent).setup().get()

        assertEquals("停电通知", screen.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("今晚 22 点检修", screen.findViewById<TextView>(R.id.tvContent).text.toString())
        // The lookup needs both the id and the currentTime that were stored above.
        assertTrue(PushServiceHelper.findPushMessage("m1", 1700000000000L)!!.isRead)

        screen.findViewById<TextView>(R.id.tvGo).performClick()
        // The test waits until the jump's intent is recorded instead of reading it at once; peek
        // leaves the intent in place for the next line.
        waitUntil("the jump") { shadowOf(app).peekNextStartedActivity() != null }
        val started = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, started.component?.className)
        assertEquals("https://park.example/notice/1", (started.getSerializableExtra("web_param") as WebParam).url)
        // The screen finishes itself after starting the jump.
        assertTrue(screen.isFinishing)
    }
}
