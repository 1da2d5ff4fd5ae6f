/*
 * Tests the ChooseAddress picker against a stub backend with a saved token. The picker shows the
 * default address, and a click starts EditAddressActivity for a result with the current address.
 * Saving an edit there must update the picker.
 */
package cn.welverex.lzm.connector.address.widget

import android.widget.EditText
import android.widget.TextView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ts.ui.EditAddressActivity
import cn.welverex.stub.server.BackendServer

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChooseAddressTest {

    /** A screen holding the address picker, as the food order screen does. */
    class OrderScreen : BaseActivity() {
        /**
         * The screen's only content is the picker, built with an empty attribute set.
         */
        lateinit var address: ChooseAddress

        override fun setup() {
            address = ChooseAddress(this, Robolectric.buildAttributeSet().build())
            setContentView(address)
        }
    }

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
        // Saved before any screen starts, so the picker's requests carry a token.
        ITokenProviderHelper.saveToken("token-13800000000")
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun theDefaultAddressShowsAndAnEditedOneComesBackThroughAddressHelper() {
        val screen = Robolectric.buildActivity(OrderScreen::class.java).setup().get()
        val user = screen.findViewById<TextView>(R.id.tvUser)
        // Name and phone are expected to be joined by two spaces.
        waitUntil("the default address") { user.text.toString() == "张三  13800000000" }
        assertEquals("A栋15层1501", screen.findViewById<TextView>(R.id.tvAddress).text.toString())

        screen.address.performClick()
        // The click is expected to start the editor for a result with request code 273, passing
        // the current address as a string extra that includes the name.
        val edit = shadowOf(screen).nextStartedActivityForResult
        assertEquals(273, edit.requestCode)
        assertEquals(EditAddressActivity::class.java.name, edit.intent.component!!.className)
        assertTrue(edit.intent.getStringExtra("address")!!.contains("张三"))

        // The editor is started with the same intent. No result is ever delivered back to screen,
        // so the picker must pick up the saved address by some other route.
        val editor = Robolectric.buildActivity(EditAddressActivity::class.java, edit.intent).setup().get()
        editor.findViewById<EditText>(cn.welverex.lzm.ts.R.id.etReceiverName).setText("李雷")
        editor.findViewById<TextView>(cn.welverex.lzm.ts.R.id.tvConfirm).performClick()
        waitUntil("the picker showing the saved address") { user.text.toString() == "李雷  13800000000" }
    }
}
