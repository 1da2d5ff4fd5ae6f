/*
 * Shows food categories in a RecyclerView, with one highlighted row and a cart-count badge on each
 * row. refreshData replaces the rows and re-marks the remembered selection. refreshGoodsNum
 * recounts cart items and sends partial rebinds tagged with a payload string. A tap goes from the
 * view holder through typeClickListener, which moves the highlight with resetSelectIndex before
 * calling the caller's callback.
 */
package cn.welverex.lzm.ec.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.data.dao.ShopCartItemDb

class FoodsShopTypeAdapter(private val context: Context, private val foodsTypeClickListener: (position: Int, typeName: String) -> Unit) : RecyclerView.Adapter<FoodsShopTypeAdapter.FoodsShopTypeViewHolder>() {
    companion object {
        /**
         * Payload tags sent with notifyItemChanged so the holder redraws only the highlight or
         * only the badge, not the whole row.
         */
        private const val REFRESH_BG_COLOR = "refresh_bg_color"
        private const val REFRESH_GOODS_NUM = "refresh_goods_num"
    }

    /**
     * Index of the highlighted row; it is kept across refreshData calls, so the same slot stays
     * selected after the list is replaced.
     */
    private var lastSelectPosition = 0

    /**
     * Every cart recount checks this flag; while it is false, the entries keep whatever num they
     * already carry.
     */
    var shopOpening = false

    private val inflater = LayoutInflater.from(context)

    private val nameList = arrayListOf<FoodTypeName>()

    private val typeClickListener = { pos: Int, typeName: String ->
        resetSelectIndex(pos) //设置选中状态
        // 点击listener
        foodsTypeClickListener(pos, typeName)
    }

    fun refreshData(list: List<FoodTypeName>) {
        nameList.clear()
        nameList.addAll(list)
        // Skipped when the new list is shorter than the remembered index, which leaves no row
        // selected.
        if (lastSelectPosition < nameList.size)
            nameList[lastSelectPosition].select = true
        if (shopOpening) {
            // A category's count is the sum of goodsNum over the cart items of all its pairs, and
            // a null lookup adds nothing; for example, pairs returning items of 2 and 3 give 5.
            nameList.forEach { foodTypeName ->
                val totalNum = foodTypeName.goodsValueList.flatMap { pair ->
                    ShopCartItemDb.getFoodShopCartItemList(pair.first, pair.second)
                            ?: listOf()
                }.map { it.goodsNum }.sum()

                if (totalNum != foodTypeName.num) {
                    foodTypeName.num = totalNum
                }
            }
        }
        notifyDataSetChanged()
    }

    fun refreshGoodsNum() {
        if (shopOpening) {
            nameList.forEach { foodTypeName ->
                val totalNum = foodTypeName.goodsValueList.flatMap { pair ->
                    ShopCartItemDb.getFoodShopCartItemList(pair.first, pair.second)
                            ?: listOf()
                }.map { it.goodsNum }.sum()

                if (totalNum != foodTypeName.num) {
                    foodTypeName.num = totalNum
                    // Notifies by the entry's position field, not its list index, so that field
                    // must match the row for the badge to update.
                    notifyItemChanged(foodTypeName.position, REFRESH_GOODS_NUM)
                }
            }
        }
    }

    /**
     * Same recount as refreshGoodsNum, but it leaves the redraw of each changed entry to the
     * caller's refreshItem.
     */
    private fun resetGoodsNum(refreshItem: (typeName: FoodTypeName) -> Unit = {}) {
        if (!shopOpening) return
        nameList.forEach { foodTypeName ->
            val totalNum = foodTypeName.goodsValueList.flatMap { pair ->
                ShopCartItemDb.getFoodShopCartItemList(pair.first, pair.second)
                        ?: listOf()
            }.map { it.goodsNum }.sum()

            if (totalNum != foodTypeName.num) {
                foodTypeName.num = totalNum
                refreshItem.invoke(foodTypeName)
            }
        }
    }

    fun resetSelectIndex(index: Int) {
        // The old index is cleared only if it still exists; index itself must be within nameList,
        // or the lookup below throws.
        if (lastSelectPosition < nameList.size) {
            nameList[lastSelectPosition].select = false
            notifyItemChanged(lastSelectPosition, REFRESH_BG_COLOR)
        }
        nameList[index].select = true
        notifyItemChanged(index, REFRESH_BG_COLOR)

        lastSelectPosition = index
    }

    /**
     * Returns the first row whose name matches exactly, or -1 when none does.
     */
    fun findTypePosition(name: String): Int {
        (0 until nameList.size).forEach { index ->
            if (name == nameList[index].name) {
                return index
            }
        }
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FoodsShopTypeViewHolder {
        return FoodsShopTypeViewHolder(inflater.inflate(R.layout.ec_layout_food_shop_item_type, parent, false), typeClickListener)
    }

    override fun getItemCount() = nameList.size
    override fun onBindViewHolder(holder: FoodsShopTypeViewHolder, position: Int) {
        holder.bind(nameList[position], position)
    }

    override fun onBindViewHolder(holder: FoodsShopTypeViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payload, the base call falls through to the full bind; otherwise only the first
        // payload is read, and it must be a String.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            val name = nameList[position]
            holder.refresh(name, position, payloads[0] as String)
        }
    }

    class FoodsShopTypeViewHolder(itemView: View, typeClickListener: (Int, String) -> Unit) : RecyclerView.ViewHolder(itemView) {

        private val clContent by lazy {
            itemView.findViewById<ConstraintLayout>(R.id.clContent)
        }
        private val tvName by lazy {
            itemView.findViewById<TextView>(R.id.tvName)
        }
        private val tvNum by lazy {
            itemView.findViewById<TextView>(R.id.tvNum)
        }

        private var name: FoodTypeName? = null

        private var pos = -1
        init {
            itemView.setOnClickListener {
                // Ignores taps until the holder has been bound at least once.
                if (pos < 0) return@setOnClickListener
                name?.run { typeClickListener(pos, this.name) }
            }
        }

        internal fun bind(name: FoodTypeName, pos: Int) {
            this.pos = pos
            this.name = name
            tvName.text = name.name
            setSelectStatus()
            setNum()
        }

        /**
         * Stores the fresh entry first so setSelectStatus and setNum read current values; any
         * other payload redraws nothing.
         */
        internal fun refresh(name: FoodTypeName, pos: Int, payload: String) {
            this.pos = pos
            this.name = name
            when (payload) {
                REFRESH_BG_COLOR -> {
                    setSelectStatus()
                }
                REFRESH_GOODS_NUM -> {
                    setNum()
                }
            }
        }

        private fun setSelectStatus() = name?.apply {
            tvName.isSelected = select
            clContent.isSelected = select
        }

        private fun setNum() = name?.apply {
            // The badge is hidden when the count is zero or negative.
            if (num > 0) {
                tvNum.text = num.toString()
                tvNum.visibility = View.VISIBLE
            } else {
                tvNum.visibility = View.GONE
            }
        }
    }
}
