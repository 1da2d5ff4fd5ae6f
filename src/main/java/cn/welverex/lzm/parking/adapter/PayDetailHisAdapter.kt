/*
 * Lists parking payment records, reusing one row layout for two kinds: type 1 temporary parking
 * payments and type 2 monthly card top-ups. setData swaps in a whole new list and redraws every
 * row. Each view holder is given the click listener once, at creation. It keeps the record and
 * position from its latest bind, so a row tap reports whatever that holder currently shows. bind
 * relabels the shared views for each type and moves the amount and dates into different slots for
 * monthly cards.
 */
package cn.welverex.lzm.parking.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import cn.welverex.lzm.common.util.StringUtil
import cn.welverex.lzm.common.util.ViewUtil
import cn.welverex.lzm.common.util.toYuan
import cn.welverex.lzm.parking.R
import cn.welverex.lzm.parking.bean.ParkingPayHistory

/**
 * data is a var so that setData can replace it. itemClickListener is handed on to every view
 * holder created.
 */
class PayDetailHisAdapter(private var data: List<ParkingPayHistory>,
                          private val itemClickListener: OnItemClickListener
) : RecyclerView.Adapter<PayDetailHisAdapter.HisAdapterViewHolder>() {
    interface OnItemClickListener {
        fun onClick(position: Int, history: ParkingPayHistory)
    }

    /**
     * Uses notifyDataSetChanged, so every visible row rebinds rather than only the rows that
     * changed.
     */
    fun setData(data: List<ParkingPayHistory>) {
        this.data = data
        this.notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HisAdapterViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_detail_his, parent, false)
        return HisAdapterViewHolder(view, itemClickListener)
    }

    override fun onBindViewHolder(holder: HisAdapterViewHolder, position: Int) {
        holder.bind(data[position], position)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    class HisAdapterViewHolder(itemView: View, private val itemClickListener: OnItemClickListener) : RecyclerView.ViewHolder(itemView) {

        /* 支付类型 */
        var tvPayType: TextView = itemView.findViewById(R.id.tvPayType)

        /* 车牌号title */
        var tvPlateLabel: TextView = itemView.findViewById(R.id.tv_plate_label)

        /* 停车开始时间title */
        var tvParkingStartLabel: TextView = itemView.findViewById(R.id.tv_parking_start_time_label)

        /* 停车时长title */
        var tvParkingTimeLabel: TextView = itemView.findViewById(R.id.tv_parking_time_label)

        /* 停车费用 */
        var tvPayLabel: TextView = itemView.findViewById(R.id.tvPayAmountLabel)

        /* 车牌号 */
        var tvPlate: TextView = itemView.findViewById(R.id.tv_plate)

        /* 停车开始时间 */
        var tvParkingStart: TextView = itemView.findViewById(R.id.tvParkingStartTime)

        /* 停车时长/月卡有效时间 */
        var tvParkingTime: TextView = itemView.findViewById(R.id.tv_parking_time)

        /* 停车费用/月卡充值月份 */
        var tvPay: TextView = itemView.findViewById(R.id.tvPayAmount)

        /* 月卡生成时间 */
        var tvProduceTime: TextView = itemView.findViewById(R.id.tv_produce_time)

        var ivCar: ImageView = itemView.findViewById(R.id.iv_car)

        /**
         * history stays null until the first bind, so a tap before that fires no callback.
         */
        private var history: ParkingPayHistory? = null

        private var index: Int = 0

        /**
         * The listener is set only once and reads history and index at tap time, so rebinding the
         * holder to another record needs no new listener.
         */
        init {
            itemView.setOnClickListener {
                history?.let {
                    itemClickListener.onClick(index, it)
                }
            }
        }

        fun bind(history: ParkingPayHistory, index: Int) {
            this.index = index
            this.history = history
            tvPlate.text = history.carPlate
            tvPlateLabel.text = "车牌号"
            // Type 1 makes the start-time views visible again and clears tvProduceTime. This is
            // needed because a recycled holder may last have shown a type 2 record, which hides
            // those views and fills the produce time. Only types 1 and 2 update the type-specific
            // views.
            if (history.type == 1) {
                tvParkingStartLabel.visibility = View.VISIBLE
                tvParkingStart.visibility = View.VISIBLE
                tvPayType.text = "临时车缴费"
                tvParkingStartLabel.text = "停车时间"
                tvParkingTimeLabel.text = "停车时长"
                tvPayLabel.text = "停车费用"
                tvPay.text = "￥" + history.payAmount.toYuan()
                ViewUtil.setTextDate(tvParkingStart, history.startTime)
                ViewUtil.setTextView(tvParkingTime, StringUtil.formatDate(history.parkingTime))
                ivCar.setImageResource(R.mipmap.parking_temp_pay_history)
                tvProduceTime.text = ""
            } else if (history.type == 2) {
                tvParkingStartLabel.visibility = View.GONE
                tvParkingStart.visibility = View.GONE
                tvPayType.text = "月卡充值"
                // For monthly cards the start-time pair is hidden but still receives the amount
                // text. The visible slots show the validity range from startTime to endTime under
                // 有效时间, and the month count in tvPay under 充值月数.
                tvParkingStartLabel.text = "充值金额"
                tvParkingTimeLabel.text = "有效时间"
                tvPayLabel.text = "充值月数"
                tvPay.text = history.monthNum.toString()
                tvParkingStart.text = "￥" + history.payAmount.toYuan()
                ViewUtil.setTextDate(tvParkingTime, history.startTime, history.endTime)
                ViewUtil.setTextDate(tvProduceTime, history.produceTime)
                ivCar.setImageResource(R.mipmap.parking_vip_pay_history)
            }
        }
    }
}
