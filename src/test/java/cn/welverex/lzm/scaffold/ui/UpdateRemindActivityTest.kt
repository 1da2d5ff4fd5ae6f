/*
 * Sets the backend's app-upgrade endpoint to answer with a version record, taps the update button
 * on UpdateRemindActivity, and expects UpdatePromptActivity to start. The answer arrives on a
 * network thread, so the test polls Robolectric's record of started activities through waitUntil
 * instead of reading it once.
 */
package cn.welverex.lzm.scaffold.ui

import android.widget.TextView

import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.ui.UpdatePromptActivity

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateRemindActivityTest {

    @Test
    fun goUpdateAsksTheBackendAndOpensTheUpdatePrompt() {
        val server = startBackend()
        try {
            // Registers the JSON this path returns for this test only. The reset in stopBackend
            // clears it again.
            server.put("/business/v2/config/appVersions/appUpgrades",
                """{"url":"http://127.0.0.1/app.apk","isForce":0,"targetVersion":"9.9.9","message":"新版本"}""")
            val screen = Robolectric.buildActivity(UpdateRemindActivity::class.java).setup().get()
            screen.findViewById<TextView>(R.id.tvGoUpdate).performClick()

            val app = shadowOf(RuntimeEnvironment.getApplication())
            var prompt: android.content.Intent? = null
            waitUntil("the update prompt") {
                // Each poll pops the next recorded start. The loop ends as soon as one is
                // non-null, so prompt holds the first activity started after the tap.
                prompt = app.nextStartedActivity
                prompt != null
            }
            assertEquals(UpdatePromptActivity::class.java.name, prompt!!.component?.className)
        } finally {
            stopBackend(server)
        }
    }
}
