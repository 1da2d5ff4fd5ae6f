/*
 * Shows a list of attributes, each as a row with its name and a wrapping grid of selectable value
 * chips, and reports chip taps through a callback. Each holder keeps a pool of chip views that
 * grows to the largest value count it has shown and hides surplus chips instead of discarding
 * them. Taps pass through the holder's selectListener, which keeps at most one chip per row marked
 * selected, then forward to the adapter's listener. allSelect, currentSelect and selectValues only
 * read the isSelected flags on the value entities.
 */
package cn.welverex.lzm.ec.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.bean.AttributeDetailEntity
import cn.welverex.lzm.ec.data.bean.AttributeValueEntity

import com.google.android.flexbox.FlexboxLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.abs

class SpecificationsAdapter(
    context: Context,
    private val rvWidth: Int,
    private val listener: (SpecificationsItemView, AttributeValueEntity, Boolean) -> Unit
) : RecyclerView.Adapter<SpecificationsAdapter.MyViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private val dataList = mutableListOf<AttributeDetailEntity>()

    fun refreshData(list: List<AttributeDetailEntity>) {
        dataList.clear()
        dataList.addAll(list)
        // The new list may differ in size, so the whole list is reported changed.
        notifyDataSetChanged()
    }

    /**
     * True only if every attribute has a selected value; an empty list yields true, and the first
     * attribute with none selected returns false at once.
     */
    fun allSelect(): Boolean {
        dataList.forEach {
            if (it.attributeValues.any { v -> v.isSelected } == false) {
                return false
            }
        }
        return true
    }

    /**
     * Builds new entities carrying only id, name and the first selected value, which is null where
     * nothing is selected; the source entities are left as they are.
     */
    fun currentSelect(): List<AttributeDetailEntity> {
        return dataList.map {
            AttributeDetailEntity().apply {
                attributeId = it.attributeId
                attributeName = it.attributeName
                selectValue = it.attributeValues.find { v -> v.isSelected }
            }
        }
    }

    /**
     * Recomputed on each read, in row order; attributes with no selection or a null valueId are
     * skipped, so the list can be shorter than the row count.
     */
    val selectValues: MutableList<Int> get() {
        val valueIds = mutableListOf<Int>()
        dataList.forEach {
            it.attributeValues.find { v -> v.isSelected }?.valueId?.let { vId -> valueIds.add(vId) }
        }
        return valueIds
    }

    class MyViewHolder(
        itemView: View,
        rvWidth: Int,
        listener: (SpecificationsItemView, AttributeValueEntity, Boolean) -> Unit
    ) : RecyclerView.ViewHolder(itemView) {
        private lateinit var entity: AttributeDetailEntity

        private val tvName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val flContent: FlexboxLayout by lazy { itemView.findViewById<FlexboxLayout>(R.id.flContent) }
        /**
         * Fits three chips per line: with rvWidth 1080 and dp2px(8) giving 24, the minimum width
         * is (1080 - 48) / 3 = 344.
         */
        private val itemMinWidth = (rvWidth - itemView.context.dp2px(8) * 2) / 3
        private var lastSelectItemView: SpecificationsItemView? = null

        /**
         * The pool only grows; surplus chips are hidden, not removed.
         */
        private val viewList = ArrayList<SpecificationsItemView>()

        fun bind(entity: AttributeDetailEntity) {
            this.entity = entity
            // A selection made while bound to another row is no concern of this one.
            lastSelectItemView = null
            tvName.text = entity.attributeName
            GlobalScope.launch(Dispatchers.Main.immediate) {
                flContent.run {
                    val showViewList = getShowViewList(entity)
                    removeAllViews()
                    showViewList.forEach {
                        if (it.visibility == View.VISIBLE) {
                            it.layoutParams = FlexboxLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            ).apply { minWidth = itemMinWidth }
                            (it.parent as? ViewGroup)?.removeView(it)
                            addView(it)
                        }
                    }
                }
            }
        }

        /**
         * Returns the chips to show, in value order; an empty value list returns an empty list, so
         * the row ends up with no chips.
         */
        private suspend fun getShowViewList(entity: AttributeDetailEntity): List<View> {
            val attributeValues = entity.attributeValues
            return withContext(Dispatchers.Main.immediate) {
                val visibleViewList = ArrayList<View>()
                if (attributeValues.isEmpty()) {
                    return@withContext visibleViewList
                }
                //需要添加的数量
                val addViewLength = attributeValues.size - viewList.size
                if (addViewLength > 0) {
                    for (i in 0 until addViewLength) {
                        val specificationsItemView = SpecificationsItemView(itemView.context)
                        // Each new chip routes its current value through selectListener with
                        // reverse true, so tapping a selected chip again clears it.
                        specificationsItemView.setOnClickListener {
                            specificationsItemView.value?.let { selectListener(specificationsItemView, it, true) }
                        }
                        viewList.add(specificationsItemView)
                    }
                }
                // withContext waits for this child coroutine, so visibleViewList is fully filled
                // before it is returned.
                launch(Dispatchers.Main.immediate) {
                    if (addViewLength < 0) {
                        //多余的视图隐藏掉
                        for (i in 0 until abs(addViewLength)) {
                            // Hides from the end: a pool of 5 with 3 values gives addViewLength
                            // -2, so indices 4 and 3 become GONE.
                            val lastIndex = viewList.size - 1 - i
                            if (lastIndex >= 0) {
                                viewList[lastIndex].visibility = View.GONE
                            }
                        }
                    }
                    // The pool was grown above to at least attributeValues.size, so the index
                    // lookup stays in range.
                    attributeValues.forEachIndexed { index, entity ->
                        val viewItem = viewList[index]
                        viewItem.bind(entity, selectListener)
                        viewItem.visibility = View.VISIBLE
                        visibleViewList.add(viewItem)
                    }
                }
                visibleViewList
            }
        }

        // reverse 为 true 时再次点击已选中的项会取消选中
        private val selectListener: (SpecificationsItemView, AttributeValueEntity, Boolean) -> Unit = { selectView, entity, reverse ->
            lastSelectItemView?.setSelected(false)
            lastSelectItemView = if (reverse && selectView == lastSelectItemView) {
                // The listener still fires with this view even though the row is left with no
                // selection.
                null
            } else selectView
            lastSelectItemView?.setSelected(true)
            listener(selectView, entity, reverse)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val inflate = inflater.inflate(R.layout.ec_item_dialog_specifications_adapter, parent, false)
        return MyViewHolder(inflate, rvWidth, listener)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(dataList[position])
    }
}
