/*
 * Opens the post list through its router path, waits for a recommended post and taps its row, then
 * checks that the post screen is asked for with that post's id.
 */
package cn.welverex.lzm.ugc.ui

import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ugc.logIn
import cn.welverex.lzm.ugc.shows
import cn.welverex.lzm.ugc.tapRow
import cn.welverex.lzm.ugc.textWith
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
class FlowListActivityTest {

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
    fun theRecommendedPostsAreListedAndOpenThePost() {
        val app = RuntimeEnvironment.getApplication()
        ARouter.getInstance().build("/discovery/FlowListActivity").navigation()
        // The activity is built from the intent the router just started, so it gets the same
        // extras the route gives it.
        val list = Robolectric.buildActivity(FlowListActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val root = list.window.decorView
        waitUntil("the recommended posts") { shows(root, "午休时在中庭拍到的银杏") }

        // tapRow matches a view's full text, so the whole text of the view containing the excerpt
        // is looked up first.
        tapRow(root, textWith(root, "午休时在中庭拍到的银杏").text.toString())
        val post = shadowOf(app).nextStartedActivity
        assertEquals(FlowDetailActivity::class.java.name, post.component!!.className)
        assertEquals(301, post.getIntExtra("post_id", 0))
    }
}
