/*
 * Reacts to a payment outcome on an order detail screen: the loading dialog shows at once, success
 * also calls EventPointModelUtil.loadIntegralAdd(3049), and the order refreshes 2000 ms later
 * either way.
 */
package cn.welverex.lzm.ec.ui

import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.pay.PayResult
import cn.welverex.lzm.common.widget.QMUIAlphaRoundButton
import cn.welverex.lzm.connector.util.EventPointModelUtil
import cn.welverex.lzm.ec.R

/**
 * Pay result handling: refreshes the order after a short delay
 */
class PayOrderIntegralResult(val activity: BaseOrderDetailActivity) : PayResult {
    override fun invoke(isOK: Boolean, pay: PayParameters?, msg: String?, code: Int) {
        activity.loadingDialog.show()
        if (isOK) {
            EventPointModelUtil.loadIntegralAdd(3049)
        }
        // Posted on btnPay, so the activity's layout must contain that view; the dialog closes
        // only after refreshOrder has been called.
        activity.findViewById<QMUIAlphaRoundButton>(R.id.btnPay).postDelayed(Runnable {
            activity.refreshOrder()
            activity.loadingDialog.close()
        }, 2000)
    }
}
