/*
 * Checks the update flow. The settings screen's check-update row fetches an upgrade description
 * from the stub backend and starts the prompt, which shows the version and changelog and hands the
 * download off on confirm. The test serves an upgrade, waits for the prompt's intent, and then
 * builds the prompt from it.
 */
package cn.welverex.lzm.user.ui

import android.content.Intent
import android.view.View
import android.widget.TextView

import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.R
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend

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
class UpdatePromptActivityTest {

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
    fun checkingFromTheSettingsShowsTheChangelogAndStartsTheDownload() {
        // With isForce at 0, the cancel icon is expected to be visible, as asserted below.
        server.put("/business/v2/config/appVersions/appUpgrades",
            """{"url":"http://127.0.0.1/ylh-4.4.0.apk","hash":"b44","isForce":0,"targetVersion":"4.4.0","message":"修复若干问题"}""")
        val app = RuntimeEnvironment.getApplication()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.viSettingCheckUpdate).performClick()
        // Peeking leaves the intent queued for buildActivity below, and only the next start's
        // class name is compared.
        waitUntil("the update prompt") { shadowOf(app).peekNextStartedActivity()?.component?.className == UpdatePromptActivity::class.java.name }
        assertTrue(server.log.contains("GET /business/v2/config/appVersions/appUpgrades"))

        val prompt = Robolectric.buildActivity(UpdatePromptActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // The title is expected to combine a fixed prefix with targetVersion.
        assertEquals("发现新版本 4.4.0", prompt.findViewById<TextView>(R.id.tvUpdateVersion).text.toString())
        assertEquals("修复若干问题", prompt.findViewById<TextView>(R.id.tvMsg).text.toString())
        assertEquals(View.VISIBLE, prompt.findViewById<View>(R.id.ivCancel).visibility)

        prompt.findViewById<View>(R.id.tvConfirm).performClick()
        // Confirming finishes the prompt at once, before the download intent is checked.
        assertTrue(prompt.isFinishing)
        // no system download manager here: the package goes to the browser
        val download = shadowOf(app).nextStartedActivity
        // The package url from the served JSON must reach the view intent unchanged.
        assertEquals(Intent.ACTION_VIEW, download.action)
        assertEquals("http://127.0.0.1/ylh-4.4.0.apk", download.dataString)
    }
}
