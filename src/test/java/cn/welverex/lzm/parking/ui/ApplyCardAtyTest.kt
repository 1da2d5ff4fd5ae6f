/*
 * Follows an online month-card application from the home menu's jump type 2203 to the saved
 * application's detail, against a stub backend and with a saved login token. The plate is typed on
 * the plate keyboard and the owner fields are filled. A first submit is refused with a toast
 * because the first field of the form template is still empty. Once that field is filled, the
 * submit finishes the form screen and opens the detail, which shows the same plate, phone and form
 * value. The server starts before each test and stops after it.
 */
package cn.welverex.lzm.parking.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.dialog.SelectProvinceDialog
import cn.welverex.lzm.parking.open
import cn.welverex.lzm.parking.press
import cn.welverex.lzm.parking.view.PlateNumberView
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ApplyCardAtyTest {

    /**
     * Set in setUp before each test and stopped in tearDown.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
        ITokenProviderHelper.saveToken("token-13800000000")
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    private fun lastToast(): String {
        // Toasts are posted through the main looper, so it is idled first to make the latest toast
        // the one just shown.
        shadowOf(Looper.getMainLooper()).idle()
        // The toast uses a custom view, so the message is read from its tvContent; !! fails if the
        // toast has no view.
        return ShadowToast.getLatestToast().view!!.findViewById<TextView>(cn.welverex.lzm.common.R.id.tvContent).text.toString()
    }

    private fun RecyclerView.row(position: Int): View {
        // RecyclerView creates and binds rows only during layout, so the list is given an exact
        // 1080 by 1920 size first; !! fails for a row that was not laid out.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun anOnlineApplicationWithTheParkFormOpensItsDetail() {
        RouterJumpUtil.onJump(RuntimeEnvironment.getApplication(), 2203, null) // the menu's "月卡申请"
        val screen = open(ApplyCardAty::class.java)
        // the page's content is built once the form template 104303 is in
        waitUntil("the form 104303") { screen.findViewById<RecyclerView>(cn.welverex.lzm.ts.R.id.rvForm)?.adapter?.itemCount == 3 }
        val form = screen.findViewById<View>(R.id.flFrom)

        // Tapping the province field shows the keyboard that the layout holds as
        // dialogSelectProvince.
        screen.findViewById<PlateNumberView>(R.id.viewPlateNumber).findViewById<View>(R.id.tvProvince).performClick()
        val keyboard = screen.findViewById<SelectProvinceDialog>(R.id.dialogSelectProvince)
        // Seven keys make a province, a letter and five characters; press waits each time for a
        // fully built keyboard in the matching mode, so no waits are needed between presses.
        listOf("粤", "B", "6", "6", "8", "8", "9").forEach { keyboard.press(it) }
        screen.findViewById<EditText>(R.id.etOwnerName).setText("李四")
        screen.findViewById<EditText>(R.id.etOwnerPhone).setText("13900000000")
        screen.findViewById<View>(R.id.tvApply).performClick()
        // The first apply is expected to fail the form check and report it as a toast.
        waitUntil("the form checked") { ShadowToast.getLatestToast() != null }
        assertEquals("所在公司未填写完整", lastToast())

        // Row 0 of the form list is the template's first field, and its etValue is the empty
        // editor behind the toast above.
        val company = form.findViewById<RecyclerView>(cn.welverex.lzm.ts.R.id.rvForm).row(0)
            .findViewById<EditText>(cn.welverex.lzm.ts.R.id.etValue)
        company.requestFocus()
        company.setText("云里汇科技有限公司")
        screen.findViewById<View>(R.id.tvApply).performClick()

        // open waits for the next started intent and asserts that it targets the detail screen
        // before building it.
        val detail = open(ParkingCardApplyDetailsActivity::class.java)
        // A successful submit finishes the form screen.
        assertTrue(screen.isFinishing)
        assertEquals("提交成功", lastToast())
        waitUntil("the application") { detail.findViewById<TextView>(R.id.tvOwnerName).text.isNotEmpty() }
        // The plate typed as 粤B66889 comes back with a space after the province and letter.
        assertEquals("粤B 66889", detail.findViewById<TextView>(R.id.tvPlate).text.toString())
        assertEquals("13900000000", detail.findViewById<TextView>(R.id.tvOwnerPhone).text.toString())
        val record = detail.findViewById<View>(R.id.flForm)
        // The detail's form record lists the template's three fields, and its row 0 holds the
        // value typed into the form's row 0.
        waitUntil("the form record") { record.findViewById<RecyclerView>(cn.welverex.lzm.ts.R.id.recyclerView)?.adapter?.itemCount == 3 }
        assertEquals("云里汇科技有限公司", record.findViewById<RecyclerView>(cn.welverex.lzm.ts.R.id.recyclerView).row(0)
            .findViewById<TextView>(cn.welverex.lzm.ts.R.id.tvValue).text.toString())
    }
}
