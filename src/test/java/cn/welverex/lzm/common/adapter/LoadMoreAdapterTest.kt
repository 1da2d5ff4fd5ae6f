/*
 * Robolectric test of LoadMoreAdapter wrapping another adapter. After each insertion into the
 * wrapped list, starting from empty, it asserts that the insert counts seen on the wrapper add up
 * to the wrapper's own itemCount.
 */
package cn.welverex.lzm.common.adapter

import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoadMoreAdapterTest {

    /**
     * Minimal wrapped adapter whose size the test sets directly before notifying.
     */
    private class Rows(var count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(TextView(parent.context)) {}
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {}
        override fun getItemCount() = count
    }

    @Test
    fun theFirstRowsOfAnEmptyListAreReportedWithTheirFooter() {
        val rows = Rows(0)
        val adapter = LoadMoreAdapter(rows)
        var inserted = 0
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                inserted += itemCount
            }
        })

        // Going from 0 to 3 rows, the reported insertions must already match the wrapper's count.
        // Any extra row the wrapper shows beyond the three must therefore be reported as inserted
        // too.
        rows.count = 3
        rows.notifyItemRangeInserted(0, 3)
        assertEquals(adapter.itemCount, inserted)

        // A later insertion of rows 3 and 4 must keep the running sum equal to the wrapper's
        // count.
        rows.count = 5
        rows.notifyItemRangeInserted(3, 2)
        assertEquals(adapter.itemCount, inserted)
    }
}
