/*
 * Drives the user-centre fragment under Robolectric against a stub backend that setUp starts fresh
 * for each test and tearDown stops. A saved token and cached user-info JSON make the fragment
 * start as a logged-in user. The fragment is fetched through its router path and attached to a
 * bare host activity. The test then polls until the company name, identity status and unreceived
 * badge all show, checks the nickname and unpaid badge, and finally taps the feedback row.
 */
package cn.welverex.lzm.user.ui.fragment

import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.widget.DotImageView
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.FeedBackActivity
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend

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
class UserCenterFragmentTest {

    /**
     * Assigned in setUp before each test and stopped in tearDown, so no test shares a running
     * backend with another.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = ParkBackend.install(startBackend())
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun theUserCentreShowsUserCompanyIdentityAndOrderCountsAndOpensAnEntry() {
        // Token and user info must be stored before the fragment is created; the nickname asserted
        // later is the one in this JSON.
        ITokenProviderHelper.saveToken("token-13800000000")
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The fragment comes from its route rather than a constructor, so the route registration
        // is tested too; the cast fails if the route resolves to anything but a Fragment.
        val mine = ARouterUtil.navigation("/user/mine") as Fragment
        // commitNow attaches the fragment synchronously, so requireView in the helper below does
        // not throw for a view not yet created.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, mine).commitNow()
        fun <T : View> view(id: Int): T = mine.requireView().findViewById(id)

        // These values arrive asynchronously, so they are polled; all three must hold together,
        // e.g. a badge of 2 beside a stale company text keeps waiting.
        waitUntil("the user centre") {
            view<TextView>(R.id.tv_company_name).text.toString() == "云里汇科技有限公司" &&
                view<TextView>(R.id.tv_identity_status_no).text.toString() == "未认证" &&
                view<DotImageView>(R.id.dv_mine_unreceive).getTipsCount() == 2
        }
        assertEquals("张三", view<TextView>(R.id.tvNickName).text.toString())
        assertEquals(1, view<DotImageView>(R.id.dv_mine_unpaid).getTipsCount())

        // Robolectric records the started intent instead of launching it; nextStartedActivity pops
        // that intent, and its component class must be FeedBackActivity.
        view<View>(R.id.rlFeedback).performClick()
        assertEquals(FeedBackActivity::class.java.name,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.component!!.className)
    }
}
