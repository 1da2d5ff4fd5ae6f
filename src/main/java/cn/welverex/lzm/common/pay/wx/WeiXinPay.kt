/*
 * Starts a WeChat Pay order and later delivers its outcome to a callback. payOrder saves the
 * activity reference, parameters and callback on the shared instance, then sends a request through
 * the API object built by getWxPayAPI. payResult must be called afterwards with WeChat's error
 * code, and it reads those saved fields to choose onSuccess or onError. The state lives on the one
 * lazy instance, so a later payOrder replaces the fields of an earlier one that has not yet
 * reported. When WeChat is not installed, a dialog is shown instead and the callback is not
 * invoked.
 */
package cn.welverex.lzm.common.pay.wx

import android.content.Context
import androidx.fragment.app.FragmentActivity
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.pay.PayResult
import cn.welverex.lzm.common.pay.PayStrategy
import cn.welverex.lzm.common.pay.PayType
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager
import cn.welverex.lzm.common.util.WeChatPayUtil
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.essentials.io.IoUtils
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference

class WeiXinPay private constructor() : PayStrategy {

    /**
     * Weak, so the long-lived instance does not keep the activity alive; onSuccess and onError
     * read it.
     */
    private var reference: WeakReference<FragmentActivity>? = null

    private var parameters: PayParameters? = null

    private var payResult: PayResult? = null

    companion object {

        /**
         * Renames the property's JVM getter so it does not clash with the explicit getInstance()
         * of the same signature.
         */
        @get:JvmName("instanceValue")
        val instance: WeiXinPay by lazy { WeiXinPay() }

        fun getInstance(): WeiXinPay = instance

        @JvmStatic
        fun getWxPayAPI(activity: Context?): IWXAPI {
            var wxId = ""

            try {
                // activity!! throws NullPointerException for a null argument, and the catch blocks
                // below do not handle it.
                val json = InputStreamReader(activity!!.resources.assets.open("payment_method.json"))
                val content = IoUtils.readAllCharsAndClose(json)
                wxId = JSONObject(content).getString("wxId")
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val iwxapi = WXAPIFactory.createWXAPI(activity, wxId, false)
            // 将应用的appId注册到微信
            iwxapi.registerApp(wxId)
            return iwxapi
        }

    }

    override fun payOrder(reference: WeakReference<FragmentActivity>, parameters: PayParameters, payResult: PayResult) {
        val activity = reference.get()

        if (activity != null) {
            // Saved only when the activity is alive, so payResult reports against the most recent
            // order stored here.
            this.reference = reference
            this.parameters = parameters
            this.payResult = payResult

            // Checks for the WeChat package before sending the request built from the parameters.
            if (AppUtils.isPkgInstall(activity, "com.tencent.mm")) {
                val request = WeChatPayUtil.buildReq(parameters)

                getWxPayAPI(activity).sendReq(request)
            } else {

                GlobalScope.launch(Dispatchers.Main){

                    TipManager.showDialog(activity, ResUtil.str(R.string.dialog_tip_title), ResUtil.str(R.string.we_chat_not_install))
                }
            }
        }
    }

    /**
     * 0 reports success, -1 reports failure and -2 reports cancel. Any other code sets the pay
     * type but invokes no callback.
     */
    fun payResult(errorCode: Int) {
        GlobalScope.launch(Dispatchers.Main){

            // If payOrder never stored parameters, this is skipped and the callback receives null
            // parameters.
            parameters?.paytype = PayType.WE_CHAT.payCode.toString()

            when (errorCode) {
                0 -> {
                    onSuccess(ResUtil.str(R.string.pay_success))
                }
                -1 -> {
                    onError(ResUtil.str(R.string.pay_failed))
                }
                -2 -> {
                    onError(ResUtil.str(R.string.pay_cancel))
                }
            }
        }
    }

    private fun onSuccess(msg: String) {
        // The activity is used only as a liveness check, and if it has been collected the callback
        // is skipped.
        val activity = reference?.get() ?: return
        payResult?.invoke(true, parameters, msg)
    }

    private fun onError(msg: String) {
        // Same check as onSuccess, reporting false.
        val activity = reference?.get() ?: return
        payResult?.invoke(false, parameters, msg)
    }
}
