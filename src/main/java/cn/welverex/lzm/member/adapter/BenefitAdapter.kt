/*
 * Binds benefit entries to a compact row with a rounded cover and a name. A tap opens the benefit
 * detail screen only for interest types 1, 3 and 4.
 */
package cn.welverex.lzm.member.adapter

import android.content.Context
import android.widget.ImageView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.loadRound
import cn.welverex.lzm.connector.member.data.BenefitEntity
import cn.welverex.lzm.member.R

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class BenefitAdapter(context: Context, data: List<BenefitEntity>) :
        CommonAdapter<BenefitEntity>(context, R.layout.item_vip_benefit_goods_1_layout, data) {
    override fun convert(holder: ViewHolder, t: BenefitEntity, position: Int) {
        val ivGoods = holder.getView<ImageView>(R.id.ivGoods)
        ivGoods.loadRound(t.coverImg, 4)

        holder.setText(R.id.tvGoodsName, t.interestName)

        holder.convertView.setOnClickListener {
            // Only types 1, 3 and 4 open the detail page
            if (t.interestType == 1 || t.interestType == 3 || t.interestType == 4) {
                // Sends interestId under the key benefit_Id, the same key and route the other
                // benefit adapters use.
                ARouterUtil.navigation(mContext, "/member/BenefitDetailActivity", "benefit_Id", t.interestId)
            }
        }
    }
}
