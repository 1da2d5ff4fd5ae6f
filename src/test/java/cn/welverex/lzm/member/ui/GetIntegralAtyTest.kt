/*
 * Covers the points earning screen. The first test opens it as the sign-in entry does, with
 * sign_key set, and follows the automatic sign-in: the success dialog with the streak, the task
 * bubbles, the goods, the updated points and the draw teaser. It then taps the header links and
 * the back icon. The second test, on a phone-sized window, taps each of the five bubbles and
 * records which screen each one starts.
 */
package cn.welverex.lzm.member.ui

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.count
import cn.welverex.lzm.member.next
import cn.welverex.lzm.member.openByPath
import cn.welverex.lzm.member.ui.dialog.SignSuccessDialog
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapAsUser
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class GetIntegralAtyTest {

    @Test
    fun signsInOnOpeningThenShowsPointsBubblesGoodsDrawAndRules() {
        val server = startBackend()
        val app = RuntimeEnvironment.getApplication()
        // as the user centre's sign-in button opens it
        ARouterUtil.getARouter().build("/member/GetIntegralAty").withBoolean("sign_key", true).navigation(app)
        val screen = next(GetIntegralAty::class.java)
        val tag = SignSuccessDialog::class.java.simpleName
        waitUntil("the sign-in dialog") { (screen.supportFragmentManager.findFragmentByTag(tag) as? SignSuccessDialog)?.view != null }
        val dialog = screen.supportFragmentManager.findFragmentByTag(tag) as SignSuccessDialog
        assertEquals("已经连续签到 4 天", dialog.requireView().findViewById<TextView>(R.id.tvTitle).text.toString())
        // five tasks pending: four bubbles and the "more" one
        listOf(R.id.viewAir1, R.id.viewAir2, R.id.viewAir3, R.id.viewAir4, R.id.viewAirMore).forEach {
            assertEquals(View.VISIBLE, screen.findViewById<View>(it).visibility)
        }
        assertEquals("+50", screen.findViewById<View>(R.id.viewAir1).findViewById<TextView>(R.id.tvNum).text.toString())

        dialog.requireView().findViewById<View>(R.id.btnSure).performClick()
        waitUntil("the recommended goods") { screen.findViewById<RecyclerView>(R.id.rvGoods).count() == 4 }
        waitUntil("the points with the sign-in's") { screen.findViewById<TextView>(R.id.tvIntegral).text.toString() == "2365" }
        // Exactly one signing POST in the log shows the sign-in ran once across the dialog and the
        // reloads. The 2365 awaited above is 5 more than the 2360 balance the other points screens
        // show from the same stub.
        assertEquals(1, server.log.count { it == "POST /business/v1/ops/membership/signing" })
        waitUntil("the draw teaser") { screen.findViewById<View>(R.id.viewIndiana).visibility == View.VISIBLE }

        // a finger reaches the title bar's rules link, the points and 积分明细 above the collapsed sheet, then back
        waitUntil("the recommendation sheet") { screen.findViewById<View>(R.id.coordinatorLayout)?.isShown == true }
        screen.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text).tapAsUser()
        val rules = shadowOf(app).nextStartedActivity
        assertEquals("cn.welverex.lzm.web.ui.WebViewActivity", rules.component!!.className)
        // The rules link opens the web screen, and the WebParam title 积分规则说明 is read back from the
        // started intent's web_param extra.
        assertEquals("积分规则说明", (rules.getSerializableExtra("web_param") as WebParam).title)
        // The points figure and the 积分明细 link must each open the points history.
        // nextStartedActivity takes each tap's intent off the queue before the next tap.
        listOf(R.id.tvIntegral, R.id.tvIntegralDetail).forEach {
            screen.findViewById<View>(it).tapAsUser()
            assertEquals(ExperienceIntegralDetailActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        screen.findViewById<View>(cn.welverex.lzm.common.R.id.left_back_icon).tapAsUser()
        // The back icon finishes the screen rather than starting another one.
        assertTrue(screen.isFinishing)
        stopBackend(server)
    }

    @Test
    @Config(qualifiers = "w360dp-h760dp")
    fun onAPhoneAFingerReachesEachTaskBubbleAboveTheSheet() {
        val server = startBackend()
        val app = RuntimeEnvironment.getApplication()
        val screen = openByPath("/member/GetIntegralAty", GetIntegralAty::class.java)
        waitUntil("the recommendation sheet") { screen.findViewById<View>(R.id.coordinatorLayout)?.isShown == true }
        // 完善个人资料, 首次兑换商品, 每日签到 and 浏览积分商城 jump by their codes; the fifth bubble lists every task
        val opened = listOf(R.id.viewAir1, R.id.viewAir2, R.id.viewAir3, R.id.viewAir4, R.id.viewAirMore).map {
            screen.findViewById<View>(it).tapAsUser()
            // Only the simple class name is kept, so the list below compares short names.
            shadowOf(app).nextStartedActivity.component!!.className.substringAfterLast('.')
        }
        // The 每日签到 bubble leads back to GetIntegralAty itself, and two bubbles share
        // IntegralMallActivity.
        assertEquals(listOf("MyInfoActivity", "IntegralMallActivity", "GetIntegralAty", "IntegralMallActivity", "ExperienceIntegralTaskActivity"), opened)
        stopBackend(server)
    }
}
