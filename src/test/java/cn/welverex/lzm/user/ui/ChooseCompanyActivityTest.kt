/*
 * Drives the company-joining flow end to end under Robolectric, against a stub backend that is
 * started before each test and stopped after it. A saved token stands in for a logged-in user. The
 * test opens the identity screen and taps its top-bar action to start the company chooser, then
 * searches, taps the single hit and lands on the join form. Each later screen is built from the
 * intent the previous one started, so the taps must happen in this order. The form first refuses a
 * one-character name, then sends the request, and the backend's company list gains a pending
 * entry.
 */
package cn.welverex.lzm.user.ui

import android.view.View
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.R
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend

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
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ChooseCompanyActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        // ParkBackend.install sets up this app's routes on a freshly started stub; the returned
        // server is read later to see what the app sent.
        server = ParkBackend.install(startBackend())
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun aFoundCompanyIsAppliedToWithTheRealName() {
        ITokenProviderHelper.saveToken("token-13800000000")
        val app = RuntimeEnvironment.getApplication()
        val mine = Robolectric.buildActivity(CompanyIdentifyActivity::class.java).setup().get()
        mine.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text).performClick() // 添加公司
        val choose = Robolectric.buildActivity(ChooseCompanyActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        choose.findViewById<EditText>(R.id.etSearch).setText("晨光")
        choose.findViewById<View>(R.id.tvSearch).performClick()
        val list = choose.findViewById<RecyclerView>(R.id.rvCompany)
        // Both checks are needed: the adapter count can reach 1 before RecyclerView has bound a
        // holder, and the click below dereferences the holder at position 0 with !!.
        waitUntil("the search result") { list.adapter!!.itemCount == 1 && list.findViewHolderForAdapterPosition(0) != null }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val apply = Robolectric.buildActivity(ApplyJoinCompanyActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val submit = apply.findViewById<View>(cn.welverex.lzm.common.R.id.top_bar_right_text)
        apply.findViewById<EditText>(R.id.etUserName).setText("张")
        submit.performClick()
        // A one-character name is refused with a dialog, before the test sees any request go out.
        assertEquals("请填写完整的真实姓名", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        apply.findViewById<EditText>(R.id.etUserName).setText("张三")
        submit.performClick()
        waitUntil("the request sent") { apply.findViewById<View>(R.id.llComplete).visibility == View.VISIBLE }
        // The chooser is expected to have finished by the time the join form shows its completion
        // view.
        assertTrue(choose.isFinishing)
        // The newest record sits at the end of the stored array, so last() is the one this join
        // created.
        val applied = server.data("/business/v2/user/auth/companys").asJsonArray.last().asJsonObject
        assertEquals(4, applied["companyId"].asInt)
        assertEquals(1, applied["status"].asInt) // pending
    }
}
