/*
 * Shows a list of DiscoveryEntity items that can end with a "more" button row. refreshData
 * replaces the whole list and, when more items exist, appends a placeholder entity flagged isMore.
 * getItemViewType detects that flag. onCreateViewHolder builds either an image button wired to the
 * constructor's click listener or a HeadlineItemView. onBindViewHolder forwards the entity,
 * position, ugcVm and owner to the holder. The list starts empty, so no rows appear until
 * refreshData is called.
 */
package cn.welverex.lzm.ugc.adapter.headline.viewholder

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.data.dto.DiscoveryEntity
import cn.welverex.lzm.ugc.ui.vm.UgcVm
import cn.welverex.lzm.ugc.view.HeadlineItemView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton

internal class HeadlineColumnItemAdapter(
    private val context: Context,
    private val ugcVm: UgcVm,
    private val owner: LifecycleOwner,
    private val lunchColumnAty: View.OnClickListener,
) : RecyclerView.Adapter<HeadlineColumnItemAdapter.HeadlineColumnItemBaseViewHolder>() {

    /**
     * Holds the caller's items plus at most one trailing placeholder; it is cleared and refilled
     * on each refreshData call.
     */
    private val dataList = mutableListOf<DiscoveryEntity>()

    companion object {
        private const val TYPE_ITEM = 1
        private const val TYPE_MORE = 2
    }

    fun refreshData(list: List<DiscoveryEntity>, hasMore: Boolean) {
        dataList.clear()
        dataList.addAll(list)
        if (hasMore) {
            // Only the isMore flag of this placeholder matters. For example, five items with
            // hasMore true give six rows, and the sixth is the more button.
            dataList.add(DiscoveryEntity().apply { this.isMore = true })
        }
        // Redraws every row, since the list was replaced as a whole.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeadlineColumnItemBaseViewHolder {
        return if (TYPE_MORE == viewType) {
            val moreBtn = QMUIAlphaImageButton(context)
            // The width wraps the icon, and the height fills the parent row.
            moreBtn.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            moreBtn.setImageResource(R.mipmap.ugc_headline_icon_scroll_gengduo)
            moreBtn.setOnClickListener(lunchColumnAty)
            HeadlineColumnMoreItemViewHolder(moreBtn)
        } else {
            val view = HeadlineItemView(context)
            HeadlineColumnItemViewHolder(view)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The row kind comes from the flag, not the position, so any entity with isMore set
        // renders as a more button wherever it sits.
        return if (dataList[position].isMore) TYPE_MORE else TYPE_ITEM
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: HeadlineColumnItemBaseViewHolder, position: Int) {
        holder.bind(dataList[position], position, ugcVm, owner)
    }

    abstract class HeadlineColumnItemBaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        abstract fun bind(entity: DiscoveryEntity, position: Int, ugcVm: UgcVm, owner: LifecycleOwner)
    }
}
