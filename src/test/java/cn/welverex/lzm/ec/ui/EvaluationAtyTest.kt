/*
 * Tests the order review screen against the stub backend; openReview stores a user and starts the
 * form for order 6003 through EvaluationAty.lunch. The first test adds a like, text and a photo
 * and watches the points prompt rise. After submitting, it reads the backend's stored order and
 * request log to confirm the upload and the new evaluation status. The second test submits an
 * empty form and checks that the warning toast appears and that no evaluation or upload request is
 * logged. findTextContaining searches the whole view tree, so the points texts are found wherever
 * they sit on screen.
 */
package cn.welverex.lzm.ec.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.tapAsUser
import cn.welverex.lzm.testing.waitUntil
import cn.welverex.lzm.ec.ui.weidge.PickPhotoView
import cn.welverex.lzm.user.pickPicture

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EvaluationAtyTest {

    /** Opens the review form of order 6003 as its order screen does. */
    private fun openReview(): EvaluationAty {
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        val app = RuntimeEnvironment.getApplication()
        EvaluationAty.lunch(app, 6003, "order")
        // Built from the intent that lunch queued, so the screen starts with the same extras a
        // real launch would carry.
        return Robolectric.buildActivity(EvaluationAty::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test
    fun aPraisedItemWithTextAndAPhotoEarnsPointsAndIsSubmittedMarkingTheOrderReviewed() {
        val server = startBackend()
        val review = openReview()
        lateinit var items: RecyclerView
        // the points prompt and the one goods
        waitUntil("the order's goods") {
            // Polls until the list exists and holds the points row plus at least one goods row.
            items = review.findViewById(R.id.rvData) ?: return@waitUntil false
            (items.adapter?.itemCount ?: 0) >= 2
        }
        // RecyclerView creates holders only during layout, so the list is measured and laid out by
        // hand before findViewHolderForAdapterPosition can return rows.
        items.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        items.layout(0, 0, 1080, 4000)
        assertTrue(review.window.decorView.findTextContaining("可获得30积分"))
        // Position 0 is the points prompt, so the goods row is at 1.
        val row = items.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("保温咖啡杯", row.findViewById<TextView>(R.id.tvName).text.toString())

        row.findViewById<View>(R.id.ivPraise).performClick()
        row.findViewById<EditText>(R.id.et).setText("杯子保温效果很好，推荐购买")
        waitUntil("the points for the like and the text") { review.window.decorView.findTextContaining("评价得积分 20/30") }
        // Until a photo is picked, the first child of the photo area is its add button.
        row.findViewById<PickPhotoView>(R.id.flImage).getChildAt(0).performClick()
        pickPicture(review, "review.png")
        waitUntil("the photo in the row") { row.findViewById<PickPhotoView>(R.id.flImage).getChildAt(0) !is PickPhotoView.AddView }

        review.findViewById<View>(R.id.tvSubmit).tapAsUser()
        waitUntil("the review submitted") { review.isFinishing }
        val order = server.data("/ec/v2/transaction/orders/all").asJsonArray.first { it.asJsonObject.get("orderId").asInt == 6003 }.asJsonObject
        // The backend's stored order is read after the submit; its evaluationStatus must be 2.
        assertEquals(2, order.get("evaluationStatus").asInt)
        // the photo is uploaded and its address goes with the review
        assertTrue(server.log.contains("POST /business/v1/oss/files"))
        // Checked by its ending only, since the test does not fix the stored file name.
        val images = order.getAsJsonArray("goodsCommentList")[0].asJsonObject.get("images").asString
        assertTrue(images, images.endsWith(".png"))
        stopBackend(server)
    }

    @Test
    fun anEmptyReviewAsksForInputAndSendsNothing() {
        val server = startBackend()
        val review = openReview()
        waitUntil("the order's goods") { (review.findViewById<RecyclerView>(R.id.rvData)?.adapter?.itemCount ?: 0) >= 2 }

        review.findViewById<View>(R.id.tvSubmit).performClick()
        waitUntil("the input message") {
            ShadowToast.getLatestToast()?.view?.findViewById<TextView>(cn.welverex.lzm.common.R.id.tvContent)?.text?.toString() == "评价内容还没填写"
        }
        assertFalse(review.isFinishing)
        // Log entries are written as method and path, so these prefixes catch any evaluation post
        // or upload.
        assertFalse(server.log.any { it.startsWith("POST /ec/v1/evaluations") || it.startsWith("POST /business/v1/oss") })
        stopBackend(server)
    }

    /**
     * Returns true when any TextView in the tree contains the text; views that are neither a
     * TextView nor a ViewGroup never match.
     */
    private fun View.findTextContaining(text: String): Boolean = when (this) {
        is TextView -> this.text.toString().contains(text)
        is android.view.ViewGroup -> (0 until childCount).any { getChildAt(it).findTextContaining(text) }
        else -> false
    }
}
