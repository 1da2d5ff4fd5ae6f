/*
 * Tests the join-request approval screen and the companies query that UserAuthService offers. open
 * starts UserAuthActivity through its lunch helper and builds it from the recorded intent. Each
 * test waits until the backend check appears in the log before acting. Approving or refusing
 * writes a status back into the stored push message, which the test rereads with findPushMessage
 * by id and time. setUp seeds a token and installs the stub, and tearDown stops it.
 */
package cn.welverex.lzm.user.ui

import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.connector.push.PushServiceHelper
import cn.welverex.lzm.connector.push.entity.PushMessage
import cn.welverex.lzm.connector.user.ItemCompany
import cn.welverex.lzm.connector.user.UserAuthService
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.R
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend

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
class UserAuthActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = ParkBackend.install(startBackend())
        ITokenProviderHelper.saveToken("token-13800000000")
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /**
     * A MsgCenterActivity serves only as the context for lunch, and the screen under test comes
     * from the intent lunch records.
     */
    private fun open(message: PushMessage): UserAuthActivity {
        val app = RuntimeEnvironment.getApplication()
        val from = Robolectric.buildActivity(MsgCenterActivity::class.java).setup().get()
        UserAuthActivity.lunch(from, message)
        return Robolectric.buildActivity(UserAuthActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun anAdminApprovesAJoinRequestOnceRefusesAnotherAndOtherModulesReadTheCompanies() {
        // One timestamp is kept for both messages, because findPushMessage looks a message up by
        // id together with time.
        val time = System.currentTimeMillis()
        PushServiceHelper.putMsg(PushMessage().apply {
            id = "m1"; kinds = 1; type = 16; userId = 2; companyId = 1
            content = "李四申请加入云里汇科技有限公司"; currentTime = time
        })
        val request = PushServiceHelper.findPushMessage("m1", time)!! // as the message list reads it
        val screen = open(request)
        val buttons = screen.findViewById<View>(R.id.llBtnArea)
        val status = screen.findViewById<TextView>(R.id.tvStatus)
        // The buttons only become usable after the check for user 2 in company 1 is logged and the
        // button area shows.
        waitUntil("the check") { server.log.contains("GET /business/v1/auth/user/2/companys/1") && buttons.visibility == View.VISIBLE }

        screen.findViewById<View>(R.id.tvConfirm).performClick()
        waitUntil("the approval") { status.visibility == View.VISIBLE }
        assertEquals("已同意", status.text.toString())
        // Approval is expected to store verifyStatus 111, read back fresh from the store rather
        // than from request.
        assertEquals(111, PushServiceHelper.findPushMessage("m1", time)!!.verifyStatus)

        // the same request opened again (e.g. by another admin's stale message) can't be answered
        request.verifyStatus = 0
        val again = open(request)
        waitUntil("the second check") { again.findViewById<View>(R.id.tvStatus).visibility == View.VISIBLE }
        assertEquals("该申请已被其他管理员处理", again.findViewById<TextView>(R.id.tvStatus).text.toString())

        // another request is refused
        server.put("/business/v1/auth/user/3/companys/1", """{"type":1}""")
        PushServiceHelper.putMsg(PushMessage().apply {
            id = "m2"; kinds = 1; type = 16; userId = 3; companyId = 1
            content = "王五申请加入云里汇科技有限公司"; currentTime = time
        })
        val refused = open(PushServiceHelper.findPushMessage("m2", time)!!)
        waitUntil("the check") {
            server.log.contains("GET /business/v1/auth/user/3/companys/1") && refused.findViewById<View>(R.id.llBtnArea).visibility == View.VISIBLE
        }
        refused.findViewById<View>(R.id.tvRefuse).performClick()
        waitUntil("the refusal") { refused.findViewById<View>(R.id.tvStatus).visibility == View.VISIBLE }
        assertEquals("已拒绝", refused.findViewById<TextView>(R.id.tvStatus).text.toString())
        // Refusal stores 222 on the local message, and the server's record for user 3 must end
        // with status 2.
        assertEquals(222, PushServiceHelper.findPushMessage("m2", time)!!.verifyStatus)
        assertEquals(2, server.data("/business/v1/auth/user/3/companys/1").asJsonObject["status"].asInt)

        // /user/UserAuthServiceImpl, as parking and property fetch it
        val service = ARouter.getInstance().navigation(UserAuthService::class.java)
        var companies: Resource<List<ItemCompany>>? = null
        // observeForever needs no lifecycle owner. The observer keeps the latest Resource, and the
        // wait lasts until a Success arrives.
        service.getCompanies().observeForever(Observer { companies = it })
        waitUntil("the companies") { companies?.state == ResourceState.Success }
        // Three companies are expected back.
        assertEquals(3, companies!!.data!!.size)
    }
}
