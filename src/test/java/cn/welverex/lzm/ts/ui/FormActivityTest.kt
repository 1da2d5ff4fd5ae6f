/*
 * Drives the form screen end to end against the local backend. The template with key 1 is opened
 * through the router, and a submit with the required contact still empty is refused without adding
 * a record. The fields are then filled and the form is submitted again. The upload hook counts
 * picture uploads, and records() reads the backend's stored records, so the test can compare the
 * record count before and after and decode the values of the record at the head of the list.
 */
package cn.welverex.lzm.ts.ui

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.widget.LzmRatingBar
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.layOut
import cn.welverex.lzm.ts.logIn
import cn.welverex.lzm.ts.started
import cn.welverex.lzm.user.pickPicture
import cn.welverex.stub.server.BackendServer

import com.google.gson.JsonNull
import com.google.gson.JsonParser

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FormActivityTest {

    private lateinit var server: BackendServer
    /**
     * Counts POSTs to the file upload path; it starts at zero for each test because JUnit builds a
     * new instance per test method.
     */
    private var uploads = 0

    @Before
    fun setUp() {
        server = startBackend()
        // Each upload bumps the counter and is answered with a JSON null body.
        server.on("POST", "/business/v1/oss/files") { uploads++; JsonNull.INSTANCE }
        logIn()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /** The app's toasts show their text in their own view. */
    private fun toastText() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(cn.welverex.lzm.common.R.id.tvContent)?.text?.toString()

    /**
     * Reads the stored records as the array under list; comparing its size before and after a
     * submit shows whether a record was added.
     */
    private fun records() = server.data("/business/form/v1/records").asJsonObject["list"].asJsonArray

    @Test
    fun aRequiredFieldStopsTheSubmitThenTheFilledFormIsSentWithItsPicture() {
        val before = records().size()
        ARouterUtil.getARouter().build("/ts/FormActivity").withInt("INTENT_KEY_FORM_TEMPLATE_KEY", 1).navigation()
        val screen = started(FormActivity::class.java)
        lateinit var form: RecyclerView
        waitUntil("the template's fields") {
            screen.supportFragmentManager.findFragmentById(R.id.flContent)?.view?.findViewById<RecyclerView>(R.id.rvForm)
                ?.also { form = it }?.adapter?.itemCount == 10
        }
        // Lays the list out as a 1080 by 6000 pixel screen on every call, tall enough for all ten
        // rows to get view holders. findViewHolderForAdapterPosition gives null for a row that is
        // not laid out, and the !! would turn that into a failure.
        fun row(position: Int): View { // all ten rows at once: a tall phone
            form.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
            form.layout(0, 0, 1080, 6000)
            return form.findViewHolderForAdapterPosition(position)!!.itemView
        }
        // The leading asterisk marks row 1 as required, and it is the field the first submit
        // leaves empty.
        assertEquals("*联系人", row(1).findViewById<TextView>(R.id.tvTitle).text.toString())

        // the required contact is empty: nothing is sent
        screen.findViewById<View>(R.id.btnSubmit).performClick()
        waitUntil("the required-field toast") { toastText() == "请填写必填内容" }
        assertEquals(before, records().size())

        row(1).findViewById<EditText>(R.id.etValue).apply { requestFocus(); setText("王五") } // single line
        row(2).findViewById<EditText>(R.id.etValue).apply { requestFocus(); setText("部门周会") } // multi line
        row(3).findViewById<EditText>(R.id.etValue).apply { requestFocus(); setText("500") } // a number above the 200 allowed
        row(4).performClick() // single select
        // Picks the list item at position 1, the second choice, in the dialog that row 4 opened.
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, 1, 1L)
        // Runs the main looper's pending work so the choice has reached the row's tvValue before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("多功能厅", row(4).findViewById<TextView>(R.id.tvValue).text.toString())
        (row(7).findViewById<LzmRatingBar>(R.id.lzmRatingBar).getChildAt(3)).performClick() // four stars
        val photos = row(9).findViewById<RecyclerView>(R.id.multiPhotoView)
        photos.layOut()
        // The first cell of the photo grid opens the picker that pickPicture then answers with the
        // file.
        photos.getChildAt(0).performClick()
        pickPicture(screen, "room.png")

        screen.findViewById<View>(R.id.btnSubmit).performClick()
        // Waiting for the screen to finish keeps the record checks below from racing the submit
        // request.
        waitUntil("the form sent") { screen.isFinishing }
        waitUntil("the toast") { toastText() == "提交成功" }
        // Exactly one upload, for the single picture picked in row 9.
        assertEquals(1, uploads)
        // The new submission is expected at index 0 of the stored list.
        val sent = records()[0].asJsonObject
        assertEquals(before + 1, records().size())
        assertEquals(1, sent["templateKey"].asInt)
        // recordContent is itself a JSON string, so it is parsed again into an array of field
        // objects and mapped from fieldName to value; associate keeps the last value if two fields
        // share a name.
        val values = JsonParser.parseString(sent["recordContent"].asString).asJsonArray
            .associate { it.asJsonObject["fieldName"].asString to it.asJsonObject["value"].asString }
        assertEquals("王五", values["联系人"])
        assertEquals("部门周会", values["预约事由"])
        // The 500 typed into row 3 is sent as 200, so the number is capped at its allowed maximum
        // before sending.
        assertEquals("200", values["参加人数"])
        assertEquals("多功能厅", values["场地"])
        // Tapping the star at child index 3, counting from 0, is sent as 4.
        assertEquals("4", values["期望满意度"])
        // The picture field holds the URL of the uploaded file, built on the OSS domain.
        assertTrue(values["相关材料"]!!.startsWith(UrlManager.ossDomain))
    }
}
