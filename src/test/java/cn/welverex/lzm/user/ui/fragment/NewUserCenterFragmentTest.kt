/*
 * Opens MainActivity on the mine tab and checks what NewUserCenterFragment shows: the stored user,
 * plus the company and menus loaded from the stub backend. It also checks that the fragment's
 * settings button starts SettingsActivity. texts gathers every visible TextView string under a
 * view, depth first. It serves both as the readiness check and as the content assertion.
 */
package cn.welverex.lzm.user.ui.fragment

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.ui.SettingsActivity
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend

import java.time.Duration

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewUserCenterFragmentTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = ParkBackend.install(startBackend())
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /**
     * A hidden view prunes its whole subtree, and non-text leaves add nothing. For example, a
     * visible group holding a visible label and a hidden group with another label yields only the
     * first label.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun theMineTabShowsUserCompanyAndMenusAndOpensTheSettings() {
        ITokenProviderHelper.saveToken("token-13800000000")
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        val app = RuntimeEnvironment.getApplication()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The goMine extra is delivered through newIntent to the activity already set up, and is
        // expected to switch it to the mine tab.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("goMine", true))
        var mine: NewUserCenterFragment? = null
        // The fragment is searched one level down, in each top-level fragment's child manager. The
        // wait ends only once both the company name and a menu entry appear among the visible
        // texts.
        waitUntil("the user centre") {
            mine = controller.get().supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                .filterIsInstance<NewUserCenterFragment>().firstOrNull()
            mine?.view?.let { texts(it).containsAll(listOf("云里汇科技有限公司", "意见反馈")) } ?: false
        }
        val view = mine!!.requireView()
        assertEquals("张三", view.findViewById<TextView>(R.id.tvNickName).text.toString())
        assertTrue(texts(view).contains("我的订单"))
        assertTrue(server.log.contains("GET /business/v2/server/menus"))

        // Runs a second of queued main-thread work on the fake clock, then drains every activity
        // start recorded so far. After that, the next started intent can only come from the
        // settings click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        while (shadowOf(app).nextStartedActivity != null) Unit
        view.findViewById<View>(R.id.btnSetting).performClick()
        assertEquals(SettingsActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
