/*
 * Exercises the settings screen in one pass. The sound and vibrate switches write their flags
 * through SpAccessor, and clearing the cache deletes files in the cache directory after a confirm
 * dialog. The policy row opens a web page, and log-out calls the backend and starts MainActivity
 * with a logout flag. confirm presses the positive button of the latest alert dialog, so it must
 * come right after the click that opened that dialog.
 */
package cn.welverex.lzm.user.ui

import android.content.DialogInterface
import android.view.View

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.widget.SwitchButton
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.web.ui.WebViewActivity
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend

import java.io.File

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {

    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = ParkBackend.install(startBackend())
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    private fun confirm() =
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

    @Test
    fun switchesClearTheCacheOpenTheProtocolAndLogOut() {
        // Seeds a logged-in token before the screen opens.
        ITokenProviderHelper.saveToken("token-13800000000")
        val app = RuntimeEnvironment.getApplication()
        ARouterUtil.navigation("/user/settings") // the user centre's entry
        val screen = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()

        screen.findViewById<SwitchButton>(R.id.sbSound).performClick()
        screen.findViewById<SwitchButton>(R.id.sbVibrate).performClick()
        // One click flips each switch. The read-back defaults are the opposite of the expected
        // values (false for sound, true for vibrate), so a key that was never written fails the
        // check.
        assertTrue(SpAccessor.getBool(SpAccessor.NOTIFY_SOUND, false))
        assertFalse(SpAccessor.getBool(SpAccessor.NOTIFY_VIBRATE, true))

        // A 4096-byte file placed in the cache directory shows whether clearing really deletes
        // files.
        val cached = File(screen.cacheDir, "picture.bin").apply { writeBytes(ByteArray(4096)) }
        screen.findViewById<View>(R.id.rlClearCache).performClick()
        confirm()
        // The test waits for the file to disappear rather than asserting at once, since deletion
        // can finish after the confirm returns.
        waitUntil("the cache cleared") { !cached.exists() }

        screen.findViewById<View>(R.id.rl_user_policy).performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, page.component!!.className)
        // The policy page URL must arrive inside a WebParam extra.
        assertEquals("https://app.example/oa/protocol/register.html?project=ylh",
            (page.getSerializableExtra("web_param") as WebParam).url)

        screen.findViewById<View>(R.id.tvLogout).performClick()
        confirm()
        // peekNextStartedActivity looks without removing, so the same intent is still there for
        // the read on the next line.
        waitUntil("the log-out") { shadowOf(app).peekNextStartedActivity() != null }
        val main = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // MainActivity must receive a logout extra set to true.
        assertTrue(main.getBooleanExtra("logout", false))
        // The stub log must show the log-out POST, so the log-out reached the server.
        assertTrue(server.log.contains("POST /business/v1/auth/logout"))
    }
}
