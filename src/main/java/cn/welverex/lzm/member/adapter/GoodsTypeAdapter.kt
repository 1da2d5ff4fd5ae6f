/*
 * Binds each goods group to a row that shows its icon and group name.
 */
package cn.welverex.lzm.member.adapter

import android.content.Context
import android.widget.ImageView
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.IntegralGoodsGroupEntity
import coil.load
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class GoodsTypeAdapter(context: Context, data: MutableList<IntegralGoodsGroupEntity>,private val type:Int) : CommonAdapter<IntegralGoodsGroupEntity>(context, R.layout.item_goods_type_layout, data) {
    /**
     * Coil's load extension fetches iconUrl into the ImageView asynchronously on every bind.
     */
    override fun convert(holder: ViewHolder, t: IntegralGoodsGroupEntity, position: Int) {
        holder.getView<ImageView>(R.id.iv).load(t.iconUrl)
        holder.setText(R.id.tv,t.groupName)
    }
}
