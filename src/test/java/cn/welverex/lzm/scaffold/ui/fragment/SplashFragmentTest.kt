package cn.welverex.lzm.scaffold.ui.fragment

import android.graphics.Bitmap

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.scaffold.util.FileUtl
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SplashFragmentTest {

    @Test
    fun aSavedLaunchAdShowsForOneAndAHalfSecondsBeforeTheTabs() {
        val server = startBackend()
        val context = RuntimeEnvironment.getApplication()
        try {
            FileUtl.saveSplash(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), context, "https://img.example/ad/market.png")
            ITokenProviderHelper.saveToken("token-13800000000")
            val start = System.currentTimeMillis()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val tag = MainFragment::class.java.simpleName

            waitUntil("the launch ad") { activity.supportFragmentManager.fragments.any { it is SplashFragment } }
            assertNull(activity.supportFragmentManager.findFragmentByTag(tag))
            waitUntil("the main tabs") { activity.supportFragmentManager.findFragmentByTag(tag) != null }
            assertTrue(System.currentTimeMillis() - start >= 1500)
        } finally {
            FileUtl.deleteSplash(context)
            stopBackend(server)
        }
    }
}
