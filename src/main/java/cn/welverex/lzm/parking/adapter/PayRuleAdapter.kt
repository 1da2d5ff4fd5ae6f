/*
 * Shows parking card rules in a list, one row per rule with its name, price and, for a selected
 * rule only, the end date after top-up and a pressed background. getView keeps each row's
 * looked-up views in a ViewHolder stored in the view's tag, so findViewById runs only when a row
 * is first inflated. The rule list is only read here, so a change to a rule's isSelected shows
 * only once the list redraws its rows.
 */
package cn.welverex.lzm.parking.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.RelativeLayout
import android.widget.TextView
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.ParkingCardRule

class PayRuleAdapter(private val rules: List<ParkingCardRule>, context: Context) : BaseAdapter() {

    private val layoutInflater: LayoutInflater

    init {
        layoutInflater = LayoutInflater.from(context)
    }

    override fun getCount(): Int {
        return rules.size
    }

    override fun getItem(position: Int): Any {
        return rules[position]
    }

    /**
     * Ids follow the position, not the rule, so the same rule gets a new id if it moves.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        // A null convertView means there is no row to recycle, so a row is inflated and its views
        // are looked up once. Otherwise the holder saved in the tag is cast back, which relies on
        // every recycled row having come from this branch.
        if (convertView == null) {
            view = layoutInflater.inflate(R.layout.item_park_pay_select_time, null)
            holder = ViewHolder()
            holder.llRule = view.findViewById(R.id.clCardItem)
            holder.tvMonth = view.findViewById(R.id.tv_month)
            holder.tvMoney = view.findViewById(R.id.tv_price)
            holder.tvEndDate = view.findViewById(R.id.tv_end_date)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as PayRuleAdapter.ViewHolder
        }

        val rule = rules[position]

        ViewUtil.setTextView(holder.tvMonth, rule.ruleName)
        holder.tvMoney?.text = "￥${rule.ruleMoney.toYuan()}"

        // Both branches set visibility and background, because a recycled row may still show the
        // state of the rule it held before. INVISIBLE keeps the end date's layout space.
        if (rule.isSelected) {
            holder.tvEndDate?.visibility = View.VISIBLE
            holder.tvEndDate?.text = "充值后有效期至 ${TimeUtil.formatDataAccurateMinuteSecond(rule.endTime)}"
            holder.llRule!!.setBackgroundResource(R.drawable.rec01_press)
        } else {
            holder.tvEndDate?.visibility = View.INVISIBLE
            holder.llRule!!.setBackgroundResource(R.drawable.rec01)
        }

        return view
    }

    class ViewHolder {
        var llRule: RelativeLayout? = null
        var tvMonth: TextView? = null
        var tvMoney: TextView? = null
        var tvEndDate: TextView? = null
    }

}
