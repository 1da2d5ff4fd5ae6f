/*
 * Checks password reset, reached from the login screen's forgot link. A code is requested for a
 * phone, a wrong code is refused with a dialog showing the server's message, and the right code
 * resets the password and logs the user in. The stub logs the SMS request and keeps each user's
 * password as a SHA-256 hex string, which the test recomputes to confirm the new password was
 * stored. On success the screen finishes, the token is saved and MainActivity is started.
 */
package cn.welverex.lzm.user.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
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
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ForgetPwActivityTest {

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
    fun aCodeAndANewPasswordResetItAndLogIn() {
        val app = RuntimeEnvironment.getApplication()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<View>(R.id.tvForgetPwd).performClick()
        val screen = Robolectric.buildActivity(ForgetPwActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val getCode = screen.findViewById<TextView>(R.id.tvGetCard)
        val code = screen.findViewById<EditText>(R.id.etCard)
        val sure = screen.findViewById<View>(R.id.btnSure)

        screen.findViewById<EditText>(R.id.et_phone).setText("13800000000")
        getCode.performClick()
        // Both must hold: the request reached the server, and the get-code button was disabled
        // after sending.
        waitUntil("the code sent") { server.log.contains("POST /business/v1/config/messages") && !getCode.isEnabled }
        screen.findViewById<EditText>(R.id.etPwd).setText("new-pass-1")

        // A code other than UserBackend.CODE is refused, and the dialog shows the backend's
        // message.
        code.setText("000000")
        sure.performClick()
        waitUntil("the refusal") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("验证码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        code.setText(UserBackend.CODE)
        sure.performClick()
        waitUntil("the log-in") { screen.isFinishing }
        assertEquals("token-13800000000", ITokenProviderHelper.getToken())
        // Logging in starts the main screen as the next activity.
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // the backend keeps the new password's SHA-256
        val user = server.data("/users").asJsonArray[0].asJsonObject
        assertEquals(sha256("new-pass-1"), user["passwordSha256"].asString)
    }

    /**
     * Lower-case hex of the SHA-256 digest of the text's UTF-8 bytes; "%02x" turns each byte into
     * two digits (for example 0x0a becomes "0a"), so the result is always 64 characters.
     */
    private fun sha256(text: String) = java.security.MessageDigest.getInstance("SHA-256")
        .digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
}
