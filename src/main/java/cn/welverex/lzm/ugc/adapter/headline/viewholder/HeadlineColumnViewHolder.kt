/*
 * Binds one column entry of the headline list: a title, a "more" link and a horizontal list of the
 * column's items, shown through a nested adapter that uses the pool passed in. A single click
 * listener opens the column screen for the bound entity, and the title, the more link, the nested
 * adapter and an over-scroll callback all share it. bind stores the entity and uses its count to
 * decide whether those entry points are active.
 */
package cn.welverex.lzm.ugc.adapter.headline.viewholder

import android.content.Context
import android.view.View
import android.widget.TextView

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.headline.HeadlineAdapter2
import cn.welverex.lzm.ugc.data.dto.DiscoveryEntity
import cn.welverex.lzm.ugc.ui.HeadLineColumnActivity
import cn.welverex.lzm.ugc.ui.horizontal.HorizontalSpringBackLayout
import cn.welverex.lzm.ugc.ui.vm.UgcVm

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

/**
 * 头条栏目 viewholder
 */
class HeadlineColumnViewHolder(
        context: Context,
        ugcVm: UgcVm,
        owner: LifecycleOwner,
        itemView: View,
        reportEvent: Boolean,
        pool: RecyclerView.RecycledViewPool
) : HeadlineAdapter2.HeadlineBaseViewHolder(context, itemView, ugcVm, owner, reportEvent) {
    private val tvTitle by lazy { itemView.findViewById<TextView>(R.id.tvTitle) }
    private val tvMore by lazy { itemView.findViewById<QMUIAlphaTextView>(R.id.tvMore) }
    private val rvItem by lazy { itemView.findViewById<RecyclerView>(R.id.rvItem) }
    private val srhTopic by lazy { itemView.findViewById<HorizontalSpringBackLayout>(R.id.srhTopic) }

    private var entity: DiscoveryEntity? = null
    private var hasMore = false

    /**
     * Reads entity when the click happens, so it opens the entity bound last; before the first
     * bind it does nothing.
     */
    private val lunchColumnAty = View.OnClickListener {
        entity?.let {
            HeadLineColumnActivity.lunch(context, it.id)
        }
    }

    private val adapter by lazy { HeadlineColumnItemAdapter(context, ugcVm, owner, lunchColumnAty) }

    init {
        // Nested rows take their views from the caller's pool instead of a private one.
        rvItem.setRecycledViewPool(pool)
        rvItem.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false).apply {
            // Children are returned to the pool when the list detaches from the window.
            recycleChildrenOnDetach = true
        }
        rvItem.addItemDecoration(ColumnItemDecoration(context))
        rvItem.adapter = adapter

        tvMore.setOnClickListener(lunchColumnAty)
        tvTitle.setOnClickListener(lunchColumnAty)

        // The callback fires a click on the more link only while hasMore is true, so
        // over-scrolling a short column opens nothing.
        srhTopic.onOverScroll(context.dp2px(40)) {
            if (hasMore) {
                tvMore.performClick()
            }
        }
    }

    override fun bind(t: DiscoveryEntity, pos: Int) {
        entity = t
        
        tvTitle.text = t.title
        // A count of 7 or more enables the title and shows the link. A count of 6 or less disables
        // the title and makes the link INVISIBLE, which keeps its layout space.
        hasMore = t.count > 6
        if (hasMore) {
            tvTitle.isClickable = true
            tvMore.visibility = View.VISIBLE
        } else {
            tvTitle.isClickable = false
            tvMore.visibility = View.INVISIBLE
        }

        // A null discoveries list is passed on as an empty list.
        adapter.refreshData(t.discoveries ?: emptyList(), hasMore)
    }


}
