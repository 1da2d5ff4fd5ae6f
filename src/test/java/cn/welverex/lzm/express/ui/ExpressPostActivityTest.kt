/*
 * Drives the send-parcel screen against the stub backend. The screen first loads the user's saved
 * address. It then gets the sender, recipient and company back from other screens through
 * onActivityResult with request codes 273, 1002 and 1001, and answerPicker replies to the latest
 * request as the picker would. Once a company is chosen, the screen loads that company's item
 * types and an estimate. Whether the company account can be chosen depends on the auth endpoint's
 * reply. Confirming posts the order to the stub and opens the order list.
 */
package cn.welverex.lzm.express.ui

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.express.bean.ExpressRecipientBean
import cn.welverex.lzm.express.R
import cn.welverex.lzm.express.entity.ExpressCompanyBean
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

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
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ExpressPostActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    private fun openPostScreen(): ExpressPostActivity {
        ARouterUtil.navigation("/express/ExpressPostActivity")
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(ExpressPostActivity::class.java, started).setup().get()
    }

    /** Answers the picker the screen opened for [requestCode] the way the picker does. */
    private fun answerPicker(post: ExpressPostActivity, requestCode: Int, result: Intent) {
        // Fails if the screen's latest request was for another picker, which catches a click that
        // opened the wrong screen.
        val request = shadowOf(post).nextStartedActivityForResult
        assertEquals(requestCode, request.requestCode)
        shadowOf(post).receiveResult(request.intent, Activity.RESULT_OK, result)
    }

    @Test
    fun aParcelIsEstimatedAndOrderedOnTheCompanyAccountThenTheOrderListOpens() {
        val post = openPostScreen()
        val cost = post.findViewById<TextView>(R.id.tvCost)
        // the saved address comes first, then the user picks another
        waitUntil("the saved sender") { server.log.contains("GET /business/v1/user/addresses") && post.findViewById<TextView>(R.id.tvUserInfo).text.isNotEmpty() }
        // sender: the address editor of the ts module answers request 273 with the address
        shadowOf(post).callOnActivityResult(273, Activity.RESULT_OK,
            Intent().putExtra("address", AddressInfo("广东省 深圳市 南山区 云里汇园区A座1203", "张伟", "13800000000")))
        post.findViewById<View>(R.id.clExpressRecipient).performClick()
        answerPicker(post, 1002, Intent().putExtra("ExpressRecipientBean", ExpressRecipientBean().apply {
            name = "李娜"; phone = "13912345678"; area = "上海市 上海市 浦东新区"; addressDetail = "世纪大道100号"
            receiverProvince = "上海市"; receiverCity = "上海市"; receiverArea = "浦东新区"
        }))
        post.findViewById<View>(R.id.llExpressCompany).performClick()
        answerPicker(post, 1001, Intent().putExtra("ExpressCompanyBean", ExpressCompanyBean().apply {
            expressCompanyCode = "SF"; expressCompanyName = "顺丰速运"
        }))
        // the company's item types arrive and the first is chosen; weight defaults to 1KG
        waitUntil("the item types") { post.findViewById<TextView>(R.id.tvObjectType).text.toString() == "文件" }
        assertEquals("1KG", post.findViewById<TextView>(R.id.tvWeight).text.toString())
        // SF, 1 kg to another province, paid now: 23.00
        waitUntil("the estimate") { cost.text.toString() == "运费预估：23.00元" }

        // the company account is open once its reply names the company
        waitUntil("the company account") { post.findViewById<TextView>(R.id.tipExpressPayMonthTip).text.toString() == "云里汇科技有限公司" }
        // Choosing the company account switches the payment and leads to a new estimate.
        post.findViewById<View>(R.id.expressPayMonth).performClick()
        // the company account pays 90%
        waitUntil("the company-account estimate") { cost.text.toString() == "运费预估：20.70元" }

        post.findViewById<View>(R.id.btnConfirm).performClick()
        // The screen finishes once the stub accepts the order, and it then starts
        // ExpressListActivity.
        waitUntil("the order") { post.isFinishing }
        val list = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ExpressListActivity::class.java.name, list.component!!.className)
        val order = server.data("/business/v1/express/orders").asJsonObject.getAsJsonArray("list")[0].asJsonObject
        assertEquals("张伟", order["senderName"].asString)
        assertEquals("李娜", order["receiverName"].asString)
        assertEquals(2070, order["anticipatedPrice"].asInt)
        // The company-account choice is posted as orderType 2 with isPayNow false.
        assertEquals(2, order["orderType"].asInt)
        assertFalse(order["isPayNow"].asBoolean)
    }

    @Test
    fun theLastRecipientIsShownAgainWhenTheScreenOpensNextTime() {
        ARouterUtil.navigation("/express/ExpressPostActivity")
        val first = Robolectric.buildActivity(ExpressPostActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup()
        first.get().findViewById<View>(R.id.clExpressRecipient).performClick()
        answerPicker(first.get(), 1002, Intent().putExtra("ExpressRecipientBean", ExpressRecipientBean().apply {
            name = "李娜"; phone = "13912345678"; addressDetail = "世纪大道100号"
            receiverProvince = "上海市"; receiverCity = "上海市"; receiverArea = "浦东新区"
        }))
        // The first screen is destroyed before the second opens, so the recipient shown again must
        // come from state kept beyond that activity.
        first.pause().stop().destroy()

        val again = openPostScreen()
        assertEquals("李娜  13912345678", again.findViewById<TextView>(R.id.tvRecipientUserInfo).text.toString())
        // With a recipient present, the placeholder tip is hidden.
        assertEquals(View.GONE, again.findViewById<View>(R.id.tvRecipientTip).visibility)
    }

    @Test
    fun withoutTheCompanyAccountThePaymentStaysOnPayNow() {
        // Overrides the stub's auth reply so that the company account is not authorised.
        server.put("/business/v1/express/auth", """{"hasAuthorized": false, "companyName": null}""")
        val post = openPostScreen()
        // The click must come after the auth answer, so that the choice is judged with that answer
        // in hand.
        waitUntil("the account answer") { server.log.contains("GET /business/v1/express/auth") }

        post.findViewById<View>(R.id.expressPayMonth).performClick()

        waitUntil("the notice") { ShadowAlertDialog.getLatestAlertDialog() != null }
        assertEquals("您的企业暂未开通企业月结", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title.toString())
        assertTrue(post.findViewById<View>(R.id.expressPayNow).isSelected)
        assertFalse(post.findViewById<View>(R.id.expressPayMonth).isSelected)
    }
}
