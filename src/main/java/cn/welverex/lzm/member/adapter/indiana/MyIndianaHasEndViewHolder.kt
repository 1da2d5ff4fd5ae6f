/*
 * Shows one finished item. `bind` stores the item, loads its cover with a corner value of 4, sets
 * the name and passes the whole item to the result view. The click listener from `init` opens the
 * details screen for the stored item's `goodsId`, and does nothing until `bind` has run. Unlike
 * the waiting-item holder, it records no event count.
 */
package cn.welverex.lzm.member.adapter.indiana

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.IndianaIndexBean
import cn.welverex.lzm.member.ui.indiana.IntegralTreasureDetailsActivity
import cn.welverex.lzm.member.widget.IndianaResultView

class MyIndianaHasEndViewHolder(context: Context, itemView: View, isIndex: Boolean) : IndianaIndexViewHolder(itemView, isIndex) {

    /**
     * Replaced on each `bind`, so a recycled view opens the details of the item it currently
     * shows.
     */
    private var bean: IndianaIndexBean? = null

    private val ivImg by lazy { itemView.findViewById<ImageView>(R.id.ivImg) }
    private val tvName by lazy { itemView.findViewById<TextView>(R.id.tvName) }
    private val viewResult by lazy { itemView.findViewById<IndianaResultView>(R.id.viewResult) }

    init {

        itemView.setOnClickListener {

            bean?.let {
                IntegralTreasureDetailsActivity.lunch(context, it.goodsId)
            }

        }

    }

    override fun bind(bean: IndianaIndexBean, position: Int) {
        this.bean = bean
        ivImg.loadRound(bean.coverImg, 4)
        tvName.text = bean.goodsName

        viewResult.bind(bean)

    }

}
