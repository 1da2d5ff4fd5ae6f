/*
 * Checks the nearby-services screen. It must list the service kinds and their services, dial a
 * service's number through a confirm dialog, and open a service's detail when its row is tapped.
 * setUp starts the stub backend and stores a token and a user profile before any screen is built,
 * and tearDown stops that backend. Each intent the app starts is read from the application shadow
 * and consumed there, so the dial intent and the detail intent are each checked on their own.
 */
package cn.welverex.lzm.pservice.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.pservice.R
import cn.welverex.lzm.pservice.find
import cn.welverex.lzm.pservice.tapRow
import cn.welverex.lzm.pservice.texts
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PeripheralServiceTabActivityTest {

    /**
     * Set in setUp and stopped in tearDown, so one backend lives for exactly one test.
     */
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
        // The token and the profile are written before the activity is built, so the screen starts
        // with a session already present.
        ITokenProviderHelper.saveToken("token-13800000000")
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":2,"phone":"13800000000","nickname":"园区小李","gender":1}""")
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun nearbyServicesAreListedByKindCanBeCalledAndShowTheirDetail() {
        val app = RuntimeEnvironment.getApplication()
        // as the services tab's "周边服务" menu (jump 1603, group 3) opens it
        val intent = Intent(app, PeripheralServiceTabActivity::class.java).putExtra("groupId", 3).putExtra("groupTitle", "周边服务")
        // setup() takes the activity through create, start and resume, so its loading has already
        // begun before waitUntil starts polling.
        val screen = Robolectric.buildActivity(PeripheralServiceTabActivity::class.java, intent).setup().get()
        val root = screen.window.decorView
        // texts reads only visible views, so this wait passes only once both kinds and the first
        // service are actually shown.
        waitUntil("the kinds and the services") { texts(root).containsAll(listOf("餐饮美食", "便民服务", "云里粤菜馆")) }

        // find searches depth first, so with several services it picks the first shown call icon
        // in view order; the !! fails the test if no call icon is shown.
        val call = find(root) { it.id == R.id.ivCall && it.isShown }!!
        call.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the dialog hands the tap on through its handler
        // nextStartedActivity consumes the intent it returns, so the row tap below is checked
        // against its own intent.
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // The number arrives as a tel: URI in a dial intent, which only fills in the dialer and
        // does not place the call.
        assertEquals("tel:020-88886666", dial.dataString)

        tapRow(root, "云里粤菜馆")
        val open = shadowOf(app).nextStartedActivity
        // The tap only starts an intent; the test builds the detail activity from that same
        // intent, so the detail receives the extras the list put in it.
        assertEquals(PeripheralServiceDetailActivity::class.java.name, open.component!!.className)
        val detail = Robolectric.buildActivity(PeripheralServiceDetailActivity::class.java, open).setup().get()
        // The address and the hours come from the loaded detail, so the test waits for the address
        // first and only then reads the time.
        waitUntil("the service's detail") {
            detail.findViewById<TextView>(R.id.tvAddress).text.toString() == "天河区科韵路18号园区B1层"
        }
        assertEquals("10:00-22:00", detail.findViewById<TextView>(R.id.tvTime).text.toString())
    }
}
