/*
 * Covers sending feedback. Typed text enables the submit button and drives a length counter, and
 * pictures are added through the grid's add tile. On submit, each picture is uploaded before the
 * feedback itself is posted. setUp answers the stub's upload route with a handler that counts
 * calls, so the test can check one upload per picture. The second test makes uploads fail and
 * expects the form to stay open with its text intact.
 */
package cn.welverex.lzm.user.ui

import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.connector.ITokenProviderHelper
import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapThenAwaitTheLoadingDialog
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.R
import cn.welverex.lzm.user.pickPicture
import cn.welverex.stub.server.BackendServer
import cn.welverex.stub.server.ParkBackend

import com.google.gson.JsonNull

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

@RunWith(RobolectricTestRunner::class)
class FeedBackActivityTest {

    private lateinit var server: BackendServer
    /**
     * Bumped by the upload handler; JUnit makes a new test instance per test, so it starts at 0
     * each time.
     */
    private var uploads = 0

    @Before
    fun setUp() {
        server = ParkBackend.install(startBackend())
        // Answers every upload with JSON null while counting it.
        server.on("POST", "/business/v1/oss/files") { uploads++; JsonNull.INSTANCE }
        ITokenProviderHelper.saveToken("token-13800000000")
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun feedbackWithThreePicturesIsSentAndHeadsTheHistory() {
        val app = RuntimeEnvironment.getApplication()
        ARouterUtil.navigation("/user/FeedBackActivity")
        val screen = Robolectric.buildActivity(FeedBackActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val submit = screen.findViewById<TextView>(R.id.btnSubmit)
        val grid = screen.findViewById<GridView>(R.id.gvImages)
        assertFalse(submit.isEnabled)
        screen.findViewById<EditText>(R.id.etContent).setText("园区停车位太少")
        // The counter shows characters typed out of 100: "园区停车位太少" has 7 characters, giving
        // "7/100".
        assertEquals("7/100", screen.findViewById<TextView>(R.id.tvCount).text.toString())
        assertTrue(submit.isEnabled)

        // With no pictures yet, the grid holds only the add tile.
        waitUntil("the add tile") { grid.childCount == 1 }
        grid.getChildAt(0).performClick()
        pickPicture(screen, "a.png", "b.png", "c.png")
        assertEquals(3, grid.adapter.count) // three pictures and no add tile left

        submit.performClick()
        waitUntil("the feedback sent") { screen.isFinishing }
        // One upload per picture.
        assertEquals(3, uploads)
        // The feedback just sent is expected at position 0 of the stored list.
        val sent = server.data("/business/v1/info/feedback").asJsonObject["list"].asJsonArray[0].asJsonObject
        assertEquals("园区停车位太少", sent["content"].asString)
        // image is a comma-joined list of URLs; all three must lie under the OSS domain.
        assertEquals(3, sent["image"].asString.split(",").count { it.startsWith(UrlManager.ossDomain) })

        FeedBackRecordActivity.launch(screen)
        val history = Robolectric.buildActivity(FeedBackRecordActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val rows = history.findViewById<RecyclerView>(R.id.recyclerView)
        // Two rows: the feedback just sent plus one entry the stub already held.
        waitUntil("the history") { rows.visibility == View.VISIBLE && rows.adapter!!.itemCount == 2 }
    }

    @Test
    fun aFailedUploadClosesTheLoadingDialogAndKeepsTheFeedback() {
        // The upload route now answers HTTP 500 with that message.
        server.fail("/business/v1/oss/files", 500, "上传失败")
        val app = RuntimeEnvironment.getApplication()
        ARouterUtil.navigation("/user/FeedBackActivity")
        val screen = Robolectric.buildActivity(FeedBackActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        screen.findViewById<EditText>(R.id.etContent).setText("园区停车位太少")
        val grid = screen.findViewById<GridView>(R.id.gvImages)
        waitUntil("the add tile") { grid.childCount == 1 }
        grid.getChildAt(0).performClick()
        pickPicture(screen, "a.png")

        // The helper taps submit and waits on the loading dialog, which the failed upload must
        // close.
        screen.findViewById<TextView>(R.id.btnSubmit).tapThenAwaitTheLoadingDialog()
        assertFalse(screen.isFinishing)
        // The typed content survives the failure, so the user can submit again.
        assertEquals("园区停车位太少", screen.findViewById<EditText>(R.id.etContent).text.toString())
    }
}
