/*
 * Shows one row per attribute, each with a name and a wrapping set of value chips, and reports
 * which value of each row is chosen. The adapter holds the rows and reads selections back from
 * each value's isSelected flag. Each view holder keeps a pool of chip views that it reuses across
 * binds, growing it or hiding surplus chips to fit the row's value count. Clicks go through the
 * holder's selectListener, which keeps at most one highlighted chip per row before passing the
 * event on to the adapter's listener.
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

/**
 * rvWidth is the list's pixel width, which sets each chip's minimum width.
 */
class IntegralificationsAdapter(
    context: Context,
    private val rvWidth: Int,
    private val listener: ((view: IntegralItemView, value: AttributeValueEntity, select: Boolean) -> Unit)
) : RecyclerView.Adapter<IntegralificationsAdapter.MyViewHolder>() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)
    private val dataList = mutableListOf<AttributeDetailEntity>()

    /**
     * The new list may differ in size, so the whole list is reported changed.
     */
    fun refreshData(list: List<AttributeDetailEntity>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * True when every row has some selected value; an empty list also gives true, since all
     * matches vacuously.
     */
    fun allSelect() = dataList.all { it.attributeValues.firstOrNull { value -> value.isSelected } != null }

    /**
     * Builds new entities rather than returning the held ones; selectValue stays null for a row
     * with no choice.
     */
    fun currentSelect() = dataList.map {
        AttributeDetailEntity().apply {
            attributeId = it.attributeId
            attributeName = it.attributeName
            selectValue = it.attributeValues.firstOrNull { value -> value.isSelected }
        }
    }

    /**
     * Rows with no selection are skipped, so this list can be shorter than the row count.
     */
    val selectValues get() = dataList.mapNotNull {
        it.attributeValues.firstOrNull { value -> value.isSelected }?.valueId
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val root = inflater.inflate(R.layout.ec_item_dialog_specifications_adapter, parent, false)
        return MyViewHolder(root, rvWidth, listener)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(dataList[position])
    }

    class MyViewHolder(
        itemView: View,
        rvWidth: Int,
        listener: ((view: IntegralItemView, value: AttributeValueEntity, select: Boolean) -> Unit),
    ) : RecyclerView.ViewHolder(itemView) {
        private val tvName by lazy { itemView.findViewById<TextView>(R.id.tvName) }
        private val flContent by lazy { itemView.findViewById<FlexboxLayout>(R.id.flContent) }
        private var entity: AttributeDetailEntity? = null
        private var lastSelectItemView: IntegralItemView? = null
        /**
         * Fits three chips per line after two 8dp gaps: for a 1080px list and a dp2px(8) of 24,
         * (1080 - 48) / 3 = 344px.
         */
        private val itemMinWidth = (rvWidth - itemView.context.dp2px(8) * 2) / 3
        /**
         * Pool of chips kept across binds, so a recycled holder reuses views rather than inflating
         * new ones.
         */
        val viewList = mutableListOf<IntegralItemView>()

        // Keeps a single selected item per row; selecting the current one again clears it
        val selectListener: ((view: IntegralItemView, value: AttributeValueEntity, select: Boolean) -> Unit) =
            { view, value, select ->
                lastSelectItemView?.isSelected = false
                lastSelectItemView = if (select && view == lastSelectItemView) null else view
                lastSelectItemView?.isSelected = true
                listener.invoke(view, value, select)
            }

        fun bind(entity: AttributeDetailEntity) {
            this.entity = entity
            // A selection made while bound to another row is no concern of this one.
            lastSelectItemView = null
            tvName.text = entity.attributeName
            // Main.immediate runs at once when already on the main thread, so the chips are
            // usually laid out before bind returns.
            GlobalScope.launch(Dispatchers.Main.immediate) {
                val views = getShowViewList(entity)
                flContent.removeAllViews()
                views.forEach {
                    if (it.visibility != View.VISIBLE) return@forEach
                    it.layoutParams = FlexboxLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { minWidth = itemMinWidth }
                    (it.parent as? ViewGroup)?.removeView(it)
                    flContent.addView(it)
                }
            }

        }

        /**
         * withContext returns only after its child launch finishes, so the returned list is filled
         * by then.
         */
        private suspend fun getShowViewList(entity: AttributeDetailEntity): List<View> {
            return withContext(Dispatchers.Main.immediate) {
                val list = mutableListOf<View>()
                val attributeValues = entity.attributeValues
                // No values gives an empty list, which leaves the row's container cleared while
                // the pool is kept.
                if (attributeValues.isEmpty()) return@withContext list
                // With 5 values and 3 pooled views, diff is 2 and two chips are added; with 2
                // values and 5 views, diff is -3.
                val diff = attributeValues.size - viewList.size
                if (diff > 0) for (index in 0 until diff) {
                    viewList.add(IntegralItemView(itemView.context).apply {
                        setOnClickListener {
                            // A chip reports clicks only once it holds a value, and it always
                            // passes true.
                            value?.let { value -> selectListener(this, value, true) }
                        }
                    })
                }
                launch(Dispatchers.Main.immediate) {
                    // Hide the surplus views left over from a previous, longer row
                    if (diff < 0) for (index in 0 until abs(diff)) {
                        // For diff -3 with 5 views, this hides indices 4, 3 and 2.
                        viewList.getOrNull(viewList.size - 1 - index)?.visibility = View.GONE
                    }
                    attributeValues.forEachIndexed { index, attributeValueEntity ->
                        val view = viewList[index]
                        view.bind(attributeValueEntity, selectListener)
                        view.visibility = View.VISIBLE
                        list.add(view)
                    }
                }
                return@withContext list
            }
        }
    }
}
