/*
 * Tests UploadBitmapActivity.uploadImg with real PNG files written to the cache directory, and a
 * backend handler that records each upload's Content-Type. upload waits for the callback and
 * returns its success flag and the comma-joined URLs. One test uploads a large and a small
 * picture. The other covers an empty list, a missing file and a refused upload.
 */
package cn.welverex.lzm.connector.photo

import android.graphics.Bitmap
import android.widget.FrameLayout

import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.stub.server.BackendServer

import com.google.gson.JsonNull

import java.io.File
import java.io.FileOutputStream

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UploadBitmapActivityTest {

    /** An upload screen as the modules write them (feedback, repair, forms). */
    class PhotoScreen : UploadBitmapActivity() {
        /**
         * setup only supplies the content view; an empty frame is enough because the tests use
         * only uploadImg.
         */
        override fun setup() {
            setContentView(FrameLayout(this))
        }
    }

    private lateinit var server: BackendServer
    /**
     * A copy-on-write list, so the handler can add entries while the test reads them without
     * locking.
     */
    private val uploads = java.util.concurrent.CopyOnWriteArrayList<String>()

    @Before
    fun setUp() {
        server = startBackend()
        server.on("POST", "/business/v1/oss/files") { request ->
            uploads.add(request.headers["Content-Type"]?.firstOrNull() ?: "")
            JsonNull.INSTANCE
        }
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    private fun photo(screen: PhotoScreen, width: Int, height: Int): String {
        // The size is part of the file name, so pictures of different sizes do not overwrite each
        // other.
        val file = File(screen.cacheDir, "picked_${width}x$height.png")
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        // PNG is lossless, so the quality value of 100 has no effect.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.path
    }

    private fun upload(screen: PhotoScreen, paths: List<String>): Pair<Boolean, String> {
        var result: Pair<Boolean, String>? = null
        screen.uploadImg(paths, "feedback/") { ok, urls, _ -> result = ok to urls }
        waitUntil("the upload result") { result != null }
        return result!!
    }

    @Test
    fun pickedPhotosAreCompressedUploadedAndTheirUrlsComeBack() {
        val screen = Robolectric.buildActivity(PhotoScreen::class.java).setup().get()
        // One picture of 2600 by 1200 pixels and one of 40 by 40.
        val (ok, urls) = upload(screen, listOf(photo(screen, 2600, 1200), photo(screen, 40, 40)))

        assertTrue(ok)
        val list = urls.split(",")
        assertEquals(2, list.size)
        // The URLs come back in input order. The large PNG returns as a .jpg under the folder,
        // while the 40 by 40 one keeps .png.
        assertTrue(list[0], list[0].startsWith(UrlManager.ossDomain + "feedback/") && list[0].endsWith(".jpg"))
        assertTrue(list[1], list[1].endsWith(".png"))
        assertEquals(2, uploads.size)
        // The files are sent as a multipart form.
        assertTrue(uploads[0].startsWith("multipart/form-data"))
    }

    @Test
    fun noPhotosSucceedEmptyAndMissingFilesOrARefusedUploadFail() {
        val screen = Robolectric.buildActivity(PhotoScreen::class.java).setup().get()
        // An empty list succeeds with an empty URL string.
        assertEquals(true to "", upload(screen, emptyList()))
        // A missing file fails with no request sent, which the empty upload list confirms.
        assertEquals(false to "", upload(screen, listOf(File(screen.cacheDir, "gone.jpg").path)))
        assertTrue(uploads.isEmpty())

        // The files path now answers with code 500.
        server.fail("/business/v1/oss/files", 500, "上传失败")
        val (ok, _) = upload(screen, listOf(photo(screen, 40, 40)))
        assertFalse(ok)
    }
}
