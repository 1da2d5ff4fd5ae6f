/*
 * Opens the review list of goods 1001 against the stub backend and checks the review rows, their
 * reply lists and the tag filter. laidOut measures and lays out a RecyclerView so that its holders
 * exist before they are looked up. Tapping a tag is expected to fetch the reviews again; the test
 * confirms this from the backend's request log and from the shorter list.
 */
package cn.welverex.lzm.ec.ui

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.data.SpAccessor
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.testing.startBackend
import cn.welverex.lzm.testing.stopBackend
import cn.welverex.lzm.testing.waitUntil

import java.time.Duration

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EvaluationListAtyTest {

    private fun RecyclerView.laidOut(): RecyclerView {
        // EXACTLY fixes the width at 1080 px, and AT_MOST lets the height wrap up to 4000 px, so
        // every row of these short lists gets a view.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        layout(0, 0, 1080, 4000)
        return this
    }

    @Test
    fun aGoodsReviewsShowTheirRepliesAndATagNarrowsThem() {
        val server = startBackend()
        SpAccessor.put(SpAccessor.USER_INFO, """{"userId":1,"phone":"13800000000","nickname":"张三","gender":1}""")
        val app = RuntimeEnvironment.getApplication()
        // as the goods page's "all reviews" opens it
        EvaluationListAty.lunch(app, 1001, "")
        val screen = Robolectric.buildActivity(EvaluationListAty::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val reviews = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val tags = screen.findViewById<RecyclerView>(R.id.rvTags)
        // three reviews and the list's footer; 全部 and the goods' two tags
        waitUntil("the reviews and tags") { reviews.adapter?.itemCount == 4 && tags.adapter?.itemCount == 3 }
        val first = reviews.laidOut().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("质量好 音质清晰，续航也不错，通勤路上天天用。", first.findViewById<TextView>(R.id.tvContent).text.toString())
        val replies = first.findViewById<RecyclerView>(R.id.rvComment)
        assertEquals(View.VISIBLE, replies.visibility)
        // The first review has one reply, so its nested list is shown with one row.
        assertEquals(1, replies.adapter!!.itemCount)

        // Position 0 is 全部, so the goods' second tag is at 2.
        val tagRow = tags.laidOut().findViewHolderForAdapterPosition(2)!!.itemView
        assertEquals("物流快", tagRow.findViewById<TextView>(R.id.tvTagName).text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // a person's tap, not one within the tag's 200 ms click throttle
        tagRow.performClick()
        // At least two GETs of the contents route are needed, the first load and the reload for
        // the tag; the list then holds the one tagged review plus the footer.
        waitUntil("the tagged review") { server.log.count { it == "GET /ec/v1/evaluations/contents" } >= 2 && reviews.adapter?.itemCount == 2 }
        val only = reviews.laidOut().findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("物流快 第二天就送到了，包装完好。", only.findViewById<TextView>(R.id.tvContent).text.toString())
        // A review without replies hides its nested list; either GONE or INVISIBLE passes.
        assertTrue(only.findViewById<RecyclerView>(R.id.rvComment).visibility != View.VISIBLE)
        stopBackend(server)
    }
}
