/*
 * Exercises the door-access screen under three backend answers. setUp starts the backend and
 * clears the guard status and door data kept by EntranceDbUtil, so no test sees another's stored
 * state. tearDown stops the backend after each test, whether it passes or fails. With the default
 * answer the pager holds one QR page per door group, and a floor can be chosen. With status 0 the
 * pager instead shows a notice, and its action depends on closeType.
 */
package cn.welverex.lzm.entrance.ui.fragment

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.entrance.R
import cn.welverex.lzm.entrance.adapter.FloorFragmentAdapter
import cn.welverex.lzm.entrance.dao.EntranceDbUtil
import cn.welverex.lzm.entrance.ui.EntranceGuardActivity
import cn.welverex.lzm.entrance.utils.FloorStorage
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.ui.ChooseCompanyActivity
import cn.welverex.lzm.user.ui.IdentifyUnauthenActivity
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EntranceGuardFragmentTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
        EntranceDbUtil.clearGuardStatus()
        EntranceDbUtil.clearLLingDoor()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    private fun openDoorAccess(): EntranceGuardActivity =
        Robolectric.buildActivity(EntranceGuardActivity::class.java).setup().get()

    /**
     * Takes the activity's first fragment as the host and keeps only its FloorFragment children,
     * one per door group.
     */
    private fun floorPages(screen: EntranceGuardActivity) =
        screen.supportFragmentManager.fragments[0].childFragmentManager.fragments.filterIsInstance<FloorFragment>()

    @Test
    fun anAuthorisedUserGetsOneQrPagePerDoorGroupAndPicksAFloor() {
        // the main tabs reach the door-access tab by this path
        assertTrue(ARouterUtil.getARouter().build("/entrance/EntranceGuardFragment").navigation() is EntranceGuardFragment)
        val screen = openDoorAccess()
        val pager = screen.findViewById<ViewPager>(R.id.vpQrcode)
        // The pager gets a FloorFragmentAdapter only once the groups have loaded; the notice tests
        // below find a warning view in the pager instead.
        waitUntil("the door groups") { pager.adapter is FloorFragmentAdapter }
        assertEquals(2, pager.adapter!!.count)
        assertEquals("1/2", screen.findViewById<TextView>(R.id.tvGuardIndicate).text.toString())
        // 1.0f is full brightness for this window.
        assertEquals(1.0f, screen.window.attributes.screenBrightness)
        waitUntil("the advert") { screen.findViewById<View>(R.id.cvAdvert).visibility == View.VISIBLE }

        // Pages are matched by their type label rather than by position, so the order of the two
        // groups does not matter.
        val page = floorPages(screen).first { it.requireView().findViewById<TextView>(R.id.tv_type).text == "A座客梯" }.requireView()
        val qr = page.findViewById<ImageView>(R.id.iv_qrcode)
        // The QR image counts as ready once the view holds a BitmapDrawable.
        waitUntil("the QR code") { qr.drawable is BitmapDrawable }
        assertEquals("1F 大堂", page.findViewById<TextView>(R.id.tv_floor_num).text.toString())

        // the floor picker (hidden in this host's layout, which turns it off) calls the chosen floor
        page.findViewById<View>(R.id.ll_call_floor).performClick()
        val floors = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.pop_recyler)
        waitUntil("the floors") { floors.findViewHolderForAdapterPosition(2) != null }
        // Position 2 is the third row of the picker, which the next line expects to set the floor
        // to 15F.
        floors.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals("15F", page.findViewById<TextView>(R.id.tv_floor_num).text.toString())
        // The choice is also stored, so FloorStorage returns 15 for key 11.
        assertEquals(15, FloorStorage.getFloorId(11))
    }

    @Test
    fun aUserWithoutACompanyIsSentToJoinOne() {
        // Status 0 with closeType 2 selects the company-verification notice; the next test's
        // closeType 5 selects the identity one.
        server.put("/business/v1/access/user/status", """{"status": 0, "closeType": 2}""")
        val screen = openDoorAccess()
        val pager = screen.findViewById<ViewPager>(R.id.vpQrcode)
        waitUntil("the notice") { pager.findViewById<TextView>(R.id.tv_guard_warn_title) != null }
        assertEquals("您还未进行企业认证", pager.findViewById<TextView>(R.id.tv_guard_warn_title).text.toString())
        val action = pager.findViewById<TextView>(R.id.tv_guard_warn_action)
        assertTrue(action.isEnabled)

        action.performClick()

        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(ChooseCompanyActivity::class.java.name, next.component!!.className)
        // For a user without a company the groups are never requested, so the notice takes the
        // place of the QR pages.
        assertTrue(server.log.none { it.startsWith("GET /business/v2/access/user/groups") })
    }

    @Test
    fun aUserWithoutIdentityIsSentToVerifyIt() {
        server.put("/business/v1/access/user/status", """{"status": 0, "closeType": 5}""")
        val screen = openDoorAccess()
        val pager = screen.findViewById<ViewPager>(R.id.vpQrcode)
        waitUntil("the notice") { pager.findViewById<TextView>(R.id.tv_guard_warn_title) != null }
        assertEquals("您还未进行身份认证", pager.findViewById<TextView>(R.id.tv_guard_warn_title).text.toString())

        pager.findViewById<TextView>(R.id.tv_guard_warn_action).performClick()

        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(IdentifyUnauthenActivity::class.java.name, next.component!!.className)
    }
}
