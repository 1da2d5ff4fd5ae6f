/*
 * Checks that a VIEW intent carrying a custom-scheme link goes through ShareActivity to
 * MainActivity, and from there to WebViewActivity. The infoUrl value must arrive whole at each
 * step. The main activity is started logged in first. Robolectric's record of started activities
 * is then emptied, so that nextStartedActivity afterwards returns only what the share flow starts.
 */
package cn.welverex.lzm.scaffold.ui

import android.content.Intent
import android.net.Uri

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.bean.WebParam
import cn.welverex.lzm.scaffold.ui.fragment.MainFragment
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.web.ui.WebViewActivity

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareActivityTest {

    @Test
    fun viewUriReachesMainActivityWhichOpensTheSharedPage() {
        val server = startBackend()
        try {
            ITokenProviderHelper.saveToken("token-13800000000")
            val main = Robolectric.buildActivity(MainActivity::class.java).setup()
            waitUntil("the main tabs") {
                main.get().supportFragmentManager.findFragmentByTag(MainFragment::class.java.simpleName) != null
            }
            val app = shadowOf(RuntimeEnvironment.getApplication())
            // Each call pops one recorded intent, and the loop stops at the first null.
            while (app.nextStartedActivity != null) Unit

            // infoUrl holds its own query, x=1 and then y=2. Plain query parsing would stop the
            // value at the next ampersand and give only x=1. The assertions require the whole tail
            // after infoUrl= to be kept.
            val link = "yunlihui://share?id=7&jumptype=0&infoUrl=https://app.example/oa/news/a.html?x=1&y=2"
            Robolectric.buildActivity(ShareActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup()

            val toMain = app.nextStartedActivity
            assertEquals(MainActivity::class.java.name, toMain.component?.className)
            assertEquals("https://app.example/oa/news/a.html?x=1&y=2", toMain.getStringExtra("share_info_url"))

            // The intent meant for MainActivity goes to the running main activity, and that
            // activity must then start the web screen with the same URL.
            main.newIntent(toMain)
            val toWeb = app.nextStartedActivity
            assertEquals(WebViewActivity::class.java.name, toWeb.component?.className)
            assertEquals("https://app.example/oa/news/a.html?x=1&y=2", (toWeb.getSerializableExtra("web_param") as WebParam).url)
        } finally {
            stopBackend(server)
        }
    }
}
