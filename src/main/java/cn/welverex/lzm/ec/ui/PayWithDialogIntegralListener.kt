/*
 * Turns the pay channel picked in PayDialog into a payment for detailActivity's order. A cancel or
 * an unknown code ends at once; otherwise payOrderBus is observed on detailActivity, its result is
 * converted into PayParameters, and payOnline starts the chosen channel with payResult. Every
 * failure after the request reaches payResult.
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
class PayWithDialogIntegralListener(val payResult: PayResult, val activity: FragmentActivity, val reference: WeakReference<FragmentActivity>, val detailActivity: BaseOrderDetailActivity) : PayDialog.OnItemSelectedListener {
    override fun onItemSelected(payCode: Int) {
        // Int.MIN_VALUE means the dialog was cancelled
        if (payCode == Int.MIN_VALUE) {
            // Cancel reports failure with code -1 and an empty message, so no request is made.
            payResult.invoke(false, null, "", -1)
            return
        }
        val paymentType = PayType.values().find {
            it.payCode == payCode
        }
        Logger.e("payWithDialog payType=$paymentType")
        // The code matched no PayType: only the error dialog shows and payResult is not invoked
        // here.
        if (paymentType == null) {
            TipManager.showDialog(activity, ResUtil.str(R.string.dialog_tip_title),
                    "获取支付信息出错")
            return
        }
        //payment channel
        detailActivity.ecIndexVm.payOrderBus(detailActivity.orderId, payCode)
            .observe(detailActivity, Observer {
                // This local activity, read from the weak reference, shadows the constructor's
                // activity; once it is cleared, the emission is dropped and payResult is not
                // called.
                val activity = reference.get() ?: return@Observer
                when (it.state) {
                    ResourceState.Success -> {
                        val payPar = it.data
                        if (payPar != null) {
                            // The data may arrive as a Map, whose "payParameters" entry is turned
                            // back to JSON and parsed, or already as PayParameters; any other type
                            // yields null.
                            val payParameters: PayParameters? = when (payPar) {
                                is Map<*, *> -> payPar["payParameters"]?.let { entry ->
                                    val gson = Gson()
                                    gson.fromJson(gson.toJson(entry), PayParameters::class.java)
                                }
                                is PayParameters -> payPar
                                else -> null
                            }
                            // For example, a Map without a "payParameters" key gives null here and
                            // ends in the error dialog plus a failed payResult.
                            if (payParameters != null) {
                                //call Thirdpartner pay logi
                                payOnline(activity, paymentType, payParameters, payResult)
                            } else {
                                TipManager.showDialog(activity, ResUtil.str(R.string.dialog_tip_title),
                                        "获取支付信息出错")
                                payResult.invoke(false, null, "获取支付信息出错")
                            }
                        } else {
                            TipManager.showDialog(activity, ResUtil.str(R.string.dialog_tip_title),
                                    "获取支付信息出错")
                            payResult.invoke(false, null, "获取支付信息出错")
                        }
                    }
                    // Failure passes the server message and code through; loading and other states
                    // are ignored, and each selection registers a new observer.
                    ResourceState.Failure -> {
                        payResult.invoke(false, null, it.message, it.code)
                    }
                    else -> {
                    }
                }
            })
    }

}
