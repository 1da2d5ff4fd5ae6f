/*
 * Covers password login on one screen through three attempts. The button starts disabled, and a
 * malformed phone is refused with a toast before any request. A wrong password shows the server's
 * message and saves no token. The right password saves the token, the user profile and the login
 * phone, then starts MainActivity. Each attempt reuses the same fields and button, so later steps
 * depend on the earlier ones leaving the screen usable.
 */
package cn.welverex.lzm.user.ui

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

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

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
    fun aKnownUserLogsInAWrongPasswordShowsTheServersMessageABadPhoneSendsNothing() {
        val screen = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        val phone = screen.findViewById<EditText>(R.id.etPhone)
        val password = screen.findViewById<EditText>(R.id.etPassword)
        val login = screen.findViewById<TextView>(R.id.btnLogin)
        assertFalse(login.isEnabled) // nothing typed yet

        // Seven digits fail the phone check, so nothing is sent.
        phone.setText("1380000")
        password.setText("123456")
        login.performClick()
        waitUntil("the phone refused") { ShadowToast.getLatestToast() != null }
        assertEquals(screen.getString(R.string.error_regex_phone),
            ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.tvContent).text.toString())
        // The malformed phone must not reach the login endpoint.
        assertFalse(server.log.contains("POST /business/v2/auth/login"))

        phone.setText("13800000000")
        password.setText("654321")
        login.performClick()
        waitUntil("the refusal") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertEquals("账号或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // A refused login leaves the token empty.
        assertEquals("", ITokenProviderHelper.getToken())

        password.setText("123456")
        login.performClick()
        waitUntil("the log-in") { screen.isFinishing }
        assertEquals("token-13800000000", ITokenProviderHelper.getToken())
        assertEquals("张三", SpAccessor.getUserInfo()!!.nickname)
        // The phone used to log in is remembered separately from the profile.
        assertEquals("13800000000", SpAccessor.getString(SpAccessor.USER_LOGIN_PHONE, ""))
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }
}
