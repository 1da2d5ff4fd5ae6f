/*
 * Backs a RecyclerView of parking card entries using the same item layout as the rule list, and
 * supplies an ItemDecoration that spaces those rows. onCreateViewHolder inflates against the
 * parent without attaching, and CardHolder looks up its four views once, when it is built.
 */
package cn.welverex.lzm.parking.adapter

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.welverex.lzm.common.util.dp2px
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.ParkingCardListInfo

class PaySelectTimeAdapter(
        private val data: MutableList<ParkingCardListInfo>,
        private val callback: ((Int) -> Unit)
) : RecyclerView.Adapter<PaySelectTimeAdapter.CardHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_park_pay_select_time, parent, false)
        return CardHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CardHolder, position: Int) {
        // Returns early for a position past the end, e.g. position 3 when data holds 3 entries.
        if (position > data.size - 1) return
        val info = data[position]
    }

    class CardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val mRootItemView: RelativeLayout = itemView.findViewById(R.id.clCardItem)
        val btnRenew: TextView = itemView.findViewById(R.id.tv_month)
        val btnExpired: TextView = itemView.findViewById(R.id.tv_price)
        val tvEndTime: TextView = itemView.findViewById(R.id.tv_end_date)
    }

    class ItemDecoration : RecyclerView.ItemDecoration() {

        /**
         * Outer rows get 15dp against the list edge and neighbours 6dp each, so adjacent rows sit
         * 12dp apart. With 3 items: pos 0 gets top 15/bottom 6, pos 1 gets 6/6, pos 2 gets 6/15.
         * Offsets drop to 0 without a context, and a view no longer in the adapter (pos -1) takes
         * the middle 6/6 case.
         */
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val pos = parent.getChildAdapterPosition(view)
            val count = parent.adapter?.itemCount ?: 0
            // Checked first because a lone item is both first and last and needs 15dp on both
            // sides.
            if (1 == count) {
                outRect.top = view.context?.dp2px(15) ?: 0
                outRect.bottom = view.context?.dp2px(15) ?: 0
            } else {
                if (pos == 0) {
                    outRect.top = view.context?.dp2px(15) ?: 0
                    outRect.bottom = view.context?.dp2px(6) ?: 0
                } else if (pos == count - 1) {
                    outRect.bottom = view.context?.dp2px(15) ?: 0
                    outRect.top = view.context?.dp2px(6) ?: 0
                } else {
                    outRect.top = view.context?.dp2px(6) ?: 0
                    outRect.bottom = view.context?.dp2px(6) ?: 0
                }
            }
        }
    }

}
