/*
 * Checks the property service menu that jump code 1501 opens through the default feature config.
 * With the stub's menus the grid shows five tiles, and with an empty or failed menu reply it shows
 * two. 物品放行 is awaited in every case, so the release entry does not depend on the menu reply.
 */
package cn.welverex.lzm.property.ui

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.entity.JumpEntity
import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.logIn
import cn.welverex.lzm.property.nextStarted
import cn.welverex.lzm.property.open
import cn.welverex.lzm.property.tapRow
import cn.welverex.lzm.property.ui.release.user.ReleaseApplyActivity
import cn.welverex.lzm.property.waitForText
import cn.welverex.lzm.scaffold.config.FeatureConfigServiceDefaultImpl
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PropertyServiceActivityTest {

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

    /** A home menu's 1501 under the default feature config opens the menu; goods release opens for an authenticated company. */
    @Test
    fun theMenuShowsTheModulesThenRentalAndReleaseForAnAuthenticatedCompany() {
        // The default config is built directly here. Through RouterJumpUtil, other tests send the
        // same code 1501 to the repair screen.
        FeatureConfigServiceDefaultImpl().routerJump(RuntimeEnvironment.getApplication(), 1501, JumpEntity(1501))
        val screen = open(PropertyServiceActivity::class.java)
        screen.waitForText("物品放行")
        val grid = screen.findViewById<RecyclerView>(R.id.property_feed_back_type_rcv)
        // Five tiles are three from the menu reply plus the two fixed entries. The empty-reply
        // tests below show only those two.
        assertEquals(5, grid.adapter!!.itemCount) // 公共报修, 室内维修, 保洁服务, 物品租借, 物品放行

        grid.tapRow("物品放行")
        // nextStarted supplies the intent the tap started, which opens the release form.
        open(ReleaseApplyActivity::class.java, nextStarted())
    }

    @Test
    fun aReplyWithoutMenusShowsTheRentalAndReleaseEntries() {
        // An empty object gives the screen no menus.
        server.put("/business/v1/propser/modules/menus", "{}")
        FeatureConfigServiceDefaultImpl().routerJump(RuntimeEnvironment.getApplication(), 1501, JumpEntity(1501))
        val screen = open(PropertyServiceActivity::class.java)
        screen.waitForText("物品放行")
        // Only the two fixed entries remain.
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.property_feed_back_type_rcv).adapter!!.itemCount)
    }

    @Test
    fun aFailedMenuLoadStillShowsTheRentalAndReleaseEntries() {
        // The menu request fails with status 500.
        server.fail("/business/v1/propser/modules/menus", 500, "服务器错误")
        FeatureConfigServiceDefaultImpl().routerJump(RuntimeEnvironment.getApplication(), 1501, JumpEntity(1501))
        val screen = open(PropertyServiceActivity::class.java)
        screen.waitForText("物品放行")
        assertEquals(2, screen.findViewById<RecyclerView>(R.id.property_feed_back_type_rcv).adapter!!.itemCount)
    }
}
