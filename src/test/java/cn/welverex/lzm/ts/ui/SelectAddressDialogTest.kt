/*
 * Drives the address picker that the router hands out as a SelectAddressService. It opens over a
 * plain host activity, and a building, a floor and a door are tapped in turn on its pager. The
 * listener stores the three picks in picked, which the end of the test compares with the backend's
 * ids. The popup is reached through the service's private addressWindow field, read by reflection
 * once the picker has created it.
 */
package cn.welverex.lzm.ts.ui


import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.widget.CustomPopWindow
import cn.welverex.lzm.connector.address.bean.AddressFloorInfo
import cn.welverex.lzm.connector.address.bean.BuildingInfo
import cn.welverex.lzm.connector.address.bean.Doorplate
import cn.welverex.lzm.connector.address.service.AddressSelectedListener
import cn.welverex.lzm.connector.address.service.SelectAddressService
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ts.R
import cn.welverex.lzm.ts.findText
import cn.welverex.lzm.ts.layOut
import cn.welverex.lzm.ts.logIn
import cn.welverex.stub.server.BackendServer

import net.lucode.hackware.magicindicator.MagicIndicator

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectAddressDialogTest {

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

    @Test
    fun buildingFloorAndDoorArePickedLevelByLevel() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().visible().get()
        // Stays null until the listener fires, so the !! checks below fail if no address was
        // delivered.
        var picked: Triple<BuildingInfo?, AddressFloorInfo?, Doorplate?>? = null
        // property's repair form asks for building, floor and door
        val picker = ARouterUtil.navigation("/ts/SelectAddressDialog") as SelectAddressService
        picker.selectAddress(host, 3, object : AddressSelectedListener {
            override fun onSelected(building: BuildingInfo?, floor: AddressFloorInfo?, door: Doorplate?) {
                picked = Triple(building, floor, door)
            }
        })
        // getDeclaredField finds only a field declared on the picker's own class, and isAccessible
        // lets the test read it even though it is private.
        val window = picker.javaClass.getDeclaredField("addressWindow").apply { isAccessible = true }
        // The window is set some time after selectAddress returns, so it is polled rather than
        // read at once.
        waitUntil("the picker") { window.get(picker) != null }
        val popup = (window.get(picker) as CustomPopWindow).popupWindow!!
        val content = popup.contentView
        val pager = content.findViewById<ViewPager>(R.id.address_pager)
        val tabs = content.findViewById<MagicIndicator>(R.id.magicIndicator)

        // from the pages: the tab row above them may show an earlier pick, which the picker remembers
        fun choose(name: String) {
            // Laid out anew before each search, because each pick moves the pager to a new page
            // whose views need bounds before they can be found and clicked.
            content.layOut()
            pager.findText(name)!!.performClick()
        }
        choose("B栋")
        // Choosing a building moves the pager from page 0 to page 1.
        assertEquals(1, pager.currentItem)
        content.layOut()
        assertNotNull(tabs.findText("B栋")) // the tab row follows the choice
        choose("3层")
        choose("302")

        assertEquals("B栋", picked!!.first!!.buildingName)
        assertEquals(203, picked!!.second!!.floorId)
        assertEquals(20302, picked!!.third!!.doorplateId)
        // Picking the door ends the selection, so the popup must be dismissed.
        assertFalse(popup.isShowing)
    }
}
