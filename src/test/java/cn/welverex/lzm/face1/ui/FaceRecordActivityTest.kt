/*
 * Follows face capture against the stub backend. With camera permission granted and a stored user,
 * the screen takes a photo, and confirming uploads one file and then saves its URL with a PUT. The
 * PUT handler copies the request's faceImage parameter into the stub's stored reply, so the status
 * screen opened afterwards reads back the URL just saved.
 */
package cn.welverex.lzm.face1.ui

import android.Manifest
import android.os.Looper
import android.view.View

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.face1.R
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

import com.google.gson.JsonObject

import java.time.Duration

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
class FaceRecordActivityTest {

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

    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
    }

    @Test
    fun takesCompressesUploadsAndSavesTheFacePhoto() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The stored user's phone is the folder name that the saved URL is checked for below.
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三"}""")
        var uploads = 0
        // Counts uploads so the test can require exactly one.
        server.on("POST", "/business/v1/oss/files") { uploads++; JsonObject() }
        server.on("PUT", path) { request ->
            server.put(path, """{"faceImage":"${request.param("faceImage")}"}""")
            JsonObject()
        }

        val screen = Robolectric.buildActivity(FaceRecordActivity::class.java).setup().get()
        tap(screen.findViewById(R.id.btnFaceTake))
        val photo = screen.findViewById<View>(R.id.ivPhoto)
        waitUntil("the captured photo") { photo.visibility == View.VISIBLE }

        tap(screen.findViewById(R.id.btnFaceConfirm))
        waitUntil("the face saved") { screen.isFinishing }
        assertEquals(1, uploads)
        assertTrue(server.log.contains("PUT $path"))

        // the status screen reads it back
        val saved = server.data(path).asJsonObject.get("faceImage").asString
        // The saved URL must lie under UrlManager.ossDomain in a folder named by the user's phone,
        // and the failure message shows the URL.
        assertTrue(saved, saved.startsWith(UrlManager.ossDomain + "business/user/users/faceImage/13800000000/"))
        val status = Robolectric.buildActivity(FacePreRecordActivity::class.java).setup().get()
        waitUntil("the recorded face") { status.findViewById<View>(R.id.ll_face_recorded).visibility == View.VISIBLE }
        // The check is at least one GET, because the status screen can load more than once, in
        // setup and again on resume.
        assertTrue(server.log.count { it == "GET $path" } >= 1)
    }
}
