/*
 * Walks account cancellation, starting from Settings. The request screen asks the backend for
 * unfinished orders, and an error screen lists them. With no unfinished orders, a check screen
 * shows the masked phone and leads to a code screen, whose code deletes the account. next() waits
 * for each started intent, checks its target and builds that activity, so each step depends on the
 * one before starting the expected screen. server.put replaces the stub's withdraw-check answer
 * between attempts.
 */
package cn.welverex.lzm.user.ui

import android.app.Activity
import android.content.Intent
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LogoutServiceActivityTest {

    private lateinit var server: BackendServer
    /**
     * A getter, so each use reads the current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        server = ParkBackend.install(startBackend())
        ITokenProviderHelper.saveToken("token-13800000000")
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /**
     * Waits until an intent has been started, pops it, asserts it targets type and builds that
     * activity through setup; a different target fails the test at the assertEquals.
     */
    private fun <T : Activity> next(type: Class<T>): T {
        waitUntil("${type.simpleName}") { shadowOf(app).peekNextStartedActivity() != null }
        val intent: Intent = shadowOf(app).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    @Test
    fun openOrdersListTheReasonsElseChecksThenCodeThenTheAccountIsGone() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.rl_log_out).performClick()
        val apply = next(LogoutServiceActivity::class.java)

        server.put("/business/v1/user/check/withdraw", """["food","express"]""")
        apply.findViewById<View>(R.id.tvSubmit).performClick()
        val error = next(LogoutServiceErrorActivity::class.java)
        // Each unfinished kind becomes a numbered line, in the order the backend gave them.
        assertEquals("① 美食有未完成的订单\n② 快递有未完成的订单", error.findViewById<TextView>(R.id.tvErrorTxt).text.toString())

        server.put("/business/v1/user/check/withdraw", "[]")
        apply.findViewById<View>(R.id.tvSubmit).performClick()
        val checked = next(LogoutServiceSuccessActivity::class.java)
        // The phone is masked except its first three and last four digits: 13800000000 becomes
        // 138****0000.
        assertTrue(checked.findViewById<TextView>(R.id.tvPhone).text.contains("138****0000"))
        checked.findViewById<View>(R.id.tvSubmit).performClick()

        val code = next(LoginServiceCodeActivity::class.java)
        val getCode = code.findViewById<TextView>(R.id.tvGetCode)
        getCode.performClick()
        // Waits until the stub has recorded the SMS request for this phone and the button is
        // disabled.
        waitUntil("the code sent") { server.data("/sms/13800000000/13") != null && !getCode.isEnabled }
        code.findViewById<EditText>(R.id.etCode).setText(UserBackend.CODE)
        code.findViewById<View>(R.id.tvSubmit).performClick()

        val done = next(LoginServiceSuccessActivity::class.java)
        // The stub's user list is empty, so the account was deleted.
        assertEquals(0, server.data("/users").asJsonArray.size())
        done.findViewById<View>(R.id.tvSubmit).performClick()
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // MainActivity is started with the logout extra set to true.
        assertTrue(main.getBooleanExtra("logout", false))
    }
}
