/*
 * Shows points-mall goods in a RecyclerView and refreshes each not-yet-on-sale item once its
 * exchange start time passes. addData and refreshData fill dataList and also record which items
 * have not started yet, keyed by adapter position, in timeUpList. timeUp runs one coroutine that
 * waits for the earliest of those items, rebinds it on the main thread, drops it from the list and
 * schedules the next one. The view holder compares server time with the start time at bind, so a
 * rebind is enough to switch an item's state. A click on an item logs events and opens its detail
 * page.
 */
package cn.welverex.lzm.member.adapter

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.connector.util.EventCollectUtil
import cn.welverex.lzm.member.R
import cn.welverex.lzm.member.data.bean.IntegralGoodsEntity
import cn.welverex.lzm.member.data.bean.getCurrentServiceTime
import cn.welverex.lzm.member.data.bean.IntegralGoodsFromEnum

import coil.Coil
import coil.request.ImageRequest

import com.blankj.utilcode.util.SpanUtils
import com.qmuiteam.qmui.util.QMUIDisplayHelper

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class IntegralGoodsAdapter(private val context: Context,
                           private val from: IntegralGoodsFromEnum = IntegralGoodsFromEnum.other) :
        RecyclerView.Adapter<IntegralGoodsAdapter.IntegralGoodsViewHolder>() {

    /**
     * The single running countdown coroutine; timeUp cancels it before starting a new one.
     */
    private var job: Job? = null
    val dataList = mutableListOf<IntegralGoodsEntity>()
    /**
     * Pairs of adapter position and entity for items whose exchange start time is still in the
     * future; the position is the index in dataList when the item was added.
     */
    private val timeUpList = mutableListOf<Pair<Int, IntegralGoodsEntity>>()

    /**
     * startPosition is read before addAll, so appended items get their real indices: with 20 items
     * already shown, the third new item is stored as position 22.
     */
    fun addData(list: List<IntegralGoodsEntity>) {
        val startPosition = dataList.size
        // Stops the current countdown before timeUpList changes; timeUp at the end starts it again
        // over old and new entries.
        destroy()
        addTimeUpList(list, startPosition)
        dataList.addAll(list)
        notifyItemRangeInserted(startPosition, list.size)
        timeUp()
    }

    /**
     * Replaces everything, so old pending entries are cleared and positions count from 0 again.
     */
    fun refreshData(list: List<IntegralGoodsEntity>) {
        destroy()
        timeUpList.clear()
        addTimeUpList(list)
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
        timeUp()
    }

    /**
     * Keeps only items whose start time is still ahead by server time; items already on sale need
     * no later refresh.
     */
    private fun addTimeUpList(list: List<IntegralGoodsEntity>, startPosition: Int = 0) {
        list.forEachIndexed { index, goodsItem ->
            if (goodsItem.exchangeStartTime - getCurrentServiceTime(goodsItem) > 0) {
                timeUpList.add(index + startPosition to goodsItem)
            }
        }
    }

    /**
     * Cancels the countdown but keeps timeUpList, so a later timeUp call resumes from the same
     * pending items.
     */
    fun destroy() {
        try {
            job?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Waits until the goods closest to its exchange start time begins selling, then refreshes its item
    fun timeUp() {
        try {
            job?.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Nothing is pending, so no coroutine is started.
        if (timeUpList.isEmpty()) {
            return
        }
        // GlobalScope with no dispatcher runs this off the main thread.
        job = GlobalScope.launch {
            val upItem = try {
                // Picks the entry with the least time left. If the search throws or gives no item,
                // the block calls timeUp again and ends this coroutine.
                timeUpList.minBy { it.second.exchangeStartTime - getCurrentServiceTime(it.second) }
            } catch (e: Exception) {
                null
            } ?: let {
                timeUp()
                return@launch
            }

            // The gap is passed to delay as milliseconds; start 10000 and server time 7000 waits
            // 3000.
            val delayTime = upItem.second.exchangeStartTime - getCurrentServiceTime(upItem.second)
            if (delayTime > 0) {
                delay(delayTime)
            }
            // Time is checked again after the delay. Only an item that has started is handled, and
            // that work moves to the main thread.
            if (upItem.second.exchangeStartTime - getCurrentServiceTime(upItem.second) <= 0){
                launch(context = Dispatchers.Main.immediate) {
                    // The list is changed and the adapter notified on the main thread.
                    // notifyItemChanged rebinds the row so bind shows its started state, and
                    // timeUp then waits for the next item.
                    timeUpList.remove(upItem)
                    notifyItemChanged(upItem.first)
                    timeUp()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntegralGoodsViewHolder {
        return IntegralGoodsViewHolder(context,
                LayoutInflater.from(context).inflate(R.layout.item_integral_goods_layout, parent, false),
                from)
    }

    override fun getItemCount(): Int = dataList.size

    override fun onBindViewHolder(holder: IntegralGoodsViewHolder, position: Int) =
            holder.bind(dataList[position], position)

    class IntegralGoodsViewHolder(context: Context,
                                  itemView: View,
                                  from: IntegralGoodsFromEnum) : RecyclerView.ViewHolder(itemView) {
        private var entity: IntegralGoodsEntity? = null
        private val ivGoods: ImageView by lazy { itemView.findViewById<ImageView>(R.id.ivGoods) }
        private val tvGoodsName: TextView by lazy { itemView.findViewById<TextView>(R.id.tvGoodsName) }
        private val tvIntegral: TextView by lazy { itemView.findViewById<TextView>(R.id.tvIntegral) }
        private val groupBegin: Group by lazy { itemView.findViewById<Group>(R.id.groupBegin) }
        private val tvNotStock: TextView by lazy { itemView.findViewById<TextView>(R.id.tvNotStock) }
        // Stays -1 until the first bind; clicks are ignored until then.
        private var pos = -1

        init {
            itemView.setOnClickListener {
                if (pos < 0) return@setOnClickListener

                entity?.let {
                    // For the recommend source, the first four positions also log a position
                    // event, using the holder's position property as the value.
                    if (from == IntegralGoodsFromEnum.recommend && pos in 0..3) {
                        EventCollectUtil.onEventValue(context, "points_store_recommend_position", position)
                    }
                    EventCollectUtil.onEventValueFrom(context, "points_goods_detail", it.goodsId, from.name)
                    context?.let { ctx ->
                        ARouterUtil.getARouter().build("/member/IntegralGoodsDetailActivity")
                                .withInt("goods_Id", it.goodsId)
                                .withString("goods_from", from.name)
                                .navigation(ctx)
                    }
                }
            }
        }

        fun bind(t: IntegralGoodsEntity, position: Int) {
            entity = t
            pos = position
            val imageLoader = Coil.imageLoader(ivGoods.context)
            val request = ImageRequest.Builder(ivGoods.context).data(t.coverImg).target(ivGoods)
            request.placeholder(R.mipmap.placeholder_empty_product)
            imageLoader.enqueue(request.build())
            tvGoodsName.text = t.goodsName
            // With a cash price the text becomes small currency sign, large amount, small plus
            // sign, large points and small unit suffix; without one it shows points and the unit
            // only.
            if (t.salePrice > 0) {
                tvIntegral.text = SpanUtils()
                        .append("￥").setFontSize(QMUIDisplayHelper.dpToPx(9), false)
                        .append(t.salePrice.toYuan()).setFontSize(QMUIDisplayHelper.dpToPx(16), false)
                        .append("+").setFontSize(QMUIDisplayHelper.dpToPx(9), false)
                        .append(t.pointsPrice.toString()).setFontSize(QMUIDisplayHelper.dpToPx(16), false)
                        .append("积分").setFontSize(QMUIDisplayHelper.dpToPx(9), false)
                        .create()
            } else {
                val desc = t.pointsPrice.toString() + "积分"
                val tvSpan = SpannableString(desc)
                // Only the last two characters, the unit suffix, get the 10dp size: pointsPrice
                // 500 gives "500积分", length 5, span 3 to 5.
                tvSpan.setSpan(AbsoluteSizeSpan(QMUIDisplayHelper.dpToPx(10)), tvSpan.length - 2, tvSpan.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                tvIntegral.text = tvSpan
            }

            // Before the start time only groupBegin is shown. After it, tvNotStock is shown only
            // when stock is zero or less.
            if (getCurrentServiceTime(t) < t.exchangeStartTime) {
                groupBegin.visibility = View.VISIBLE
                tvNotStock.visibility = View.GONE
            } else {
                groupBegin.visibility = View.GONE
                if (t.stock > 0) {
                    tvNotStock.visibility = View.GONE
                } else {
                    tvNotStock.visibility = View.VISIBLE
                }
            }
        }

    }
}
