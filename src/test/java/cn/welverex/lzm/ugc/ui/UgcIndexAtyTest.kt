/*
 * Covers the discovery screen and its square and headlines tabs against the local stub backend,
 * which is started and logged into before each test. The test first checks that the discovery
 * route yields UgcIndexFragment. It then builds UgcIndexAty with no intent and waits for the
 * square's feed and the new-replies tip. Tapping the tip must start the replies screen, and
 * tapping the headlines tab must move the pager to its second page, show the headlines and hide
 * the tip.
 */
package cn.welverex.lzm.ugc.ui

import android.view.View
import androidx.viewpager.widget.ViewPager
import cn.welverex.lzm.testing.assertApart
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapAsUser
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.logIn
import cn.welverex.lzm.ugc.textView
import cn.welverex.lzm.ugc.shows
import cn.welverex.lzm.ugc.texts
import cn.welverex.lzm.ugc.ui.fragment.UgcIndexFragment
import cn.welverex.stub.server.BackendServer
import com.alibaba.android.arouter.launcher.ARouter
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
class UgcIndexAtyTest {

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
    fun theDiscoveryTabShowsTheSquareAndHeadlinesAndTheNewReplies() {
        // the main screen's tab asks for it by this path
        assertTrue(ARouter.getInstance().build("/discovery/DiscoveryFragment").navigation() is UgcIndexFragment)

        val screen = Robolectric.buildActivity(UgcIndexAty::class.java).setup().get()
        val root = screen.window.decorView
        waitUntil("the square's feed") { shows(root, "广场", "头条", "求推荐园区附近的健身房") }
        // The tip text carries the unread count, so one new reply reads "有1条新评论".
        waitUntil("the new replies") { texts(root).contains("有1条新评论") }

        // the tip lies beside the tabs, and each opens its own page
        assertApart(screen.findViewById(R.id.tvSquare), screen.findViewById(R.id.tvHeadlines), textView(root, "有1条新评论"))
        // tapAsUser is used rather than performClick, so the tap goes the way a finger's would.
        textView(root, "有1条新评论").tapAsUser()
        val replies = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MineCommentActivity::class.java.name, replies.component!!.className)

        screen.findViewById<View>(R.id.tvHeadlines).tapAsUser()
        // The pager counts from 0, so the headlines tab is page 1 and the square is page 0.
        assertEquals(1, screen.findViewById<ViewPager>(R.id.vpUgc).currentItem)
        waitUntil("the headlines") { shows(root, "园区年度企业交流会圆满举行", "冬季园区徒步挑战赛") }
        assertFalse(texts(root).contains("有1条新评论")) // the notice belongs to the square
    }
}
