/*
 * Runs the replies screen under Robolectric against a local stub backend that every test starts
 * and logs into first, and stops afterwards. The test routes to the screen by its path and builds
 * a live activity from the intent that ARouter fired. It then waits until the reply row is drawn
 * and until the backend reports no unread replies left. Finally it taps the row and checks that
 * the post's detail screen is asked for.
 */
package cn.welverex.lzm.ugc.ui

import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ugc.logIn
import cn.welverex.lzm.ugc.shows
import cn.welverex.lzm.ugc.tapRow
import cn.welverex.stub.server.BackendServer
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MineCommentActivityTest {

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

    @Test
    fun theRepliesAreListedMarkedReadAndOpenThePost() {
        val app = RuntimeEnvironment.getApplication()
        // the user centre's "回复我的" opens it by this path
        ARouter.getInstance().build("/discovery/MineCommentActivity").navigation()
        // Robolectric only records the intent that ARouter started; it never starts the activity,
        // so the test builds the screen from that intent itself.
        val open = shadowOf(app).nextStartedActivity
        assertEquals(MineCommentActivity::class.java.name, open.component!!.className)
        val screen = Robolectric.buildActivity(MineCommentActivity::class.java, open).setup().get()
        val root = screen.window.decorView
        waitUntil("the replies") { shows(root, "园区小王", "真好看！", "园区的银杏黄了") }
        // The screen is expected to mark the replies read on its own once they load, so the stub's
        // unread count should drop to 0 without any tap.
        waitUntil("the replies marked read") {
            server.data("/business/v2/note/replies/unread").asJsonObject["unReadNum"].asInt == 0
        }

        tapRow(root, "园区的银杏黄了")
        val post = shadowOf(app).nextStartedActivity
        assertEquals(FlowDetailActivity::class.java.name, post.component!!.className)
        // getIntExtra falls back to 0 when post_id is absent, so a missing extra fails the check
        // instead of slipping through.
        assertEquals(301, post.getIntExtra("post_id", 0))
    }
}
