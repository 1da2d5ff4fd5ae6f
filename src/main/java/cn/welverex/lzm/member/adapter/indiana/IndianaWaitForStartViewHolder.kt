/*
 * Shows one item that has not started yet. `bind` stores the item and fills in the cover, the
 * name, a fixed count and the start time. The click listener is set once in `init` and reads the
 * stored item. It records one of two event counts depending on `isIndex`, then opens the details
 * screen for the item's `goodsId`. A click before any `bind` does nothing, because the stored item
 * is still null.
 */
package cn.welverex.lzm.member.adapter.indiana

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.IndianaIndexBean
import cn.welverex.lzm.member.ui.indiana.IntegralTreasureDetailsActivity

class IndianaWaitForStartViewHolder(
        context: Context,
        itemView: View,
        isIndex: Boolean
) : IndianaIndexViewHolder(itemView, isIndex) {

    /**
     * The item is replaced on each `bind`, so the single listener from `init` acts on the item
     * last bound to this recycled view.
     */
    private var bean: IndianaIndexBean? = null

    private val ivImg by lazy { itemView.findViewById<ImageView>(R.id.ivImg) }
    private val tvName by lazy { itemView.findViewById<TextView>(R.id.tvName) }
    private val tvTotalNum by lazy { itemView.findViewById<TextView>(R.id.tvTotalNum) }
    private val tvStartTime by lazy { itemView.findViewById<TextView>(R.id.tvStartTime) }

    init {

        itemView.setOnClickListener {

            bean?.let {

                if (isIndex) {
                    EventCollectUtil.onEventCount(context, "indiana_click")
                } else {
                    EventCollectUtil.onEventCount(context, "indiana_wait_for_start_click")
                }

                IntegralTreasureDetailsActivity.lunch(context, it.goodsId)
            }

        }

    }

    override fun bind(bean: IndianaIndexBean, position: Int) {
        this.bean = bean

        ivImg.loadRound(bean.coverImg, 4)
        tvName.text = bean.goodsName
        // This count is always set to the text 0 and is not taken from the item.
        tvTotalNum.text = "0"
        // The start time is formatted to the minute, followed by the word for "start".
        tvStartTime.text = "${TimeUtil.formatDataAccurateMinute(bean.startTime)} 开始"

    }
}
