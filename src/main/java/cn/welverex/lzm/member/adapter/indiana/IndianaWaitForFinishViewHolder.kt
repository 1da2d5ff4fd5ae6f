/*
 * Item holder for a wait-for-end entry. It shows the cover, name and total bet count, and passes
 * the bean to a DateCountDownView. It links that view to the adapter's shared tick register only
 * while the row is attached. A click logs an event whose name depends on isIndex, then opens the
 * details screen for the bound goods.
 */
package cn.welverex.lzm.member.adapter.indiana

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.IndianaIndexBean
import cn.welverex.lzm.member.ui.indiana.IntegralTreasureDetailsActivity
import cn.welverex.lzm.member.widget.DateCountDownView

class IndianaWaitForFinishViewHolder(context: Context, itemView: View, private val register: TimeChangeRegister, isIndex: Boolean) :
    IndianaIndexViewHolder(itemView, isIndex) {

    private val ivImg by lazy { itemView.findViewById<ImageView>(R.id.ivImg) }
    private val tvTitle by lazy { itemView.findViewById<TextView>(R.id.tvTitle) }
    private val tvTotalNum by lazy { itemView.findViewById<TextView>(R.id.tvTotalNum) }
    private val viewCountDown by lazy { itemView.findViewById<DateCountDownView>(R.id.viewCountDown) }

    /**
     * The last bound item, read by the click listener so a recycled row opens the item it shows
     * now. It is null before the first bind, and clicks then do nothing.
     */
    private var bean: IndianaIndexBean? = null

    init {
        itemView.setOnClickListener {
            bean?.let {
                // Index-page rows log a different event name from rows shown elsewhere.
                if (isIndex) {
                    EventCollectUtil.onEventCount(context, "indiana_click")
                } else {
                    EventCollectUtil.onEventCount(context, "indiana_wait_for_end_click")
                }
                IntegralTreasureDetailsActivity.lunch(context, it.goodsId)
            }
        }
    }

    override fun bind(bean: IndianaIndexBean, position: Int) {
        this.bean = bean
        ivImg.loadRound(bean.coverImg, 4)
        tvTitle.text = bean.goodsName
        tvTotalNum.text = bean.totalBetNum.toString()
        viewCountDown.bind(bean)
    }

    /**
     * Paired with unRegister in the detach hook, so the countdown view is linked to the register
     * only while the row is attached.
     */
    override fun onViewAttachedToWindow() {
        viewCountDown.register(register)
    }

    override fun onViewDetachedFromWindow() {
        viewCountDown.unRegister(register)
    }
}
