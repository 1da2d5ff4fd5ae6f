/*
 * Binds invoiceable parking payments to selectable rows and keeps a running count and total of the
 * selected ones. Each bind stores the row position and entity as view tags on both the select icon
 * and the whole row. Both views share one click listener that reads these tags back and flips the
 * entity's isSelect. It then adjusts the count and the total in cents, reports them to the
 * listener and rebinds the row. setOrderNum and setTotalMoney overwrite the counters.
 */
package cn.welverex.lzm.parking.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.InvoiceSimpleEntity
import cn.welverex.lzm.parking.util.TimeUtil

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class InvoiceAdapter(
    context: Context?,
    datas: MutableList<InvoiceSimpleEntity>?,
    private val onAllSelectListener: OnAllSelectListener?
) : CommonAdapter<InvoiceSimpleEntity>(context, R.layout.item_invoicing_layout, datas) {

    private var mOrderNum: Int = 0 //开票停车费订单数量
    private var mTotalMoney: Int = 0 //开票金额(单位：分)

    override fun convert(holder: ViewHolder, entity: InvoiceSimpleEntity, position: Int) {
        // Type 1 is a parking-fee payment; any other type gets the month-card icon and title.
        holder.getView<ImageView>(R.id.ivIcon)
            .setImageResource(if (TEMPORARY_PARKING == entity.type) R.mipmap.parking_temp_pay_history else R.mipmap.parking_vip_pay_history)

        holder
            .setText(R.id.tvParkingType, mContext.getString(if (TEMPORARY_PARKING == entity.type) R.string.title_activity_pay_parking_fee else R.string.title_activity_month_card))
            .setText(R.id.tvLicenseValue, entity.carPlate)
            .setText(R.id.tvPayForTimeValue, TimeUtil.formatDataAccurateSecond(entity.payTime))
            .setText(R.id.tvMoney, toYuan(entity.payAmount))

        holder.getView<ImageView>(R.id.ivSelect).apply {
            isSelected = entity.isSelect
            setTag(R.id.view_tag_position_key, position)
            setTag(R.id.view_tag_bean_key, entity)
            setOnClickListener(ivSelectClickListener)
        }

        holder.itemView.apply {
            setTag(R.id.view_tag_position_key, position)
            setTag(R.id.view_tag_bean_key, entity)
            setOnClickListener(ivSelectClickListener)
        }
    }

    /**
     * Does nothing when no listener was given. Example: with 3 rows and counters at 2 and 500,
     * selecting an unselected row of 300 makes them 3 and 800, and reports allSelected as true.
     */
    private val ivSelectClickListener = View.OnClickListener {
        onAllSelectListener?.run {
            val tag = it.getTag(R.id.view_tag_bean_key)
            if (tag is InvoiceSimpleEntity) {
                val position = it.getTag(R.id.view_tag_position_key)
                val tempPosition =
                    if (position is Int) {
                        position
                    } else {
                        -1
                    }

                // A missing or non-Int position tag becomes -1, and the click is then ignored.
                if (tempPosition >= 0) {
                    mDatas[tempPosition].isSelect = !tag.isSelect
                    mTotalMoney = if (mDatas[tempPosition].isSelect) {
                        mOrderNum += 1
                        mTotalMoney + mDatas[tempPosition].payAmount
                    } else {
                        mOrderNum -= 1
                        mTotalMoney - mDatas[tempPosition].payAmount
                    }
                    onAllSelectListener.onAllSelectListener(mOrderNum == mDatas.size, mOrderNum, mTotalMoney)
                    notifyItemChanged(tempPosition)
                }
            }
        }
    }

    /**
     * Clicks only add to or subtract from the current counters, so values set here must match the
     * isSelect flags in the data for the totals to stay right.
     */
    fun setOrderNum(orderNum: Int) {
        mOrderNum = orderNum
    }

    fun setTotalMoney(totalMoney: Int) {
        mTotalMoney = totalMoney
    }

    /**
     * 全选监听
     */
    interface OnAllSelectListener {
        fun onAllSelectListener(allSelected: Boolean, orderNum: Int, totalMoney: Int)
    }

    companion object {

        /**
         * 停车费
         */
        private const val TEMPORARY_PARKING = 1

        /**
         * 月卡/VIP
         */
        private const val VIP_PARKING = 2
    }
}
