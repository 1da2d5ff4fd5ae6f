/*
 * Binds a parking card on CardAddActivity against a stub backend. The plate and owner fields are
 * set and a code is requested, which disables the code button until its 60 s countdown ends.
 * Typing the stub's code enables apply, and its click binds the card and finishes the screen. The
 * stub's card list then ends with the new plate.
 */
package cn.welverex.lzm.parking.ui

import android.os.Looper
import android.widget.EditText
import android.widget.TextView

import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.view.PlateNumberView
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkingBackend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CardAddActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun aCardIsBoundToThePlateWithTheCodeSentToTheOwner() {
        // The screen is built directly with no intent extras, not through a route.
        val screen = Robolectric.buildActivity(CardAddActivity::class.java).setup().get()
        screen.findViewById<PlateNumberView>(R.id.viewPlateNumber).setPlate("粤B77777")
        screen.findViewById<EditText>(R.id.etAddName).setText("李四")
        screen.findViewById<EditText>(R.id.etOwnerPhone).setText("13900000000")
        val getCode = screen.findViewById<TextView>(R.id.getCard)
        getCode.performClick()
        // The wait needs both the SMS request in the log and the button's label turned into a
        // countdown.
        waitUntil("the code sent") { server.log.contains("POST /business/v1/park/cards/sms") && getCode.text.contains("秒") }
        assertFalse(getCode.isEnabled)
        // Idling the main looper for 61 s moves the clock past the 60 s countdown, with one second
        // to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertTrue(getCode.isEnabled) // 60 s later a new code may be asked for

        val apply = screen.findViewById<TextView>(R.id.tvApply)
        // Apply stays disabled until a code is typed; ParkingBackend.CODE is the code the stub
        // expects.
        assertFalse(apply.isEnabled)
        screen.findViewById<EditText>(R.id.etCode).setText(ParkingBackend.CODE)
        assertTrue(apply.isEnabled)
        apply.performClick()
        waitUntil("the card bound") { screen.isFinishing }
        // The bound card is appended to the stub's card list, so the last entry carries the plate
        // set at the start.
        assertEquals("粤B77777", server.data("/business/v1/park/cards").asJsonObject["list"].asJsonArray.last().asJsonObject["carPlate"].asString)
    }
}
