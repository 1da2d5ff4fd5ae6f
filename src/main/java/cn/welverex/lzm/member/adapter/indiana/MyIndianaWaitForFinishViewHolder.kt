/*
 * Shows one pending treasure item in a list row: bind fills the cover, title and bet counts and
 * passes the item to the countdown view, and the attach and detach callbacks tie that view to a
 * shared TimeChangeRegister. A row tap opens the detail page for the last bound item.
 */
package cn.welverex.lzm.member.adapter.indiana

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.IndianaIndexBean
import cn.welverex.lzm.member.ui.indiana.IntegralTreasureDetailsActivity
import cn.welverex.lzm.member.widget.DateCountDownView

class MyIndianaWaitForFinishViewHolder(
    context: Context,
    itemView: View,
    private val register: TimeChangeRegister,
    isIndex: Boolean
) : IndianaIndexViewHolder(itemView, isIndex) {
    private lateinit var bean: IndianaIndexBean
    /**
     * Each view is looked up on first use and cached for later binds.
     */
    private val ivImg: ImageView by lazy { itemView.findViewById(R.id.ivImg) }
    private val tvTitle: TextView by lazy { itemView.findViewById(R.id.tvTitle) }
    private val tvBetNum: TextView by lazy { itemView.findViewById(R.id.tvBetNum) }
    private val tvTotalNum: TextView by lazy { itemView.findViewById(R.id.tvTotalNum) }
    private val viewCountDown: DateCountDownView by lazy { itemView.findViewById(R.id.viewCountDown) }

    init {
        itemView.setOnClickListener {
            // A tap before the first bind would read an unset lateinit field and throw, so the tap
            // is ignored.
            if (::bean.isInitialized) {
                IntegralTreasureDetailsActivity.lunch(context, bean.goodsId)
            }
        }
    }


    override fun bind(bean: IndianaIndexBean, position: Int) {
        this.bean = bean

        ivImg.loadRound(bean.coverImg, 4)
        tvTitle.text = bean.goodsName
        tvBetNum.text = "当前已投注：${bean.betNum}"
        tvTotalNum.text = "${ResUtil.str(R.string.total_number_of_notes_in_the_jackpot)}${bean.totalBetNum}"
        viewCountDown.bind(bean)
    }

    /**
     * Registration is undone on detach, so each attach is matched by one removal.
     */
    override fun onViewAttachedToWindow() {
        viewCountDown.register(register)
    }

    override fun onViewDetachedFromWindow() {
        viewCountDown.unRegister(register)
    }
}
