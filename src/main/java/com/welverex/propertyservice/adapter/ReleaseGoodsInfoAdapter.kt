/*
 * Binds each goods entry to a list row that shows its numbered name and its spec.
 */
package com.welverex.propertyservice.adapter

import android.content.Context

import cn.welverex.lzm.property.R
import cn.welverex.lzm.property.data.release.GoodsInfoInputEntity

import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

/**
 * 发布商品适配器
 */
class ReleaseGoodsInfoAdapter(
        val context: Context,
        val data: List<GoodsInfoInputEntity>) : CommonAdapter<GoodsInfoInputEntity>(context, R.layout.item_goods_info_layout, data) {

    override fun convert(holder: ViewHolder, t: GoodsInfoInputEntity, position: Int) {

        // Rows are numbered from 1: position 0 with itemName "Rice" shows "1. Rice". An entry
        // named "..." is shown without a number. A non-empty itemSpec "2" becomes "x 2", and an
        // empty itemSpec stays empty.
        holder.setText(R.id.tvGoodsName, if (t.itemName != "...") "${position + 1}. ${t.itemName}" else t.itemName)
                .setText(R.id.tvGoodsNum, if (t.itemSpec.isNotEmpty()) "x ${t.itemSpec}" else t.itemSpec)
    }
}
