/*
 * Backs a grid of single-text cells from a fixed string list, with the position used as item id.
 * getView reuses convertView when one is given and only rewrites its text.
 */
package cn.welverex.lzm.parking.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import cn.welverex.lzm.parking.R

/**
 * 宫格选择框（省份简称）的适配器：每格用 [layoutRes] 显示一项文字（R.id.tvGridItem）。
 */
open class AddressAdapter(context: Context, private val items: List<String>, private val layoutRes: Int) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): Any = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: inflater.inflate(layoutRes, parent, false)
        // The safe call leaves the cell blank instead of failing when layoutRes has no tvGridItem.
        view.findViewById<TextView>(R.id.tvGridItem)?.text = items[position]
        return view
    }
}
