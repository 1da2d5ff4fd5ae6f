/*
 * Runs the feedback screen against a local backend that counts file uploads, with a token and a
 * user record saved beforehand for the screen to read. The test picks two pictures through the
 * grid's add tile, deletes the first with its delete mark, and submits, expecting exactly one
 * upload for the picture that is left.
 */
package cn.welverex.lzm.connector.photo

import android.widget.EditText
import android.widget.GridView
import android.widget.TextView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.pickPicture
import cn.welverex.lzm.user.ui.FeedBackActivity
import cn.welverex.stub.server.BackendServer

import com.google.gson.JsonNull

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedBackUploadBitmapActivityTest {

    private lateinit var server: BackendServer
    /**
     * Raised by the upload handler; JUnit makes a new instance for each test, so it starts at 0.
     */
    private var uploads = 0

    @Before
    fun setUp() {
        server = startBackend()
        // Each POST to the files path adds one to the count and answers with null data.
        server.on("POST", "/business/v1/oss/files") { uploads++; JsonNull.INSTANCE }
        ITokenProviderHelper.saveToken("token-13800000000")
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /** The feedback grid's delete mark drops a picked picture, brings back the add tile, and the picture is not sent. */
    @Test
    fun aDeletedPictureLeavesTheGridAndIsNotUploaded() {
        // Navigating through the router only records the start intent, and the activity is built
        // from that intent below.
        ARouterUtil.navigation("/user/FeedBackActivity")
        val screen = Robolectric.buildActivity(FeedBackActivity::class.java,
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity).setup().get()
        val grid = screen.findViewById<GridView>(cn.welverex.lzm.user.R.id.gvImages)
        // With no pictures, the grid holds only the add tile.
        waitUntil("the add tile") { grid.childCount == 1 }
        grid.getChildAt(0).performClick()
        // Picks two files; b is the path of the second, the one that should remain.
        val b = pickPicture(screen, "a.png", "b.png")[1]
        // Two picture tiles plus the add tile.
        waitUntil("two pictures and the add tile") { grid.childCount == 3 }

        grid.getChildAt(0).findViewById<android.view.View>(R.id.vi_feedback_del).performClick()
        waitUntil("one picture and the add tile") { grid.childCount == 2 }
        val adapter = screen.mAddAdapter!!
        assertEquals(listOf(b), adapter.items!!.map { it.imgPath })
        // Position 1, just after the one remaining picture, is the add tile again, which the
        // adapter returns as null.
        assertEquals(null, adapter.getItem(1)) // the add tile is back

        screen.findViewById<EditText>(cn.welverex.lzm.user.R.id.etContent).setText("门禁坏了")
        screen.findViewById<TextView>(cn.welverex.lzm.user.R.id.btnSubmit).performClick()
        // The screen finishes once the feedback has been sent.
        waitUntil("the feedback sent") { screen.isFinishing }
        // Only b was uploaded; the deleted picture never reached the backend.
        assertEquals(1, uploads)
    }
}
