/*
 * Checks MultiTipPhotoView inside a MultipleStatusUploadBitmapAty subclass. Each hint becomes a
 * slot; tapping the slot opens the screen's photo dialog, and the picked picture is stored on that
 * slot's TipPhotoBean. The beans' compressed paths are then uploaded through uploadImg, which must
 * return a URL under the given folder on the storage domain after one POST. Last, the slot's
 * delete mark empties it again.
 */
package cn.welverex.lzm.connector.photo

import android.view.View
import android.widget.TextView

import cn.welverex.lzm.common.net.UrlManager
import cn.welverex.lzm.connector.R
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.user.pickPicture
import cn.welverex.stub.server.BackendServer

import com.google.gson.JsonNull

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultipleStatusUploadBitmapAtyTest {

    /** A status screen with hinted photo slots whose picker is the screen's photo dialog, as the forms wire it. */
    class TipPhotoScreen : MultipleStatusUploadBitmapAty() {
        /**
         * Two hinted slots; each bean's pictureBean stays null until a picture is picked for it.
         */
        val tips = listOf(TipPhotoBean("身份证正面"), TipPhotoBean("身份证反面"))
        /**
         * Counts the view's content-change callbacks.
         */
        var changes = 0

        override fun getLayoutRes() = cn.welverex.lzm.ts.R.layout.ts_form_field_img_upload_with_tip

        override fun initView() {
            findViewById<MultiTipPhotoView>(R.id.multiPhotoView).apply {
                setOnContentChange { changes++ }
                // bind hands its picker request to showPhotoDialog, passing on the maximum count,
                // the current selection and the result callback.
                bind(tips, true) { max, selected, result -> showPhotoDialog(max, selected, result) }
            }
        }

        override fun loadData() {
            // There is no data to load, so the root switches straight to its content view.
            rootView.showContent()
        }
    }

    private lateinit var server: BackendServer
    private var uploads = 0

    @Before
    fun setUp() {
        server = startBackend()
        server.on("POST", "/business/v1/oss/files") { uploads++; JsonNull.INSTANCE }
    }

    @After
    fun tearDown() {
        stopBackend(server)
    }

    @Test
    fun aPickedPictureFillsItsHintedSlotAndUploadsToItsUrl() {
        val screen = Robolectric.buildActivity(TipPhotoScreen::class.java).setup().get()
        val slots = screen.findViewById<MultiTipPhotoView>(R.id.multiPhotoView)
        // The slots are added as children of the view, one for each hint.
        waitUntil("the two slots") { slots.childCount == 2 }
        val front = slots.getChildAt(0)
        assertEquals("身份证正面", front.findViewById<TextView>(R.id.tvTip).text.toString())

        front.performClick()
        val path = pickPicture(screen, "front.png")[0]
        assertEquals(path, screen.tips[0].pictureBean?.path)
        // One pick gives exactly one content change.
        assertEquals(1, screen.changes)
        // A filled slot hides its hint and shows its delete mark.
        assertEquals(View.GONE, front.findViewById<View>(R.id.tvTip).visibility)
        assertEquals(View.VISIBLE, front.findViewById<View>(R.id.ivDelete).visibility)

        var result: Pair<Boolean, String>? = null
        // mapNotNull drops the empty second slot, so only the front picture's compressed path is
        // sent, to the "business/prop/services" folder.
        screen.uploadImg(screen.tips.mapNotNull { it.pictureBean?.compressPath }, "business/prop/services") { ok, urls, _ ->
            result = ok to urls
        }
        waitUntil("the upload") { result != null }
        assertTrue(result!!.first)
        // The URL must start with the storage domain followed by the folder; the actual URL is the
        // failure message.
        assertTrue(result!!.second, result!!.second.startsWith(UrlManager.ossDomain + "business/prop/services"))
        assertEquals(1, uploads)

        // the delete mark empties the slot again
        front.findViewById<View>(R.id.ivDelete).performClick()
        assertNull(screen.tips[0].pictureBean)
        // The emptied slot shows its hint again.
        assertEquals(View.VISIBLE, front.findViewById<View>(R.id.tvTip).visibility)
    }
}
