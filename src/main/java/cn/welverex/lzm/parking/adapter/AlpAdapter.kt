package cn.welverex.lzm.parking.adapter

import android.content.Context

/**
 * 宫格选择框（字母 A-Z）的适配器，与省份宫格相同的格子。
 */
class AlpAdapter(context: Context, items: List<String>, layoutRes: Int) : AddressAdapter(context, items, layoutRes)
