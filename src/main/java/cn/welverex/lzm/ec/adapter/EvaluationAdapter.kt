/*
 * Shows EvaluationBean items in a RecyclerView, with an optional single header view before them
 * and an optional footer view after them. When a header is set, adapter positions are shifted by
 * one, and getItemViewType, getItemCount and onBindViewHolder all apply that shift so that data
 * rows map back to dataList indexes. Data rows receive the current rule and the three callbacks
 * when they are created, while refreshData replaces the list and rule and redraws every row.
 * addHeaderView and addFooterView do not notify the RecyclerView, so their effect shows only on a
 * later refresh or layout.
 */
package cn.welverex.lzm.ec.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.connector.photo.PickMediaUtil
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.EvaluationBean
import cn.welverex.lzm.ec.data.bean.EvaluationEventRule

class EvaluationAdapter (
    private val context: Context,
    private val pickPhotoListener: (position : Int,data: MutableList<PickMediaUtil.PictureBean>, fromType: PickMediaUtil.PictureResult) -> Unit,
    private val praiseListener: (isSelected:Int,position: Int) -> Unit,
    private val integralChangeListener: () -> Unit)
    : RecyclerView.Adapter<EvaluationViewHolder>() {
    private var rule: EvaluationEventRule? = null
    val dataList :  MutableList<EvaluationBean> = mutableListOf()
    private var headerView: View? = null
    private var footerView: View? = null
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private var headerParams: RelativeLayout.LayoutParams? = null
    private var footerParams: RelativeLayout.LayoutParams? = null

    /**
     * Data holders that already exist keep the rule they were built with, because rule only
     * reaches a holder through onCreateViewHolder.
     */
    fun refreshData(list : List<EvaluationBean>,rule: EvaluationEventRule?) {
        this.rule = rule
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    fun addFooterView(view: View,layoutParams: RelativeLayout.LayoutParams) {
        footerView = view
        footerParams = layoutParams
    }

    fun addHeaderView(view: View,layoutParams: RelativeLayout.LayoutParams) {
        headerView = view
        headerParams = layoutParams
    }

    /**
     * Maps an adapter position to a dataList index: with a header, position 3 gives index 2, and
     * without one the position is unchanged.
     */
    private fun getRealPos(position: Int) : Int {
        return if (null != headerView) position-1 else position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EvaluationViewHolder {
        return when (viewType) {
            ITEM_HEADER ->{
                val layout = RelativeLayout(context)
                layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                (headerView?.parent as? ViewGroup)?.removeView(headerView)
                layout.addView(headerView,headerParams)
                return EvaluationHeaderViewHolder( layout)
            }
            ITEM_DATA -> EvaluationDataViewHolder(
                inflater.inflate(R.layout.ec_adapter_evaluation, parent, false),
                rule,
                pickPhotoListener,
                praiseListener,integralChangeListener
            )
            else ->{
                val layout = RelativeLayout(context)
                layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
                (footerView?.parent as? ViewGroup)?.removeView(footerView)
                layout.addView(footerView,footerParams)
                return EvaluationFooterViewHolder(layout)
            }
        }
    }

    /**
     * One row for each item plus one each for the header and footer when set, so 5 items with both
     * gives 7.
     */
    override fun getItemCount(): Int {
        var count = dataList.size
        headerView?.let {
            count++
        }
        footerView?.let {
            count++
        }
        return count
    }

    /**
     * With a header and 5 items, position 0 is the header and positions 1 to 5 map to indexes 0 to
     * 4. Position 6 maps to index 5, which is past the list, so it becomes the footer.
     */
    override fun getItemViewType(position: Int): Int {
        if(null != headerView && position == 0) return ITEM_HEADER

        return when {
                getRealPos(position) < dataList.size -> ITEM_DATA
                else -> ITEM_FOOTER
        }
    }

    override fun onBindViewHolder(holderData: EvaluationViewHolder, position: Int) {
        // Header and footer rows show fixed views, so only positions that fall inside dataList are
        // bound.
        if(null != headerView && position == 0) return
        val realPos = getRealPos(position)
        if(realPos < dataList.size) holderData.bind(dataList[realPos],realPos)
    }

    /**
     * Passes detachment on to the holder, whose base version does nothing.
     */
    override fun onViewDetachedFromWindow(holder: EvaluationViewHolder) {
        holder.onViewDetachedFromWindow()
    }

    companion object{
        private const val ITEM_DATA = 1
        private const val ITEM_FOOTER = 2
        private const val ITEM_HEADER = 3
    }
}
