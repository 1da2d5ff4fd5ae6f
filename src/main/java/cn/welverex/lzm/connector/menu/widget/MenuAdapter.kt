/*
 * Shows an ordered list of menu beans in a RecyclerView, with each bean paired with the slot index
 * it was requested at. Callers add or update entries through setData and drop them through
 * removeData. Each change edits beanList and then sends the matching notify call. View holders
 * come from the injected helper, keyed by view type. Pause and resume payloads reach a holder
 * without a full rebind.
 */
package cn.welverex.lzm.connector.menu.widget

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.connector.menu.adapter.viewholder.IndexMenuBaseViewHelper
import cn.welverex.lzm.connector.menu.adapter.viewholder.MenuBaseViewHolder
import cn.welverex.lzm.connector.menu.bean.MenuBean

/**
 * In each pair, the Int is the requested slot index, which can differ from the entry's current
 * list position. insertData searches by that stored index.
 */
class MenuAdapter(
    val beanList: MutableList<Pair<MenuBean, Int>>,
    private val helperBase: IndexMenuBaseViewHelper,
) :
    RecyclerView.Adapter<MenuBaseViewHolder>() {

    companion object {
        /**
         * These are payload strings. The partial onBindViewHolder matches them to pause or resume
         * a holder instead of rebinding it.
         */
        const val ADAPTER_PAUSE = "pause"
        const val ADAPTER_RESUME = "resume"
        /**
         * View type codes returned by getItemViewType and passed to helperBase.createViewHolder.
         * The adapter picks EMPTY_TYPE itself, and any other code comes from MenuBean.viewType.
         */
        const val EMPTY_TYPE = 0x1
        const val FOLDING_TYPE = 0x2
        const val PAGE_HORIZONTAL = 0x3
        const val SCROLL_HORIZONTAL = 0x4
        const val ONE_VIEW_TYPE = 0x5
        const val BANNER_TYPE = 0x6
        const val ENTERPRISE_TYPE = 0x7
        const val AREA_ACTIVITY_TYPE = 0x8
        const val TOOL_GROUP = 0x9
    }


    fun setData(bean: MenuBean, position: Int) {
        // A bean counts as already present when some entry has both the same groupModule and the
        // same groupId.
        val hasItem =
            beanList.firstOrNull { it.first.groupModule == bean.groupModule && it.first.groupId == bean.groupId }

        if (hasItem == null)
            insertData(bean, position)
        else if (position < beanList.size) {
            beanList[position] = Pair(bean, position)
            notifyItemChanged(position, "refresh")
        }
    }

    fun removeData(position: Int) {
        // Out-of-range positions are ignored, so nothing is removed or notified.
        if (position < beanList.size && position >= 0) {
            beanList.removeAt(position)
            notifyItemRemoved(position)
        }
    }


    /**
     * Finds the first entry whose stored slot index is at least index and overwrites it in place;
     * if there is none, the bean is appended. Example: with stored slots [0, 2, 5], index 3
     * overwrites list position 2 (slot 5), while index 6 appends at position 3. With an empty
     * list, the bean is appended at position 0.
     */
    private fun insertData(bean: MenuBean, index: Int) {
        var result = false
        var position = 0;
        if (beanList.isNotEmpty()) {
            for (i in 0 until beanList.size) {
                if (index <= beanList[i].second) {
                    position = i;
                    result = true;
                    break;
                }
            }
            if (!result) position = beanList.size;
        }
        if (!result) {
            beanList.add(position, Pair(bean, index))
            notifyItemInserted(position)
        } else {
            beanList[position] = Pair(bean, index)
            notifyItemChanged(position, "refresh")
        }
    }


    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): MenuBaseViewHolder {
        return helperBase.createViewHolder(parent, viewType)
    }

    override fun getItemViewType(position: Int): Int {
        val menuBean = beanList[position].first
        // A bean with no item views, no title and no more link gets the empty view type, whatever
        // its own viewType is.
        return if (menuBean.viewList.isEmpty() && !menuBean.showTitle && !menuBean.showMore) {
            EMPTY_TYPE;
        } else {
            menuBean.viewType
        }

    }

    override fun getItemCount() = beanList.size

    override fun onBindViewHolder(holder: MenuBaseViewHolder, position: Int) {
        val menuBean = beanList[position].first
        // The bean records its current adapter position before the holder reads it.
        menuBean.position = position
        holder.showTitle(menuBean)
        holder.bind(menuBean)
    }

    override fun onBindViewHolder(
        holder: MenuBaseViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Only the first payload is checked. Pause or resume skips the rebind, while any other
        // payload, including the refresh string sent by setData and insertData, falls through to a
        // full bind.
        if (payloads.isNotEmpty()) {
            when (payloads[0]) {
                ADAPTER_RESUME -> {
                    holder.resume()
                    return
                }

                ADAPTER_PAUSE -> {
                    holder.pause()
                    return
                }

            }
        }

        val menuBean = beanList[position].first
        menuBean.position = position
        holder.showTitle(menuBean)
        holder.bind(menuBean)
    }
}
