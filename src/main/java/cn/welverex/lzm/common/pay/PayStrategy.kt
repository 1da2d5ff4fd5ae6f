/*
 * Runs online payment from a dialog choice through to a payment strategy. payWithDialog shows
 * PayDialog and turns the chosen id into a PayType. It then calls fetchOrder with an observer that
 * turns the order result into PayParameters and hands them to payOnline. payOnline looks up the
 * strategy for that type in mapPay and calls payOrder. getPaymentMethods and getWxAppId both read
 * the payment_method.json asset, and payResult is called with false on each failure path.
 */
package cn.welverex.lzm.common.pay

import android.content.Context

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer

import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.R
import cn.welverex.lzm.common.data.Resource
import cn.welverex.lzm.common.data.ResourceState
import cn.welverex.lzm.common.data.bean.PayParameters
import cn.welverex.lzm.common.data.bean.PaymentMethod
import cn.welverex.lzm.common.pay.ali.AliPay
import cn.welverex.lzm.common.pay.wx.WeiXinPay
import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.common.util.TipManager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.orhanobut.logger.Logger

import java.io.IOException
import java.io.InputStreamReader
import java.lang.ref.WeakReference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.essentials.io.IoUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * 支付
 *
 * @param activity FragmentActivity
 * @param type PayType 支付方式
 * @param parameters PayParameters 支付参数
 * @param payResult PayResult 支付结果回调
 */
fun payOnline(
    activity: FragmentActivity,
    type: PayType,
    parameters: PayParameters,
    payResult: PayResult
) {
    // Runs on a GlobalScope coroutine off the main thread. If the type has no strategy, the
    // failure is reported from a nested launch on Dispatchers.Main.
    GlobalScope.launch {
        mapPay[type]?.payOrder(WeakReference(activity), parameters, payResult) ?: launch(Dispatchers.Main) {
            payResult.invoke(false, null, "没有找到你想要使用的支付方式")
        }
    }
}

fun <T> payWithDialog(
    activity: FragmentActivity,
    biz: String,
    fetchOrder: (payMode: Int, payDialog: Observer<Resource<T>>) -> Unit,
    payResult: PayResult
): PayDialog {
    // The observer holds the activity only weakly, and results that arrive after it is collected
    // are dropped at the ref.get() check.
    val ref = WeakReference<FragmentActivity>(activity)
    return PayDialog(activity, biz).apply {
        setItemSelectedListener(object : PayDialog.OnItemSelectedListener {
            override fun onItemSelected(item: Int) {
                // A close-button cancel reports failure with an empty message and code -1, and no
                // order is fetched.
                if (item == Int.MIN_VALUE) {
                    payResult.invoke(false, null, "", -1)
                    return
                }
                var payType: PayType? = null
                // Linear search for the first PayType whose payCode equals the chosen id; if no
                // constant matches, payType stays null.
                loop@ for (payPay in PayType.values()) {
                    if (payPay.payCode == item) {
                        payType = payPay
                        break@loop
                    }
                }
                Logger.e("payWithDialog payType=$payType")
                if (payType == null) {
                    TipManager.showDialog(activity, ResUtil.str(R.string.dialog_tip_title), "获取支付信息出错")
                    return
                }

                // The chosen id is passed as payMode. Whatever fetchOrder posts to this observer
                // decides the outcome.
                fetchOrder.invoke(item, object : Observer<Resource<T>> {
                    override fun onChanged(result: Resource<T>?) {
                        val act = ref.get() ?: return
                        // A null result, or any state other than Success or Failure, does nothing.
                        when (result?.state) {
                            ResourceState.Success -> {
                                val reply = result.data
                                // A Map reply is read by its "payParameters" entry, re-serialized
                                // to JSON and parsed as PayParameters. For example,
                                // {"payParameters": {...}} yields parameters, while a map without
                                // that key yields null and leads to the error dialog.
                                val parameters: PayParameters? = when (reply) {
                                    null -> null
                                    is Map<*, *> -> Gson().let {
                                        reply["payParameters"]?.let { p -> it.fromJson(it.toJson(p), PayParameters::class.java) }
                                    }
                                    is PayParameters -> reply
                                    else -> null
                                }
                                if (parameters != null) {
                                    payOnline(act, payType, parameters, payResult)
                                } else {
                                    TipManager.showDialog(act, ResUtil.str(R.string.dialog_tip_title), "获取支付信息出错")
                                    payResult.invoke(false, null, "获取支付信息出错")
                                }
                            }
                            ResourceState.Failure -> {
                                payResult.invoke(false, null, result.message, result.code)
                            }
                        }
                    }
                })
            }
        })
        show()
    }
}

/**
 * Built on first use and holds only A_LI and WE_CHAT; any other PayType reaches the "not found"
 * failure in payOnline.
 */
private val mapPay: Map<PayType, PayStrategy> by lazy {
    mutableMapOf<PayType, PayStrategy>().apply {
        put(PayType.A_LI, AliPay.instance)
        put(PayType.WE_CHAT, WeiXinPay.instance)
    }
}

/**
 * 获取支付配置信息
 *
 * @param context Context
 * @return List<PaymentMethod>
 */
@Throws(IOException::class, JSONException::class)
fun getPaymentMethods(context: Context, biz: String): List<PaymentMethod> {
    // Reads the whole asset on every call. A missing file throws IOException, and a missing biz
    // key throws JSONException from getJSONArray; PayDialog.init catches both.
    val jsonObject = JSONObject(
        IoUtils.readAllCharsAndClose(InputStreamReader(context.resources.assets.open("payment_method.json")))
    )
    val jsonArray = jsonObject.getJSONArray(biz)
    // The TypeToken subclass keeps the generic List<PaymentMethod> type, so Gson builds
    // PaymentMethod elements.
    return Gson().fromJson(jsonArray.toString(), object : TypeToken<List<PaymentMethod>>() {}.type)
}

/**
 * Re-reads the asset on each call and returns its "wxId" string; getString throws JSONException if
 * the key is absent.
 */
fun getWxAppId(context: Context): String {
    val assets = context.resources.assets
    val jsonObject = JSONObject(IoUtils.readAllCharsAndClose(InputStreamReader(assets.open("payment_method.json"))))
    return jsonObject.getString("wxId")
}

/**
 * 读取应用的微信 AppId
 */
fun getWxAppId(): String = getWxAppId(BaseApp.instance())

/**
 * 支付方式的实现
 */
interface PayStrategy {
    // payOnline calls this from a background coroutine, and the activity arrives only as a weak
    // reference.
    fun payOrder(reference: WeakReference<FragmentActivity>, parameters: PayParameters, result: PayResult)
}
