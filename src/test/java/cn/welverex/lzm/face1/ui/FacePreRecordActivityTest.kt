/*
 * Checks the face status screen against the stub backend. It shows the recorded layout when the
 * server returns a non-empty faceImage URL, and the empty layout when the URL is empty or the
 * request fails. The retake and start buttons both open FaceRecordActivity. Each pause and resume
 * makes the screen request the face image again, so the test changes the stub's reply and then
 * cycles the activity.
 */
package cn.welverex.lzm.face1.ui

import android.os.Looper
import android.view.View

import cn.welverex.lzm.face1.R
import cn.welverex.lzm.testing.settle
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

import java.time.Duration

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
class FacePreRecordActivityTest {

    private val path = "/business/v1/user/users/faceImage"
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = startBackend()
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    /** Clicks wait out QMUI's click throttle first. */
    private fun tap(view: View) {
        // One second is well past the throttle window, so the click is not ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
    }

    private fun assertOpensTheRecordScreen() {
        val next = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(FaceRecordActivity::class.java.name, next.component?.className)
    }

    @Test
    fun showsTheRecordedFaceOrTheEmptyStateAndStartOrRetakeOpensTheRecordScreen() {
        // A non-empty URL under the stub's base URL counts as a recorded face.
        server.put(path, """{"faceImage":"${server.baseUrl()}face/13800000000.jpg"}""")
        val controller = Robolectric.buildActivity(FacePreRecordActivity::class.java).setup()
        val screen = controller.get()
        val recorded = screen.findViewById<View>(R.id.ll_face_recorded)
        val empty = screen.findViewById<View>(R.id.ll_face_unrecord)
        waitUntil("the recorded face") { recorded.visibility == View.VISIBLE && empty.visibility == View.GONE }
        // the screen loads once in setup and again in onResume: the second reply lands before the data changes
        settle()
        tap(screen.findViewById(R.id.btn_face_retake))
        assertOpensTheRecordScreen()

        // back from the record screen with no face on the server
        server.put(path, """{"faceImage":""}""")
        // Pausing and resuming triggers a fresh request, as coming back from the record screen
        // does.
        controller.pause().resume()
        waitUntil("the empty state") { empty.visibility == View.VISIBLE && recorded.visibility == View.GONE }
        tap(screen.findViewById(R.id.btn_face_start))
        assertOpensTheRecordScreen()

        // a failed request shows the empty state too
        server.put(path, """{"faceImage":"${server.baseUrl()}face/13800000000.jpg"}""")
        controller.pause().resume()
        waitUntil("the recorded face again") { recorded.visibility == View.VISIBLE }
        // A 500 with a message makes the request fail, and the screen must then show the empty
        // state, as it does for an empty URL.
        server.fail(path, 500, "服务异常")
        controller.pause().resume()
        waitUntil("the empty state on failure") { empty.visibility == View.VISIBLE && recorded.visibility == View.GONE }
    }
}
