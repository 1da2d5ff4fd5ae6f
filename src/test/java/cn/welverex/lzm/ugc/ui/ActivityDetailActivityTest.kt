/*
 * Opens an activity's detail screen the way the headline feed does, then walks one sign-up and its
 * cancellation against the backend. The screen is built from the intent the router started and is
 * at first only created and started, so the detail can arrive before its tabs have views. It is
 * then resumed and shown, and the detail tab's web view must still get the text. The test ends by
 * checking the backend's stored entryStatus after cancelling.
 */
package cn.welverex.lzm.ugc.ui

import android.content.Intent
import android.view.View
import android.widget.TextView
import cn.welverex.lzm.connector.webview.HtmlWebView
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.logIn
import cn.welverex.lzm.ugc.ui.dialog.UgcActivityAttendCancelDialog
import cn.welverex.lzm.ugc.ui.dialog.UgcActivityAttendDialog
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ActivityDetailActivityTest {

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
    fun anActivityIsSignedUpForWithItsTimesShownAndTheSignUpCancelled() {
        val app = RuntimeEnvironment.getApplication()
        // as the headline feed opens an activity
        ARouter.getInstance().build("/discovery/ActAttendDetailActivity").withInt("actId", 501).navigation()
        // nextStartedActivity is the intent the router's navigation just recorded; create and
        // start stop short of resume, so the page has not been drawn yet.
        val opening = Robolectric.buildActivity(ActivityDetailActivity::class.java, shadowOf(app).nextStartedActivity).create().start()
        val screen = opening.get()
        // the detail arrives before the page is first drawn, while its tabs have no views yet
        waitUntil("the activity") { screen.findViewById<TextView>(R.id.tvActivityTitle).text.toString() == "冬季园区徒步挑战赛" }
        // Finishing the lifecycle only after the title shows is what puts the detail ahead of the
        // tab views.
        opening.postCreate(null).resume().visible()
        waitUntil("the detail tab") {
            // The shadow records the data last passed to loadDataWithBaseURL, so the check is on
            // the HTML handed to the web view rather than on rendered text.
            shadowOf(screen.findViewById<HtmlWebView>(R.id.wv_detail))?.lastLoadDataWithBaseURL?.data?.contains("沿园区绿道徒步5公里") == true
        }
        val button = screen.findViewById<TextView>(R.id.tvActionButton)
        assertEquals("剩余38名额", screen.findViewById<TextView>(R.id.tvAttendNumLeft).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.ll_time_board).visibility) // the sign-up countdown

        button.performClick()
        // Both conditions are needed: the confirmation dialog appears and the button has switched
        // to cancelling.
        waitUntil("the sign-up confirmed") { ShadowDialog.getLatestDialog() is UgcActivityAttendDialog && button.text.toString() == "取消报名" }
        val confirmed = ShadowDialog.getLatestDialog()
        assertEquals("园区中心广场", confirmed.findViewById<TextView>(R.id.tv_act_address_value).text.toString())
        assertEquals("已报名13人", screen.findViewById<TextView>(R.id.tvAttendNum).text.toString())
        confirmed.findViewById<View>(R.id.tv_know).performClick()

        button.performClick()
        // The second tap, now on a signed-up activity, opens the cancel dialog instead.
        val cancel = ShadowDialog.getLatestDialog() as UgcActivityAttendCancelDialog
        cancel.findViewById<View>(R.id.tvConfirm).performClick()
        waitUntil("the sign-up cancelled") { button.text.toString() == "立即报名" }
        assertEquals("已取消报名", ShadowToast.getLatestToast().view!!.findViewById<TextView>(cn.welverex.lzm.common.R.id.tvContent).text.toString())
        assertEquals(0, server.data("/business/v2/act/infos/501/details").asJsonObject["entryStatus"].asInt)
    }
}
