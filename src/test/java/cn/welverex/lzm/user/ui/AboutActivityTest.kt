/*
 * Checks the about screen in two ways. One test reaches it from settings and reads the version
 * that the app's module info provider supplies. The other clicks the logo 20 times and checks that
 * only the 20th click opens the lab screen. Only the first test starts the stub backend, and it
 * stops it again itself.
 */
package cn.welverex.lzm.user.ui

import android.view.View
import android.widget.TextView

import cn.welverex.lzm.connector.common.lab.JumpTestActivity
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.user.R

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutActivityTest {

    @Test
    fun aboutFromTheSettingsShowsTheVersionTheModuleInfoProviderGives() {
        // Settings is opened with the backend running, and the backend is stopped only after the
        // version is read.
        val server = startBackend()
        val app = RuntimeEnvironment.getApplication()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.rlAboutUs).performClick()
        // The click on "about us" is only recorded by Robolectric, so the about screen is built
        // from that intent.
        val about = Robolectric.buildActivity(AboutActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // cn.welverex.yunlihui.connector.ModuleInfo at /common_service/app_version_service
        assertEquals("当前版本:4.3.1", about.findViewById<TextView>(R.id.tv_version).text.toString())
        stopBackend(server)
    }

    @Test
    fun twentyTapsOnTheLogoOfAReleaseBuildOpenTheLab() {
        val app = RuntimeEnvironment.getApplication()
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val logo = about.findViewById<View>(R.id.iv_about_logo)
        // Nineteen clicks must start nothing: the lab needs exactly 20.
        repeat(19) { logo.performClick() }
        assertNull(shadowOf(app).nextStartedActivity)
        logo.performClick()
        // The 20th click starts the lab; the safe call on component lets a null fail the
        // comparison instead of throwing.
        assertEquals(JumpTestActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }
}
