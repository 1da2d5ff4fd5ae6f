/*
 * Wraps another adapter and, once it has items, appends one footer row that starts a load when
 * bound or when an item past the middle is bound. Positions and view types pass through to the
 * wrapped adapter except at the last position. The loading and noMore flags decide whether
 * loadMoreListener is called. The owner calls finishLoadMore after each load and setNoMoreData
 * when data runs out, and both rebind the footer.
 */
package cn.welverex.lzm.common.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import cn.welverex.lzm.common.R

class LoadMoreAdapter<VH : RecyclerView.ViewHolder>(
    private val subAdapter: RecyclerView.Adapter<VH>,
    private val color: Int? = null,
    private val loadMoreListener: (() -> Unit)? = null
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * True from a loadMore call until finishLoadMore, and blocks further listener calls meanwhile.
     */
    private var loading = false
    private var noMore = false
    /**
     * 是否预加载
     */
    private var preload = true
    /**
     * Receives the footer position after setNoMoreData or finishLoadMore.
     */
    var notifyListener: ((position: Int) -> Unit)? = null
    private val noMoreText = "已经到底了哟"
    private val loadingText = "正在加载数据"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == LOAD_MORE_ITEM_TYPE) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.item_load_more, parent, false)
            val params = StaggeredGridLayoutManager.LayoutParams(
                StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT,
                StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT
            )
            if (color != null) view.setBackgroundColor(color)
            // Makes the footer span every column in a staggered grid.
            params.isFullSpan = true
            view.layoutParams = params
            holder = LoadMoreViewHolder(view)
        } else {
            holder = subAdapter.onCreateViewHolder(parent, viewType)
        }
        return holder
    }

    override fun getItemViewType(position: Int): Int {
        // The last position is the footer: with 5 sub items itemCount is 6, so position 5 gets the
        // footer type.
        return if (position >= itemCount - 1) {
            LOAD_MORE_ITEM_TYPE
        } else {
            subAdapter.getItemViewType(position)
        }
    }

    // 有数据时在末尾追加一个加载更多的条目
    override fun getItemCount(): Int {
        val count = subAdapter.itemCount
        // With no sub items there is no footer, so 0 stays 0.
        return if (count > 0) count + 1 else count
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) != LOAD_MORE_ITEM_TYPE) {
            subAdapter.onBindViewHolder(holder as VH, position)
            // Preload starts in the second half: with itemCount 6, binding position 3 calls
            // loadMore.
            if (preload && position >= itemCount / 2 && canLoadMore()) {
                loadMore()
            }
        } else {
            // The footer starts a load too; otherwise it shows the end text, or the loading text
            // while a load runs.
            if (canLoadMore()) {
                (holder as LoadMoreViewHolder).loading(loadingText)
                loadMore()
            } else if (noMore) {
                (holder as LoadMoreViewHolder).noMore(noMoreText)
            } else if (loading) {
                (holder as LoadMoreViewHolder).loading(loadingText)
            }
        }
    }

    private fun canLoadMore(): Boolean {
        // An itemCount above 1 means at least one sub item.
        return itemCount > 1 && !noMore && !loading
    }

    private fun loadMore() {
        // Set first, so a listener that finishes at once leaves it cleared.
        loading = true
        loadMoreListener?.invoke()
    }

    fun setNoMoreData(noMoreData: Boolean) {
        noMore = noMoreData
        notifyItemChanged(itemCount - 1)
        notifyListener?.invoke(itemCount - 1)
    }

    fun finishLoadMore() {
        loading = false
        notifyItemChanged(itemCount - 1)
        notifyListener?.invoke(itemCount - 1)
    }

    init {
        // The footer comes with the first sub items, so it is reported inserted after them.
        subAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                // When the inserted count equals the wrapped adapter's whole count, the footer's
                // position equals that count.
                if (itemCount == subAdapter.itemCount) notifyItemInserted(itemCount)
            }
        })
    }

    override fun registerAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.registerAdapterDataObserver(observer)
        // Wrapped-adapter changes reach the same observers with unchanged positions, which holds
        // because the footer sits after all sub items.
        subAdapter.registerAdapterDataObserver(observer)
    }

    override fun unregisterAdapterDataObserver(observer: RecyclerView.AdapterDataObserver) {
        super.unregisterAdapterDataObserver(observer)
        subAdapter.unregisterAdapterDataObserver(observer)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        subAdapter.onAttachedToRecyclerView(recyclerView)
    }

    companion object {
        /**
         * A sub adapter view type equal to this would be inflated as the footer.
         */
        private const val LOAD_MORE_ITEM_TYPE = -10000
    }
}
