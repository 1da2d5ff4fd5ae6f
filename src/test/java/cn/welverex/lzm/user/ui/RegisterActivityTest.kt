/*
 * Walks through registration from the login screen against a stub backend. A code request for an
 * already-registered phone is refused, a new phone gets a countdown, and the agreement box gates
 * the next step. A nickname-and-gender screen then logs the user in. Each screen is built from the
 * intent the previous click recorded, so the steps must run in this order. The verification code
 * typed is UserBackend.CODE.
 */
package cn.welverex.lzm.user.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.R
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend
import cn.welverex.stub.server.UserBackend

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = ParkBackend.install(startBackend())
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun aNewPhoneGetsACodeThenNicknameAndGenderAndIsLoggedIn() {
        val app = RuntimeEnvironment.getApplication()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tvRegister).performClick()
        val screen = Robolectric.buildActivity(RegisterActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val phone = screen.findViewById<EditText>(R.id.etPhone)
        val getCode = screen.findViewById<TextView>(R.id.getCard)
        // Captured so that the countdown can be detected as the label moving away from its idle
        // text.
        val fetchText = getCode.text.toString()

        // a phone already registered gets no code, and the button comes back
        phone.setText("13800000000")
        getCode.performClick()
        // The test waits for two things: the code request in the server log and the button enabled
        // again. This confirms the request was sent and the button recovered after the refusal.
        waitUntil("the refusal") { server.log.contains("POST /business/v1/config/messages") && getCode.isEnabled }

        phone.setText("13900000009")
        getCode.performClick()
        // A disabled button with changed text means the countdown started after the code was sent.
        waitUntil("the countdown") { !getCode.isEnabled && getCode.text.toString() != fetchText }
        screen.findViewById<EditText>(R.id.etValidationCode).setText(UserBackend.CODE)
        screen.findViewById<EditText>(R.id.etPassword).setText("abc123")
        screen.findViewById<View>(R.id.btRegister).performClick()
        assertEquals(null, shadowOf(app).nextStartedActivity) // the agreement is not ticked yet
        screen.findViewById<View>(R.id.ivCheck).performClick()
        // Once the box is ticked, the same click is expected to start RegisterNextActivity.
        screen.findViewById<View>(R.id.btRegister).performClick()

        val next = Robolectric.buildActivity(RegisterNextActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        next.findViewById<EditText>(R.id.etNickname).setText("小李")
        // Choosing this option is expected to store gender 2, asserted at the end.
        next.findViewById<View>(R.id.ivRegisterGirl).performClick()
        next.findViewById<View>(R.id.btnSure).performClick()
        // The screen finishing marks registration and log-in as complete.
        waitUntil("the log-in") { next.isFinishing }

        // The saved token is expected to be derived from the new phone number.
        assertEquals("token-13900000009", ITokenProviderHelper.getToken())
        val user = SpAccessor.getUserInfo()!!
        assertEquals("小李", user.nickname)
        assertEquals(2, user.gender)
        // Log-in ends by starting MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
