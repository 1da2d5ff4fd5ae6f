/*
 * ListView adapter that shows each CarPlateNumber's showStr, one row per item, with the position
 * used as the id. It reuses rows through a ViewHolder stored in the view's tag.
 */
package cn.welverex.lzm.parking.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.CarPlateNumber

/**
 * 文字Adapter
 */
class TextAdapter(private val cars: List<CarPlateNumber>, private val inflater: LayoutInflater) : BaseAdapter() {

    /**
     * Throws if position is outside the list.
     */
    override fun getItem(position: Int): Any? {
        return cars[position]
    }

    override fun getCount(): Int {
        return cars.size
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var convertView = convertView
        val holder: ViewHolder?
        if (convertView == null) {
            // Inflated with no parent, so the item root's layout params are not applied.
            convertView = inflater.inflate(R.layout.item_spinner, null)
            holder = ViewHolder()
            holder.tv = convertView!!.findViewById(R.id.tv_name)
            convertView.tag = holder
        } else {
            // A recycled view whose tag is not a ViewHolder gives a null holder, and the row keeps
            // its old text.
            holder = convertView.tag as? ViewHolder
        }
        holder?.tv?.text = cars[position].showStr
        return convertView
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ViewHolder {
        var tv: TextView? = null
    }
}
