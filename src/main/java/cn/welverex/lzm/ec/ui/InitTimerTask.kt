/*
 * Counts down an order's payment window on the order detail screen, once per timer tick. Each tick
 * moves to the UI thread and estimates the current server time as the order's serverTime plus
 * counter seconds. It then shows the time left until payTimeOut. Once time runs out, it cancels
 * the timer and reloads the order, first sending a cancel update for integral orders.
 */
package cn.welverex.lzm.ec.ui

import android.widget.TextView
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.ec.R
import cn.welverex.lzm.ec.ui.vm.EcIndexVm
import java.util.Date
import java.util.TimerTask

/**
 * timer events
 */
class InitTimerTask(val activity: BaseOrderDetailActivity, val payTimeOut: Long) : TimerTask() {
	override fun run() {
		activity.runOnUiThread(object : Runnable {
			override fun run() {
				if (activity.fullOrderDetail == null) return
				if (activity.isFinishing) return
				// Example: serverTime 1000000 ms and counter 5 give 1005000 ms.
				val curTime = activity.fullOrderDetail!!.serverTime + activity.counter * 1000
				val betweenTime = curTime - activity.fullOrderDetail!!.orderTime
				val timeLeft = payTimeOut - betweenTime
				if (timeLeft > 0) {
					val tvTimeLeft = activity.findViewById<TextView>(R.id.tvTimeLeft)
					tvTimeLeft.setText(activity.format.format(Date(timeLeft)))
					//timer add 1 sec
					activity.counter = activity.counter.inc()
				} else {
					activity.cancelTimer()
					if ("integral" == activity.startType) {
						activity.ecIndexVm.updateOrderBus(activity.orderId, EcIndexVm.TYPE_CANCEL)
								.observe(activity, object : Observer<Resource<Map<String, Any>>> {
									override fun onChanged(it: Resource<Map<String, Any>>) {
										activity.getOrder(activity.orderId)
									}
								})
					} else
						activity.getOrder(activity.orderId)
				}

			}
		})
	}

}
