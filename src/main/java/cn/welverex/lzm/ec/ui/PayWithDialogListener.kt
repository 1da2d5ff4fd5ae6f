/*
 * Pays detailActivity's order with the channel chosen in PayDialog. A cancel reports failure with
 * code -1; an unmatched pay code shows an error dialog only. The payOrder result, observed on
 * detailActivity's lifecycle, becomes PayParameters that payOnline hands to the channel, and every
 * later failure goes to payResult.
 */
package cn.welverex.lzm.ec.ui

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.pay.PayDialog
import cn.welverex.lzm.common.pay.PayResult
import cn.welverex.lzm.common.pay.PayType
import cn.welverex.lzm.common.pay.payOnline
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import java.lang.ref.WeakReference

/**
 * listener: user choice payment
 */
class PayWithDialogListener(val payResult: PayResult, val activity: FragmentActivity, val reference: WeakReference<FragmentActivity>, val detailActivity: BaseOrderDetailActivity) : PayDialog.OnItemSelectedListener {
	
	/**
	 * Same flow as PayWithDialogIntegralListener, but the request goes through payOrder rather than
	 * payOrderBus.
	 */
	override fun onItemSelected(payCode: Int) {
		// Int.MIN_VALUE means the dialog was cancelled
		if (payCode == Int.MIN_VALUE) {
			payResult.invoke(false, null, "", -1)
			return
		}
		val paymentType = PayType.values().find {
			it.payCode == payCode
		}
		Logger.e("payWithDialog payType=$paymentType")
		// No PayType has this code, so only the dialog shows; payResult is not invoked.
		if (paymentType == null) {
			TipManager.showDialog(activity, ResUtil.str(R.string.dialog_tip_title),
					"获取支付信息出错")
			return
		}
		//payment channel
		detailActivity.ecIndexVm.payOrder(detailActivity.orderId, payCode)
				.observe(detailActivity, Observer {
					// Shadows the constructor's activity; if the weak reference is cleared, the
					// emission is skipped without calling payResult.
					val activity = reference.get() ?: return@Observer
					when (it.state) {
						ResourceState.Success -> {
							val payPar = it.data
							if (payPar != null) {
								// A Map result is converted by serialising its "payParameters"
								// entry and parsing it as PayParameters; a PayParameters result is
								// used as is; other types give null.
								val payParameters: PayParameters? = when (payPar) {
									is Map<*, *> -> {
										val gson = Gson()
										payPar["payParameters"]?.let { gson.fromJson(gson.toJson(it), PayParameters::class.java) }
                                    }
                                    is PayParameters -> payPar
                                    else -> null
								}
								if (payParameters != null) {
									//call Thirdpartner pay logi
									payOnline(activity, paymentType, payParameters, payResult)
								} else {
									TipManager.showDialog(activity, ResUtil.str(R.string.dialog_tip_title),
											"获取支付信息出错")
									payResult.invoke(false, null, "获取支付信息出错")
								}
							} else {
								// Success with null data is treated like missing parameters: error
								// dialog and a failed payResult.
								TipManager.showDialog(activity, ResUtil.str(R.string.dialog_tip_title),
										"获取支付信息出错")
								payResult.invoke(false, null, "获取支付信息出错")
							}
						}
						// Server failures forward message and code; loading and other states do
						// nothing.
						ResourceState.Failure -> {
							payResult.invoke(false, null, it.message, it.code)
						}
						else -> {
						}
					}
				})
	}
	
}
