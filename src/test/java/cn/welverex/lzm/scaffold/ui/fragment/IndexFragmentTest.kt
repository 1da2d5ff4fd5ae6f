/*
 * Tests the home page fragment. The first test starts MainActivity logged in and finds the
 * IndexFragment among the child fragments of the activity's fragments. It reads the fragment's
 * visible texts, checks one drawn pixel of the header, and checks that pull-to-refresh calls the
 * menus endpoint again. The second test inflates the home layout on its own and checks the header
 * view's starting colour.
 */
package cn.welverex.lzm.scaffold.ui.fragment

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.scaffold.R
import cn.welverex.lzm.scaffold.ui.MainActivity
import cn.welverex.lzm.scaffold.ui.widget.IndexTopGradientView
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import com.scwang.smartrefresh.layout.SmartRefreshLayout

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class IndexFragmentTest {

    /**
     * Collects the text of every visible TextView, depth-first in child order. A ViewGroup that is
     * not visible drops its whole subtree, so text inside a hidden section never appears in the
     * list.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun homeShowsTitleBannerAndMenusAndPullToRefreshReloads() {
        val server = startBackend()
        try {
            ITokenProviderHelper.saveToken("token-13800000000")
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            var home: IndexFragment? = null
            waitUntil("the home menus") {
                // IndexFragment is a child of a fragment held by the activity's manager, so the
                // search looks one level down.
                home = activity.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
                    .filterIsInstance<IndexFragment>().firstOrNull()
                // The test waits for one menu text and one announcement text together, because
                // they come from separate backend calls.
                home?.view?.let { texts(it).containsAll(listOf("访客邀约", "园区停水通知")) } ?: false
            }
            val shown = texts(home!!.requireView())
            println("home texts: $shown")
            assertTrue(shown.contains("坂田·云里"))
            assertTrue(shown.contains("常用服务"))
            assertTrue(shown.contains("园区停水通知")) // the notice group, from the announcements
            assertTrue(server.log.contains("GET /business/v1/mkt/advertisements/list"))
            // the page draws the header behind the title in the banner's colour
            val page = home!!.requireView()
            val drawn = Bitmap.createBitmap(page.width, page.height, Bitmap.Config.ARGB_8888)
            page.draw(Canvas(drawn))
            // 0xFF4191F1 is too large for an Int, so it is a Long literal. toInt turns it into the
            // negative Int that getPixel returns for an opaque pixel of that colour. Pixel (1, 1)
            // lies in the header behind the title.
            assertEquals(0xFF4191F1.toInt(), drawn.getPixel(1, 1))

            // Counting before the refresh means a reload shows as the count going up, not just as
            // the path being present in the log.
            val menuLoads = server.log.count { it == "GET /business/v2/server/menus" }
            home!!.requireView().findViewById<SmartRefreshLayout>(R.id.smart_refresh_layout).autoRefresh()
            waitUntil("the menus reloaded") { server.log.count { it == "GET /business/v2/server/menus" } > menuLoads }
        } finally {
            stopBackend(server)
        }
    }

    @Test
    fun theHeaderStartsInTheColourThatTheHomeLayoutGivesIt() {
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val page = LayoutInflater.from(context).inflate(R.layout.fragment_index, null)
        // Inflated with the app theme and no fragment or backend, so currentColor is the colour
        // the layout itself gives the header.
        assertEquals(ContextCompat.getColor(context, R.color.scaffold_index_top_start), page.findViewById<IndexTopGradientView>(R.id.rlBg).currentColor)
    }
}
