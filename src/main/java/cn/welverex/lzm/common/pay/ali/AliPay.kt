/*
 * Runs an Alipay payment through the Alipay SDK and reports the outcome to a callback. payOrder
 * starts a main-thread coroutine, payResult runs the blocking SDK call on a background dispatcher,
 * and the returned status code is mapped to a message. The activity is held weakly and checked
 * both before and after the payment, and if it is gone the callback is never invoked. One shared
 * instance is created lazily.
 */
package cn.welverex.lzm.common.pay.ali

import androidx.fragment.app.FragmentActivity
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.pay.PayResult
import cn.welverex.lzm.common.pay.PayStrategy
import cn.welverex.lzm.common.pay.PayType
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

class AliPay private constructor() : PayStrategy {

    companion object {
        /**
         * The constructor is private, so this lazily built object is the only instance.
         */
        val instance: AliPay by lazy { AliPay() }
    }

    override fun payOrder(reference: WeakReference<FragmentActivity>, parameters: PayParameters, result: PayResult) {
        val activity = reference.get()

        // If the activity is already collected, nothing is launched and the callback never fires.
        if (activity != null) {

            GlobalScope.launch(Dispatchers.Main) {
                // Suspends while the SDK call runs off the main thread, then resumes on Main to
                // read the map.
                val resultMap = payResult(activity, parameters.sign)

                // Written into the caller's parameters before either callback, so success and
                // failure both carry the pay type.
                parameters.paytype = PayType.A_LI.payCode.toString()

                // Read again because the user may leave during payment, in which case no toast or
                // callback happens.
                val activity = reference.get()
                if (activity != null) {
                    val resultStatus = resultMap["resultStatus"]
                    // For example, "6001" maps to the cancel string, then a toast and a false
                    // callback follow. A missing resultStatus is null and falls to the unknown
                    // branch.
                    val status = when (resultStatus) {
                        "9000" -> { // 支付成功
                            result.invoke(true, parameters, ResUtil.str(R.string.pay_success))
                            // Success returns early, so it gets no toast here, unlike the other
                            // codes.
                            return@launch
                        }
                        "8000" -> ResUtil.str(R.string.pay_handling)
                        "4000" -> ResUtil.str(R.string.pay_failed)
                        "5000" -> ResUtil.str(R.string.pay_cancel)
                        "6001" -> ResUtil.str(R.string.pay_cancel)
                        "6002" -> ResUtil.str(R.string.pay_cancel)
                        else -> ResUtil.str(R.string.pay_unknown)
                    }
                    TipManager.payResultToast(activity, false, status)
                    result.invoke(false, parameters, status)
                }
            }
        }
    }

    private suspend fun payResult(activity: FragmentActivity, sign: String): MutableMap<String, String> {
        // payV2 blocks until the payment finishes, so it runs on Default rather than Main.
        return withContext(Dispatchers.Default) {
            val aliPay = PayTask(activity)
            aliPay.payV2(sign, true) // 调用支付接口，获取支付结果
        }
    }
}
