/*
 * Checks the member centre screen. The first test sets isLevelUp to 1 in the stub's centre
 * response before opening. It then checks the growth value, four benefit entries, the level-up
 * dialog and three task tabs. The second test makes the centre request fail and checks that the
 * loading indicator ends hidden.
 */
package cn.welverex.lzm.member.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.count
import cn.welverex.lzm.member.openByPath
import cn.welverex.lzm.member.ui.dialog.VipUpgradeTipsDialog
import cn.welverex.lzm.testing.settle
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class MemberCenterActivityTest {

    @Test
    fun showsLevelGrowthBenefitsTasksAndTheLevelUpDialogWhenTheServerSaysSo() {
        val server = startBackend()
        val center = server.data("/business/v1/ops/membership/center").asJsonObject
        // The property is added to the stored response before the screen opens, so the first
        // centre load already carries it and can trigger the level-up dialog.
        center.addProperty("isLevelUp", 1)
        val screen = openByPath("/member/MemberCenterActivity", MemberCenterActivity::class.java)
        waitUntil("the centre") { screen.findViewById<RecyclerView>(R.id.rvRights).count() > 0 }
        assertEquals("当前成长值 1280", screen.findViewById<TextView>(R.id.tvGrowth).text.toString())
        assertEquals(4, screen.findViewById<RecyclerView>(R.id.rvRights).count())
        // getLatestDialog returns the most recent dialog Robolectric has tracked, so this holds
        // only if no other dialog appeared after the level-up tips.
        assertTrue(ShadowDialog.getLatestDialog() is VipUpgradeTipsDialog)
        waitUntil("the task tabs") { screen.findViewById<ViewPager>(R.id.vpGrowth).adapter?.count == 3 }
        stopBackend(server)
    }

    @Test
    fun aFailedCentreLoadEndsTheProgress() {
        val server = startBackend()
        server.fail("/business/v1/ops/membership/center", 500, "服务器错误")
        val screen = openByPath("/member/MemberCenterActivity", MemberCenterActivity::class.java)
        waitUntil("the centre asked for") { server.log.contains("GET /business/v1/ops/membership/center") }
        settle()
        // Idling one second lets ContentLoadingProgressBar's deferred hide run before its
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        assertEquals(View.GONE, screen.findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility)
        stopBackend(server)
    }
}
