/*
 * Generic ListView adapter that shows each item through a data-binding layout. getView inflates
 * layoutId when there is no recycled view, otherwise it reuses the binding attached to the
 * recycled view, and then sets the item at that position as variableId.
 */
package cn.welverex.lzm.common.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

class ListAdapter<T>(var context: Context, var layoutId: Int, var variableId: Int, var datas: List<T>): BaseAdapter() {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val binding: ViewDataBinding? = if (convertView == null) {
            DataBindingUtil.inflate(LayoutInflater.from(context), layoutId, parent, false)
        } else {
            // A view inflated here carries its binding, so recycling finds it; a view without a
            // binding makes the !! below throw.
            DataBindingUtil.getBinding<ViewDataBinding>(convertView)
        }
        binding!!.setVariable(variableId, datas[position])
        return binding.root
    }

    override fun getItem(position: Int): Any {
        // getItem must return a non-null Any, so a null element in datas throws here.
        return datas[position]!!
    }

    override fun getItemId(position: Int): Long {
        // Ids are just positions, so they change whenever the list is reordered.
        return position.toLong()
    }

    override fun getCount(): Int {
        return datas.size
    }
}
