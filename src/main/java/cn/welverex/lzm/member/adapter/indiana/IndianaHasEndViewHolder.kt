/*
 * Binds one ended treasure item: cover, goods name, winner, total bets and end time. bind keeps
 * the bean in a field. The single click listener set in init reads that field, logs an event and
 * opens the details screen for the bean's goodsId. The isIndex flag picks which event name is
 * counted.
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
import cn.welverex.lzm.member.data.bean.getNameText
import cn.welverex.lzm.member.ui.indiana.IntegralTreasureDetailsActivity

class IndianaHasEndViewHolder(context: Context, itemView: View, isIndex: Boolean) : IndianaIndexViewHolder(itemView, isIndex) {
    /**
     * Null until the first bind, so a click before then does nothing.
     */
    private var bean: IndianaIndexBean? = null
    /**
     * The lookups run on first access, which is normally the first bind, and are cached after
     * that.
     */
    private val ivImg: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ivImg) }
    private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
    private val tvUserName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvUserName) }
    private val tvTotalNum: TextView by lazy { itemView.findViewById<TextView>(R.id.tvTotalNum) }
    private val tvEndTime: TextView by lazy { itemView.findViewById<TextView>(R.id.tvEndTime) }

    init {
        itemView.setOnClickListener {
            // Copying the mutable field into a local value lets the null check smart-cast it.
            val tempBean = bean
            if (tempBean != null) {
                // Clicks from the index list and from the ended list are counted under different
                // event names.
                if (isIndex) EventCollectUtil.onEventCount(context, "indiana_click") else EventCollectUtil.onEventCount(context, "indiana_has_end_click")
                IntegralTreasureDetailsActivity.lunch(context, tempBean.goodsId)
            }
        }
    }

    override fun bind(bean: IndianaIndexBean, position: Int) {
        this.bean = bean
        ivImg.loadRound(bean.coverImg, 4)
        tvName.text = bean.goodsName
        tvUserName.text = "获奖者：${bean.getNameText()}"
        tvTotalNum.text = "${bean.totalBetNum}"
        // The formatted end time is followed by two spaces and then "结束".
        tvEndTime.text = "${TimeUtil.formatDataAccurateMinute(bean.endTime)}  结束"
    }

}
