/*
 * Handles a payment outcome on an order detail screen: the loading dialog shows, success calls
 * loadIntegralAdd(3049), and after 2000 ms the order refreshes.
 */
package cn.welverex.lzm.ec.ui

import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.pay.PayResult
import cn.welverex.lzm.common.widget.QMUIAlphaRoundButton
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.ec.R

/**
 * Pay result dealWith
 */
class PayOrderResult(val activity: BaseOrderDetailActivity) : PayResult {
    override fun invoke(isOK: Boolean, pay: PayParameters?, msg: String?, code: Int) {
        activity.loadingDialog.show()
        if (isOK) {
            EventPointModelUtil.loadIntegralAdd(3049)
        }
        // Runs on btnPay's handler, so the layout needs that view; whatever the outcome, the order
        // is reloaded before the dialog closes.
        activity.findViewById<QMUIAlphaRoundButton>(R.id.btnPay).postDelayed(Runnable {
            activity.refreshOrder()
            activity.loadingDialog.close()
        }, 2000)
    }
}
