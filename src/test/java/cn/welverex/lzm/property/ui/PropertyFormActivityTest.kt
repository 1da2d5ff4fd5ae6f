/*
 * Tests the property request form. One test fills every row of a module's form (time, address,
 * category, text and a photo), submits it and reads what the stub backend stored. It then goes
 * through the form's top bar into the module's records and rates a finished one. The other test
 * replaces the attributes reply with an empty object and checks that loading stops with no rows.
 * All assertions read the state back from the stub server through server.data with the request
 * path.
 */
package cn.welverex.lzm.property.ui

import android.os.Looper
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView

import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.widget.LzmRatingBar
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.logIn
import cn.welverex.lzm.property.open
import cn.welverex.lzm.property.pickAddress
import cn.welverex.lzm.property.tapAdd
import cn.welverex.lzm.property.tapRow
import cn.welverex.lzm.property.waitForText
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.pickPicture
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
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PropertyFormActivityTest {

    /**
     * Started before each test and stopped after it. The tests also read it back through data and
     * log.
     */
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

    /** A menu tile's request form is filled and sent, shows first in the module's records, and a finished record is rated. */
    @Test
    fun aRequestIsSentAndListedAndADoneOneIsRated() {
        // what a PropertyServiceActivity tile asks for
        ARouterUtil.navigation(RuntimeEnvironment.getApplication(), "/property/PropertyRepairActivity",
            "repair_module_id", 1, "repair_module_name", "公共报修")
        // Opens the screen that the route navigation above started.
        val form = open(PropertyFormActivity::class.java)
        form.waitForText("预约时间")
        val rows = form.findViewById<RecyclerView>(R.id.repair_rcv)

        // The time row opens a dialog, and its confirm button accepts the time it already shows.
        rows.tapRow("预约时间")
        ShadowDialog.getLatestDialog().findViewById<TextView>(cn.welverex.lzm.common.R.id.tvConfirm).performClick()

        rows.tapRow("服务地址")
        // The address is picked in two levels through the form's mAddressDialog. The details are
        // later checked for "B栋3层", which is the two levels joined.
        pickAddress(form.mAddressDialog!!, "B栋", "3层")

        rows.tapRow("服务类别")
        // Idling the main looper lets the dialog fragment the tap showed get attached. Without
        // this, findFragmentByTag may return null and the cast would throw.
        shadowOf(Looper.getMainLooper()).idle()
        val types = (form.supportFragmentManager.findFragmentByTag("SelectServiceTypeDialog") as DialogFragment)
            .requireView().findViewById<RecyclerView>(R.id.rcv_key_value)
        types.tapRow("水电维修")

        val describe = form.findViewById<EditText>(R.id.repair_des_et)
        describe.requestFocus()
        describe.setText("3楼东侧走廊灯不亮")

        form.findViewById<GridView>(R.id.gv_images).tapAdd()
        pickPicture(form, "light.png")

        val submit = form.findViewById<TextView>(R.id.btn_submit)
        // Submit must be enabled once every row is filled.
        assertTrue(submit.isEnabled)
        submit.performClick()
        // The form finishing is the sign that the send completed.
        waitUntil("the request sent") { form.isFinishing }
        // Element 0 is taken as the request just sent, since new requests are listed first.
        val sent = server.data("/business/v1/propser/services").asJsonObject.getAsJsonArray("list")[0].asJsonObject
        assertEquals("公共报修", sent.get("serviceName").asString)
        assertEquals("水电维修", sent.get("serviceCategory").asString)
        assertTrue(sent.getAsJsonArray("details").any { it.asJsonObject.get("value").asString == "B栋3层" })
        assertTrue(sent.get("image").asString.isNotEmpty())

        // the records, from the form's top bar
        val again = open(PropertyFormActivity::class.java, form.intent)
        again.waitForText("服务记录").performClick()
        val records = open(PropertyServiceRecordActivity::class.java)
        records.waitForText("3楼东侧走廊灯不亮")
        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        // The first row is the new request, still waiting to be handled.
        assertEquals("待处理", list.getChildAt(0).findViewById<TextView>(R.id.deal_with_status_tv).text.toString())

        // a finished record is rated
        list.tapRow("已完成")
        val detail = open(ServiceDetailActivity::class.java)
        detail.waitForText("服务评价")
        detail.findViewById<android.view.View>(R.id.container_good_opinion).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Child 3 of the rating bar is the fourth star, so the stored score checked below is 4.
        dialog.findViewById<LzmRatingBar>(R.id.star_appraise_rating_bar).getChildAt(3).performClick()
        dialog.findViewById<TextView>(R.id.star_appraise_submit_tv).performClick()
        // The dialog closing marks the score as sent.
        waitUntil("the score") { !dialog.isShowing }
        // 9001 is the finished record tapped above. The score 4 matches the fourth star.
        assertEquals(4, server.data("/business/v1/propser/services").asJsonObject.getAsJsonArray("list")
            .first { it.asJsonObject.get("serviceId").asInt == 9001 }.asJsonObject.get("score").asInt)
    }

    @Test
    fun aReplyWithoutGroupsEndsTheLoading() {
        // An empty object gives the form no attribute groups.
        server.put("/business/v1/propser/modules/1/attributes", "{}")
        ARouterUtil.navigation(RuntimeEnvironment.getApplication(), "/property/PropertyRepairActivity",
            "repair_module_id", 1, "repair_module_name", "公共报修")
        val form = open(PropertyFormActivity::class.java)
        val progress = form.findViewById<ContentLoadingProgressBar>(R.id.progressBar)
        // Both conditions are needed. If the test only checked that the progress bar was hidden,
        // it could pass before the load had even started.
        waitUntil("the loading ended") { server.log.contains("GET /business/v1/propser/modules/1/attributes") && !progress.isShown }
        assertEquals(0, form.findViewById<RecyclerView>(R.id.repair_rcv).adapter!!.itemCount)
    }
}
