/*
 * Reports a repair through the screen that jump code 1501 opens via RouterJumpUtil. The repair
 * type comes from a dialog fragment, the position from the address service, and then text and a
 * photo are added. The report stored by the stub is then checked. A second test recreates the
 * activity while the type dialog is open, and checks that a type picked afterwards still lands on
 * the new screen's label.
 */
package cn.welverex.lzm.property.ui

import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.connector.route.RouterJumpUtil
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.findText
import cn.welverex.lzm.property.logIn
import cn.welverex.lzm.property.nextStarted
import cn.welverex.lzm.property.open
import cn.welverex.lzm.property.pickAddress
import cn.welverex.lzm.property.tap
import cn.welverex.lzm.property.tapAdd
import cn.welverex.lzm.property.tapText
import cn.welverex.lzm.property.waitForText
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class YlhPropertyRepairActivityTest {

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

    /** The home menu's 1501 (this app's feature config) opens the repair report; type, position, text and a photo are sent. */
    @Test
    fun aRepairIsReportedWithTypePositionAndPhoto() {
        RouterJumpUtil.onJump(RuntimeEnvironment.getApplication(), 1501, JumpEntity(1501, 0, null, "物业报修"))
        val screen = open(YlhPropertyRepairActivity::class.java)
        screen.waitForText("物业报修")
        val submit = screen.findViewById<TextView>(R.id.btnSubmit)

        screen.findViewById<View>(R.id.vi_property_repair_type).tap()
        // Waits for the dialog fragment to be attached, since it is added asynchronously after the
        // tap.
        waitUntil("the repair types") { screen.supportFragmentManager.findFragmentByTag("SelectPropertyRepairDialog") != null }
        (screen.supportFragmentManager.findFragmentByTag("SelectPropertyRepairDialog") as DialogFragment).requireView().tapText("照明灯具")
        assertEquals("照明灯具", screen.findViewById<TextView>(R.id.tv_property_repair_type).text.toString())

        screen.findViewById<View>(R.id.vi_property_repair_position).tap()
        // addressService is set by the position tap. The two levels are joined into "B栋3层" on the
        // label and in the report.
        pickAddress(screen.addressService!!, "B栋", "3层")
        assertEquals("B栋3层", screen.findViewById<TextView>(R.id.tv_property_repair_position).text.toString())

        // Type and position alone do not enable submit.
        assertFalse(submit.isEnabled)
        screen.findViewById<EditText>(R.id.etContent).setText("3楼走廊灯不亮")
        screen.findViewById<GridView>(R.id.gvImages).tapAdd()
        pickPicture(screen, "lamp.png")
        assertTrue(submit.isEnabled)
        submit.performClick()
        waitUntil("the report sent") { screen.isFinishing }

        val sent = server.data("/business/v2/prop/services").asJsonObject.getAsJsonArray("list")[0].asJsonObject
        // This screen sends type 2, where the help request sends 1. The repairType and the item
        // text for the picked type are sent alongside.
        assertEquals(2, sent.get("type").asInt)
        assertEquals(1, sent.get("repairType").asInt)
        assertEquals("照明灯具", sent.get("repairItem").asString)
        assertEquals("B栋3层", sent.get("position").asString)
        assertTrue(sent.get("image").asString.isNotEmpty())
    }

    @Test
    fun aRepairTypeIsPickedAfterTheScreenIsRecreatedWithTheTypesOpen() {
        RouterJumpUtil.onJump(RuntimeEnvironment.getApplication(), 1501, JumpEntity(1501, 0, null, "物业报修"))
        // The screen is built from the intent the jump started, then set up and made visible so
        // the dialog can attach.
        val controller = Robolectric.buildActivity(YlhPropertyRepairActivity::class.java, nextStarted()).setup().visible()
        // Calls controller.get() each time, so after the recreate it looks in the new activity's
        // fragment manager.
        val types = { (controller.get().supportFragmentManager.findFragmentByTag("SelectPropertyRepairDialog") as? DialogFragment)?.view }
        controller.get().findViewById<View>(R.id.vi_property_repair_type).tap()
        // Waits until the list shows the item, not just until the dialog exists.
        waitUntil("the repair types") { types()?.findText("照明灯具") != null }

        // Recreated while the type dialog is showing.
        controller.recreate()
        val screen = controller.get()
        // Taps the type again on the new instance.
        screen.findViewById<View>(R.id.vi_property_repair_type).tap()
        waitUntil("the repair types again") { types()?.findText("照明灯具") != null }
        types()!!.tapText("照明灯具")
        // The pick must reach the label of the recreated screen, not the destroyed one.
        assertEquals("照明灯具", screen.findViewById<TextView>(R.id.tv_property_repair_type).text.toString())
    }
}
