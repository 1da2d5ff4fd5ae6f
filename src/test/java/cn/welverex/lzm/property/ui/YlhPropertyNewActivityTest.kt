/*
 * Covers two complaint forms that write to the same stub list. The new form, reached by jump code
 * 1503, is filled with a category, address and contact. The old form is opened by route, and its
 * submit waits for one of its two options to be chosen. A second test makes the file upload fail
 * on the old form and checks that the screen stays open with submit still usable.
 */
package cn.welverex.lzm.property.ui

import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.logIn
import cn.welverex.lzm.property.open
import cn.welverex.lzm.property.tapAdd
import cn.welverex.lzm.property.tapRow
import cn.welverex.lzm.property.waitForText
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapThenAwaitTheLoadingDialog
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.pickPicture
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class YlhPropertyNewActivityTest {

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
     * Reads element 0 fresh on each call, so after each send it returns that send's request.
     */
    private fun latest() = server.data("/business/v2/prop/services").asJsonObject.getAsJsonArray("list")[0].asJsonObject

    /** A complaint is sent from the new form (1503, with category and contact) and from the old form (its route). */
    @Test
    fun aComplaintIsSentFromTheNewAndTheOldForm() {
        RouterJumpUtil.onJump(RuntimeEnvironment.getApplication(), 1503, JumpEntity(1503, 0, null, "投诉建议"))
        val form = open(YlhPropertyNewActivity::class.java)
        form.waitForText("投诉建议")
        form.findViewById<View>(R.id.rl_service).performClick()
        // Waits for the fragment's view and not just the fragment, because requireView throws
        // while the view is null.
        waitUntil("the categories") { form.supportFragmentManager.findFragmentByTag("SelectServiceTypeDialog")?.view != null }
        (form.supportFragmentManager.findFragmentByTag("SelectServiceTypeDialog") as DialogFragment).requireView()
            .findViewById<RecyclerView>(R.id.rcv_key_value).tapRow("噪音扰民")
        form.findViewById<EditText>(R.id.etContent).setText("夜间施工噪音太大")
        form.findViewById<EditText>(R.id.et_address).setText("A栋5层")
        form.findViewById<EditText>(R.id.et_user).setText("张三")
        form.findViewById<EditText>(R.id.ed_user_phone).setText("13800000000")
        val submit = form.findViewById<TextView>(R.id.btnSubmit)
        assertTrue(submit.isEnabled)
        submit.performClick()
        waitUntil("the complaint sent") { form.isFinishing }
        // busiName carries the category picked in the dialog.
        assertEquals("噪音扰民", latest().get("busiName").asString)
        // The new form sends opinionType 2. The old form's first option sends 1, as checked at the
        // end of this test.
        assertEquals(2, latest().get("opinionType").asInt)
        assertEquals("A栋5层", latest().get("position").asString)

        // The old form has no jump code here, so it is opened by its ARouter path.
        ARouterUtil.getARouter().build("/property/YlhPropertyOpinionActivity").navigation(RuntimeEnvironment.getApplication())
        val old = open(YlhPropertyOpinionActivity::class.java)
        old.findViewById<EditText>(R.id.etContent).setText("电梯经常故障")
        val send = old.findViewById<TextView>(R.id.btnSubmit)
        assertFalse(send.isEnabled) // complaint or suggestion not chosen yet
        // Picks the first of the two options, which enables submit.
        old.findViewById<View>(R.id.tv_property_opinion_1).performClick()
        assertTrue(send.isEnabled)
        send.performClick()
        waitUntil("the old form sent") { old.isFinishing }
        // latest now returns the old form's request, which was stored after the new form's.
        assertEquals("电梯经常故障", latest().get("content").asString)
        assertEquals(1, latest().get("opinionType").asInt)
    }

    @Test
    fun aFailedPictureUploadOnTheOldFormClosesTheLoadingDialog() {
        // Every file upload fails with status 500.
        server.fail("/business/v1/oss/files", 500, "上传失败")
        ARouterUtil.getARouter().build("/property/YlhPropertyOpinionActivity").navigation(RuntimeEnvironment.getApplication())
        val old = open(YlhPropertyOpinionActivity::class.java)
        old.findViewById<EditText>(R.id.etContent).setText("电梯经常故障")
        old.findViewById<View>(R.id.tv_property_opinion_1).performClick()
        old.findViewById<GridView>(R.id.gvImages).tapAdd()
        pickPicture(old, "lift.png")

        // After the tap and the loading dialog, the screen must stay open and submit must still be
        // enabled.
        old.findViewById<TextView>(R.id.btnSubmit).tapThenAwaitTheLoadingDialog()
        assertFalse(old.isFinishing)
        assertTrue(old.findViewById<TextView>(R.id.btnSubmit).isEnabled)
    }
}
