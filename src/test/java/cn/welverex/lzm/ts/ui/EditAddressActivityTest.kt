/*
 * Tests the address service together with EditAddressActivity. The service is looked up by its
 * ARouter path, and its addressInfo LiveData is awaited until it reaches Success or Failure. Each
 * screen is opened with an address as JSON under "address", then filled in and confirmed. The test
 * waits for the screen to finish and reads the address back through the service, to see what the
 * backend stored. The cases cover an address inside the park, with a non-zero buildingId, and free
 * text outside it, with buildingId 0.
 */
package cn.welverex.lzm.ts.ui

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.address.bean.AddressInfo
import cn.welverex.lzm.connector.address.service.AddressService
import cn.welverex.lzm.property.pickAddress
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.await
import cn.welverex.lzm.ts.logIn
import cn.welverex.lzm.ts.started
import cn.welverex.stub.server.BackendServer

import com.google.gson.Gson

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EditAddressActivityTest {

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
     * Looked up again on each call. The cast fails if the path resolves to anything other than an
     * AddressService.
     */
    private fun addressService() = ARouterUtil.navigation("/ts/AddressServiceImpl") as AddressService

    @Test
    fun myAddressIsReadEditedAndReadBackChangedInTheParkOrAsFreeText() {
        // data!! throws when the reply ends in Failure, so a failed read stops the test here.
        val mine = addressService().addressInfo.await().data!!
        assertEquals("张三", mine.userName)
        assertEquals("A栋15层1501", mine.address)

        // opened as the mall's exchange screen opens it: the current address as JSON
        ARouterUtil.getARouter().build("/ts/EditAddressActivity").withString("address", Gson().toJson(mine)).navigation()
        // Built from the intent that navigation recorded, so the JSON extra reaches the screen as
        // the mall screen would pass it.
        val screen = started(EditAddressActivity::class.java)
        assertEquals("A栋15层1501", screen.findViewById<EditText>(R.id.etAddress).text.toString())
        screen.findViewById<EditText>(R.id.etReceiverName).setText("李雷")
        screen.findViewById<TextView>(R.id.tvConfirm).performClick()

        // The screen finishes only after saving, so isFinishing marks the save as done.
        waitUntil("the address saved") { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The result intent carries the saved AddressInfo as a Serializable under "address".
        val saved = shadowOf(screen).resultIntent.getSerializableExtra("address") as AddressInfo
        assertEquals("李雷", saved.userName)
        // Only the name was changed, so buildingId 1 from the address read earlier must be kept.
        assertEquals(1, saved.buildingId)
        assertEquals("李雷", addressService().addressInfo.await().data!!.userName)

        // an address outside the park (building 0) opens in the free-text field and is saved as text
        val outside = AddressInfo(address = "科技路8号", userName = "李雷", userTel = "13900000001", buildingId = 0, floorId = 0, doorplateId = "0")
        ARouterUtil.getARouter().build("/ts/EditAddressActivity").withString("address", Gson().toJson(outside)).navigation()
        val again = started(EditAddressActivity::class.java)
        val text = again.findViewById<EditText>(R.id.etInputAddress)
        // The free-text field is shown and the park address field is gone, which confirms that
        // building 0 chose the free-text form.
        assertEquals(View.VISIBLE, text.visibility)
        assertEquals(View.GONE, again.findViewById<View>(R.id.etAddress).visibility)
        text.setText("科技路18号")
        again.findViewById<TextView>(R.id.tvConfirm).performClick()
        waitUntil("the free text saved") { again.isFinishing }
        val read = addressService().addressInfo.await().data!!
        assertEquals("科技路18号", read.address)
        assertEquals(0, read.buildingId)
    }

    @Test
    fun anAddressPickedInTheParkThenTypedAsFreeTextIsSavedOutsideThePark() {
        val mine = addressService().addressInfo.await().data!!
        ARouterUtil.getARouter().build("/ts/EditAddressActivity").withString("address", Gson().toJson(mine)).navigation()
        val screen = started(EditAddressActivity::class.java)
        screen.findViewById<EditText>(R.id.etAddress).performClick()
        // addressDialog is a private Lazy, and reading value creates the picker if the click did
        // not already create it.
        val picker = EditAddressActivity::class.java.getDeclaredField("addressDialog").apply { isAccessible = true }.get(screen) as Lazy<*>
        // A park address is picked first, so that the free-text switch below has a pick to
        // override.
        pickAddress(picker.value!!, "B栋", "3层", "302")
        // After switching to free text, the save must store the typed text with buildingId 0 and
        // drop the building picked earlier.
        screen.findViewById<TextView>(R.id.tvAddrOuter).performClick()
        screen.findViewById<EditText>(R.id.etInputAddress).setText("科技路8号")
        screen.findViewById<TextView>(R.id.tvConfirm).performClick()

        waitUntil("the address saved") { screen.isFinishing }
        val read = addressService().addressInfo.await().data!!
        assertEquals("科技路8号", read.address)
        assertEquals(0, read.buildingId)
    }
}
