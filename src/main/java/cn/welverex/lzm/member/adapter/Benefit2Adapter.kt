/*
 * Binds benefit entries to a goods row showing the cover image, name and description. Only
 * interest types 1, 3 and 4 open the benefit detail screen on tap. The same type test decides
 * whether the arrow icon shows and whether the click navigates, so the two checks must change
 * together.
 */
package cn.welverex.lzm.member.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.member.data.BenefitEntity
import cn.welverex.lzm.member.R

import coil.load

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class Benefit2Adapter(context: Context, data: List<BenefitEntity>) :
    CommonAdapter<BenefitEntity>(context, R.layout.item_vip_benefit_goods_2_layout, data) {
    override fun convert(holder: ViewHolder, t: BenefitEntity, position: Int) {
        val img = holder.getView<ImageView>(R.id.ivGoods)
        img.load(t.coverImg)
        holder.setText(R.id.tvGoodsName, t.interestName)
                .setText(R.id.tvGoodsDes, t.description)

        val ivInto = holder.getView<ImageView>(R.id.ivInto)
        // INVISIBLE keeps the icon's space in the layout. For example, a type 2 row hides the
        // arrow but keeps its gap, so the text lines up with rows of type 1.
        ivInto.visibility = if (t.interestType == 1 || t.interestType == 3 || t.interestType == 4)
            View.VISIBLE else View.INVISIBLE

        holder.convertView.setOnClickListener {
            // Only types 1, 3 and 4 open the detail page
            if (t.interestType == 1 || t.interestType == 3 || t.interestType == 4) {
                // Navigates with the clicked view's own context rather than the context given to
                // the adapter.
                holder.convertView.context?.apply {
                    ARouterUtil.getARouter().build("/member/BenefitDetailActivity")
                            .withInt("benefit_Id", t.interestId)
                            .navigation(this)
                }
            }
        }
    }
}
