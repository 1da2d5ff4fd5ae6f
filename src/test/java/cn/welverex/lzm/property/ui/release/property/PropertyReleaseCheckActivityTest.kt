/*
 * Tests staff review of goods passes opened by route with an applicationId. The local check helper
 * opens a pass, taps agree or refuse, and opens the operate screen that tap started. The local
 * done helper waits for that screen to finish, hands its result back to the first screen and waits
 * for the new status text. One pass is released after confirming the move-out time, another is
 * refused with a reason, and the statuses and node remark stored by the stub are checked.
 */
package cn.welverex.lzm.property.ui.release.property

import android.app.Activity
import android.view.View
import android.widget.TextView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.logIn
import cn.welverex.lzm.property.open
import cn.welverex.lzm.property.waitForText
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PropertyReleaseCheckActivityTest {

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

    /**
     * Finds the stored pass by applicationId. first throws if no pass has that id.
     */
    private fun pass(id: Int) = server.data("/business/release/v1/applications").asJsonObject.getAsJsonArray("list")
        .first { it.asJsonObject.get("applicationId").asInt == id }.asJsonObject

    /** Staff open a pass by its route and either let it out with the move-out time or refuse it with a reason. */
    @Test
    fun aWaitingPassIsReleasedAndAnotherRefused() {
        fun check(id: Int, button: Int): Pair<PropertyReleaseCheckActivity, PropertyReleaseCheckOperateActivity> {
            ARouterUtil.navigation(RuntimeEnvironment.getApplication(), "/property/PropertyReleaseCheckActivity", "applicationId", id)
            val screen = open(PropertyReleaseCheckActivity::class.java)
            screen.waitForText("待放行")
            screen.findViewById<View>(button).performClick()
            // nextStartedActivity is the intent the button tap started, and it is used to open the
            // operate screen.
            return screen to open(PropertyReleaseCheckOperateActivity::class.java, shadowOf(screen).nextStartedActivity)
        }
        fun done(screen: Activity, operate: Activity, status: String) {
            waitUntil("the node sent") { operate.isFinishing }
            // The two screens are built separately, so the operate screen's result is passed back
            // by hand. Without this, the first screen never receives it and the awaited status
            // text is not shown.
            shadowOf(screen).receiveResult(operate.intent, shadowOf(operate).resultCode, shadowOf(operate).resultIntent)
            screen.waitForText(status)
        }

        // Pass 8001 is handled through the agree button.
        val (screen, agree) = check(8001, R.id.tvAgree)
        agree.findViewById<View>(R.id.tvAgree1).performClick()
        // Confirms the move-out time dialog before sending.
        ShadowDialog.getLatestDialog().findViewById<TextView>(cn.welverex.lzm.common.R.id.tvConfirm).performClick()
        agree.findViewById<View>(R.id.tvAgree).performClick()
        done(screen, agree, "已放行")
        // The toast uses a custom view, so its text is read from tvContent.
        assertEquals("物品已放行", ShadowToast.getLatestToast().view!!.findViewById<TextView>(cn.welverex.lzm.common.R.id.tvContent).text.toString())
        assertEquals(4, pass(8001).get("status").asInt)

        pass(8002).addProperty("status", 3) // another pass waiting at the gate
        val (second, refuse) = check(8002, R.id.tvRefuse)
        // Refuse stays disabled until a reason is chosen.
        assertFalse(refuse.findViewById<View>(R.id.tvRefuse).isEnabled)
        // Chooses the first reason.
        refuse.findViewById<View>(R.id.containerRefuse1).performClick()
        refuse.findViewById<View>(R.id.tvRefuse).performClick()
        done(second, refuse, "拒绝放行")
        assertEquals(5, pass(8002).get("status").asInt)
        // The refusal reason is stored as the remark of the first node.
        assertFalse(pass(8002).get("nodes").asJsonArray[0].asJsonObject.get("remark").asString.isEmpty())
    }
}
