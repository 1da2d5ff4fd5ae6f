/*
 * Inflates a result card and fills it from an IndianaIndexBean. Two text watchers enable each copy
 * button only while its text is non-empty. Each copy handler strips the label prefix that bind
 * prepends. bind picks one of four states: not won, won with an activation code, won awaiting
 * shipment, or won and shipped. In the shipped state the logistics group is hidden for direct
 * delivery.
 */
package cn.welverex.lzm.member.widget

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group

import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.IndianaIndexBean
import cn.welverex.lzm.member.data.bean.isDeliverGoods
import cn.welverex.lzm.member.data.bean.isDeliver
import cn.welverex.lzm.member.data.bean.isDeliveryDirect
import cn.welverex.lzm.member.data.bean.isWin
import kotlinx.android.synthetic.main.layout_indiana_result.view.*

class IndianaResultView(context: Context, attr: AttributeSet) :
    ConstraintLayout(context, attr) {

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        LayoutInflater.from(context).inflate(R.layout.layout_indiana_result, this, true)

        // bind only sets text, and this watcher then derives the button state from it. An
        // activation code that ends up empty therefore leaves the code copy button disabled.
        tvActivationCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val code = s.toString()
                tvCodeCopy.isEnabled = !code.isNullOrEmpty()
            }
        })

        tvLogisticsNumber.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val logistics = s.toString()
                tvLogisticsCopy.isEnabled = !logistics.isNullOrEmpty()
            }
        })

        tvCodeCopy.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Removes the activation_code label that bind puts in front of the code, so only
                // the code reaches the clipboard. For example, label + "AB12" copies "AB12". Any
                // other occurrence of the label text is removed as well.
                val code =
                    tvActivationCode.text.toString().replace(context.getString(R.string.activation_code), "")
                AppUtils.copyClip(context, "indiana", code, "激活码")
            }
        })

        tvLogisticsCopy.setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                // Like the code copy, this removes the logistics_single_number prefix added in
                // bind, so only the order number is copied.
                val logistics = tvLogisticsNumber.text.toString()
                    .replace(context.getString(R.string.logistics_single_number), "")
                AppUtils.copyClip(context, "indiana", logistics, "物流单号")
            }
        })
    }

    // Makes the card visible on every call and returns the same bean it was given. The texts and
    // group visibilities are set again for whichever branch applies, so a reused view does not
    // keep the previous state.
    fun bind(bean: IndianaIndexBean): IndianaIndexBean {
        tvEndTime.text = TimeUtil.formatDataAccurateMinute(bean.endTime) + "  结束"
        visibility = View.VISIBLE
        // A win counts only when award is also non-null. A winning bean with a null award is shown
        // as not won, with the total bet count.
        if (bean.isWin() && bean.award != null) {
            tvTotalNum.visibility = View.GONE
            tvLottery.text = "已中奖"
            // When isDeliverGoods is true, the shipping path is taken and the code group is
            // hidden. When it is false, the activation code branch below is used instead.
            if (bean.isDeliverGoods()) {
                groupCode.visibility = View.GONE
                if (bean.award.isDeliver()) {
                    // An empty company name gives blank text rather than the label on its own.
                    tvLogisticsName.text = if (bean.award.expressCompanyName.isNullOrEmpty())
                        ""
                    else
                        "物流名称：" + bean.award.expressCompanyName
                    // An empty order number leaves this text empty, and the watcher in init then
                    // disables tvLogisticsCopy.
                    tvLogisticsNumber.text =
                        if (bean.award.expressOrderSn.isNullOrEmpty())
                            ""
                        else
                            context.getString(R.string.logistics_single_number) + bean.award.expressOrderSn
                    // For direct delivery the logistics group is hidden even though the award has
                    // shipped. tvTotalNum is INVISIBLE rather than GONE, so it still holds its
                    // space in the layout.
                    if (bean.award.isDeliveryDirect()) {
                        groupLogistics.visibility = View.GONE
                        tvTotalNum.visibility = View.INVISIBLE
                    } else {
                        groupLogistics.visibility = View.VISIBLE
                    }
                    tvStatus.text = "已发货"
                } else {
                    groupLogistics.visibility = View.GONE
                    // Awaiting shipment: no logistics are shown, and the total-count slot keeps
                    // its space but shows nothing.
                    tvTotalNum.visibility = View.INVISIBLE
                    tvStatus.text = "待发货"
                }
            } else {
                groupCode.visibility = View.VISIBLE
                groupLogistics.visibility = View.GONE
                tvStatus.text = "已发货"
                tvActivationCode.text = context.getString(R.string.activation_code) +
                        bean.award.code
            }
        } else {
            //未中奖
            tvStatus.text = "已开奖"
            // tvTotalNum is made VISIBLE again because earlier winning binds may have hidden it.
            tvTotalNum.visibility = View.VISIBLE
            groupCode.visibility = View.GONE
            groupLogistics.visibility = View.GONE
            tvLottery.text = "未中奖"
            tvTotalNum.text = context.getString(R.string.total_number_of_notes_in_the_jackpot) +
                    bean.totalBetNum
        }
        return bean
    }
}
