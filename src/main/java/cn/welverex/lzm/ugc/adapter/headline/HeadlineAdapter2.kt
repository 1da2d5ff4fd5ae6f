/*
 * Turns a fixed list of DiscoveryEntity records into RecyclerView rows of two kinds: entries whose
 * type is 3 become column rows, and every other entry becomes a news row. getItemViewType picks
 * the kind, onCreateViewHolder inflates the matching layout and builds the holder, and
 * onBindViewHolder hands the entity and its position to that holder's bind. Both holder kinds
 * receive the context, ugcVm, owner and reportEvent given to this adapter.
 */
package cn.welverex.lzm.ugc.adapter.headline

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.ugc.R
import cn.welverex.lzm.ugc.adapter.headline.viewholder.HeadlineColumnViewHolder
import cn.welverex.lzm.ugc.adapter.headline.viewholder.HeadlineViewHolder
import cn.welverex.lzm.ugc.data.dto.DiscoveryEntity
import cn.welverex.lzm.ugc.ui.vm.UgcVm

/**
 * 头条数据
 */
class HeadlineAdapter2(
    context: Context,
    val ugcVm: UgcVm,
    val owner: LifecycleOwner,
    private val headlines: List<DiscoveryEntity>,
    private val reportEvent: Boolean = false
) : RecyclerView.Adapter<HeadlineAdapter2.HeadlineBaseViewHolder>() {

    var context: Context = context
    /**
     * Created once per adapter and passed to every column holder built here, so all of them
     * receive the same pool instance.
     */
    private val pool = RecyclerView.RecycledViewPool()
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    companion object {
        private const val TYPE_NEWS = 1
        private const val TYPE_COLUMN = 2
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeadlineBaseViewHolder {
        // Any view type other than TYPE_COLUMN builds a news holder, so this else branch covers
        // TYPE_NEWS.
        return if (TYPE_COLUMN == viewType) {
            HeadlineColumnViewHolder(
                context,
                ugcVm,
                owner,
                inflater.inflate(R.layout.ugc_layout_headlines_column, parent, false),
                reportEvent,
                pool
            )
        } else {
            HeadlineViewHolder(
                context,
                ugcVm,
                owner,
                inflater.inflate(R.layout.ugc_item_activity, parent, false),
                reportEvent
            )
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only type 3 maps to a column row; any other value, including unexpected ones, falls back
        // to a news row. For example, type 3 gives TYPE_COLUMN (2) and type 1 gives TYPE_NEWS (1).
        return if (headlines[position].type == 3) TYPE_COLUMN else TYPE_NEWS
    }

    override fun getItemCount(): Int {
        return headlines.size
    }

    override fun onBindViewHolder(holder: HeadlineBaseViewHolder, position: Int) {
        holder.bind(headlines[position], position)
    }

    /**
     * Shared base for both row kinds; each subclass implements bind to fill its row from one
     * entity and its adapter position.
     */
    abstract class HeadlineBaseViewHolder(
        protected val context: Context, itemView: View,
        val ugcVm: UgcVm,
        val owner: LifecycleOwner,
        protected val reportEvent: Boolean
    ) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(headline: DiscoveryEntity, position: Int)
    }
}
