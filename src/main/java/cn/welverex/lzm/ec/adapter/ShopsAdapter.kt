/*
 * Binds each ShopInfo to one row of a CommonAdapter list. convert runs for each bound row and sets
 * each of its views on every call, so a recycled row shows only the current shop.
 */
package cn.welverex.lzm.ec.adapter

import android.content.Context
import android.widget.ImageView

import cn.welverex.lzm.common.util.toPrice
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.ShopInfo

import coil.load

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 餐厅列表：店铺图标、名称、评分、营业状态、起送价与配送费
 */
class ShopsAdapter(context: Context, shops: List<ShopInfo>) : CommonAdapter<ShopInfo>(context, R.layout.ec_item_shop_adapter, shops) {

    override fun convert(holder: ViewHolder, t: ShopInfo, position: Int) {
        holder.getView<ImageView>(R.id.ivLogo).load(t.logoImg)
        holder.setText(R.id.tvName, t.shopName)
        // A score of 0 or below hides the label, but its text is still set.
        holder.setVisible(R.id.tvScore, t.score > 0)
        holder.setText(R.id.tvScore, "${t.score}分")
        // status 1 open (resting 1: closed for now), 2 suspended
        holder.setText(R.id.tvStatus, when {
            // Suspension is checked before resting, so a suspended shop that is also resting shows
            // 暂停营业.
            t.status == 2 -> "暂停营业"
            t.resting == 1 -> "休息中"
            else -> "营业中"
        })
        holder.setText(R.id.tvDelivery, "起送${t.startExpressAmount.toPrice()}  配送${t.deliveryFee.toPrice()}")
    }
}
