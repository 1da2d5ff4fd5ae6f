/*
 * Binds received benefit records to rows showing a rounded cover, the order number, the name, the
 * receive time and the activation code. A tap on the copy button is passed to a listener supplied
 * by the caller, with the button id and row position. A tap anywhere else on the row opens the
 * benefit detail screen for that record's interestId.
 */
package cn.welverex.lzm.member.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.TimeUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.BenefitRecordEntity

import coil.load
import coil.transform.RoundedCornersTransformation

import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

@SuppressLint("SetTextI18n")
class BenefitRecordAdapter(context: Context, data: MutableList<BenefitRecordEntity>) : CommonAdapter<BenefitRecordEntity>(context, R.layout.item_benefit_receive_record_layout, data) {
    /**
     * This is lateinit, so setOnItemChildListener must be called before any copy tap, or the
     * invoke throws UninitializedPropertyAccessException.
     */
    private lateinit var onItemChildListener: ((Int, Int) -> Unit)

    fun setOnItemChildListener(e: (Int, Int) -> Unit) {
        this.onItemChildListener = e
    }

    override fun convert(holder: ViewHolder, t: BenefitRecordEntity, position: Int) {
        // Converts 4 dp to pixels on each bind and uses the same radius for all four corners.
        val radius = QMUIDisplayHelper.dpToPx(4)
        val iv = holder.getView<ImageView>(R.id.iv)
        iv.load(t.coverImg) {
            transformations(RoundedCornersTransformation(radius.toFloat(), radius.toFloat(), radius.toFloat(), radius.toFloat()))
        }

        holder.setText(R.id.tvOrderNum, "权益编号:  ${t.orderSn}")
                .setText(R.id.tvName, t.interestName)
                .setText(R.id.tvTime, "领取时间:  ${TimeUtil.formatDataAccurateSecond(t.createdAt)}")
                .setText(R.id.tv2, "激活码:  ${t.code}")

        val tvCopy = holder.getView<TextView>(R.id.tvCopy)
        tvCopy.setOnClickListener {
            // The position is captured when the row is bound, so it is the row's index as of its
            // last bind.
            onItemChildListener.invoke(R.id.tvCopy, position)
        }

        holder.convertView.setOnClickListener {
            ARouterUtil.navigation(mContext, "/member/BenefitDetailActivity", "benefit_Id", t.interestId)
        }
    }
}
