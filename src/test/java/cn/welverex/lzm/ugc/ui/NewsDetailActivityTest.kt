/*
 * Exercises the news detail screen, opened with feedId 401, against the local stub backend, which
 * is started and logged into before each test. The first test waits for the title and the related
 * posts, checks the view count and taps like. It then reads the stub's stored news item to confirm
 * that the like was recorded. The second test makes the details request fail and checks that a
 * share tap on the title bar opens no share dialog.
 */
package cn.welverex.lzm.ugc.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.welverex.lzm.testing.settle
import cn.welverex.lzm.testing.shareButton
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.logIn
import cn.welverex.lzm.ugc.shows
import cn.welverex.stub.server.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class NewsDetailActivityTest {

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
    fun aNewsItemShowsItsTextAndRelatedPostsAndTakesALike() {
        val intent = Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity::class.java).putExtra("feedId", 401)
        val screen = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
        // The title and the related posts come from separate answers, so the test waits for both
        // before checking anything else.
        waitUntil("the news and the posts under it") {
            screen.findViewById<TextView>(R.id.tvNewsTitle).text.toString() == "园区年度企业交流会圆满举行" &&
                shows(screen.window.decorView, "午休时在中庭拍到的银杏")
        }
        // The view count is expected as the number followed by "浏览", so 300 views read "300浏览".
        assertEquals("300浏览", screen.findViewById<TextView>(R.id.tvNewsViewNum).text.toString())

        screen.findViewById<View>(R.id.viewCommentLike).performClick()
        waitUntil("the like sent") { server.log.contains("POST /business/v1/info/discoveries/401/like") }
        // The like is checked on the backend's own data rather than on the screen, so the request
        // must have reached the stub and changed liked to 1 and likeNum to 6.
        val news = server.data("/business/v2/info/discoveries/401/details").asJsonObject
        assertEquals(1, news["liked"].asInt)
        assertEquals(6, news["likeNum"].asInt)
    }

    @Test
    fun aShareTappedBeforeTheNewsHasLoadedDoesNothing() {
        // Every request for the details now answers 500, so the screen never has news to share.
        server.fail("/business/v2/info/discoveries/401/details", 500, "服务器开小差了")
        val intent = Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity::class.java).putExtra("feedId", 401)
        val screen = Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
        waitUntil("the news asked for") { server.log.contains("GET /business/v2/info/discoveries/401/details") }
        // Lets the failed answer be handled on the main looper before the tap, so the share sees
        // the screen after the load has failed.
        settle()
        screen.findViewById<View>(R.id.titleBar).shareButton()!!.performClick()
        settle()
        // No fragment under the tag ShareDialog means the tap opened nothing.
        assertNull(screen.supportFragmentManager.findFragmentByTag("ShareDialog"))
    }
}
