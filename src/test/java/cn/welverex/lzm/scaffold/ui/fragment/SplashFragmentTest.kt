/*
 * Tests the launch ad. The first test saves a splash bitmap through FileUtl before start. It
 * expects a SplashFragment to appear before MainFragment, and at least 1500 ms to pass before the
 * tabs. The second test serves an ad list whose image is a local PNG file. It expects the app to
 * store that image's URL in preferences and to write a non-empty splash file. Both tests delete
 * the splash file in finally, so no saved ad carries over into another test.
 */
package cn.welverex.lzm.scaffold.ui.fragment

import android.graphics.Bitmap

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.data.SpAccessor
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

import java.io.File
import java.io.FileOutputStream

@RunWith(RobolectricTestRunner::class)
class SplashFragmentTest {

    @Test
    fun aSavedLaunchAdShowsForOneAndAHalfSecondsBeforeTheTabs() {
        val server = startBackend()
        val context = RuntimeEnvironment.getApplication()
        try {
            // The picture only has to exist. An 8 by 8 bitmap is enough, together with the URL it
            // is saved under.
            FileUtl.saveSplash(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), context, "https://img.example/ad/market.png")
            ITokenProviderHelper.saveToken("token-13800000000")
            // The time is taken before the activity is built, so the elapsed time covers the whole
            // splash.
            val start = System.currentTimeMillis()
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val tag = MainFragment::class.java.simpleName

            waitUntil("the launch ad") { activity.supportFragmentManager.fragments.any { it is SplashFragment } }
            // While the splash is showing, MainFragment must not yet be added.
            assertNull(activity.supportFragmentManager.findFragmentByTag(tag))
            waitUntil("the main tabs") { activity.supportFragmentManager.findFragmentByTag(tag) != null }
            // Measured by the wall clock, which moves on because waitUntil sleeps in real time
            // between polls.
            assertTrue(System.currentTimeMillis() - start >= 1500)
        } finally {
            FileUtl.deleteSplash(context)
            stopBackend(server)
        }
    }

    @Test
    fun theNextLaunchAdIsFetchedAndSavedForTheNextStart() {
        val server = startBackend()
        val context = RuntimeEnvironment.getApplication()
        try {
            // Deleted first, so that a non-empty splash file at the end can only come from this
            // run.
            FileUtl.deleteSplash(context)
            // the ad picture; the stand-in serves JSON only, so it lies where Coil reads files
            val picture = File(context.cacheDir, "spring_market.png")
            // PNG is lossless, so the quality argument of 100 has no effect here.
            FileOutputStream(picture).use { Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            val url = "file://" + picture.path
            server.put("/business/v1/mkt/advertisements/list", """[{"id": 101, "title": "园区春季市集", "imageUrl": "$url", "jumpType": 1003}]""")
            // the ad is fetched once a process; each test's app starts afresh
            StartUpConfig::class.java.getDeclaredField("launchAd").apply { isAccessible = true }.set(StartUpConfig.impl, lazy { true })
            ITokenProviderHelper.saveToken("token-13800000000")

            Robolectric.buildActivity(MainActivity::class.java).setup()

            waitUntil("the ad saved") { SpAccessor.getString("splash_img_url", "") == url }
            assertTrue(server.log.contains("GET /business/v1/mkt/advertisements/list"))
            assertTrue(FileUtl.getSplashFile(context).length() > 0)
        } finally {
            FileUtl.deleteSplash(context)
            stopBackend(server)
        }
    }
}
