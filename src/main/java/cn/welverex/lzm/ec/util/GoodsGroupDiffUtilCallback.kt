/*
 * Tells DiffUtil how two GroupCategory lists differ, matching items by equals; the constructor
 * takes the new list first, then the old.
 */
package cn.welverex.lzm.ec.util

import androidx.recyclerview.widget.DiffUtil

import cn.welverex.lzm.ec.data.bean.GroupCategory

class GoodsGroupDiffUtilCallback(private val newList: List<GroupCategory>, private val oldList: List<GroupCategory>) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return newList[newItemPosition] == oldList[oldItemPosition]
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
        return newList.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Matched items are never reported as changed, so only insertions, removals and moves are
        // dispatched.
        return true
    }
}
