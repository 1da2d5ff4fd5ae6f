package cn.welverex.lzm.connector.util

import android.content.Context
import android.os.Handler
import android.view.Gravity
import androidx.lifecycle.Observer
import cn.welverex.lzm.common.BaseApp
import cn.welverex.lzm.common.data.NetResp
import cn.welverex.lzm.common.data.entity.IntegralToastEntity
import cn.welverex.lzm.common.net.toLiveData
import cn.welverex.lzm.common.util.AppUtils
import cn.welverex.lzm.common.util.BodyBuilder
import cn.welverex.lzm.common.util.TipManager

/**
 * 事件打点
 */
object EventPointModelUtil {

    val service: EventPointService by lazy { EventPointServiceInit() }

    /**
     * 通知打开report
     */
    fun loadPushReport(context: Context) {
        // Rule type 3039 is sent when notification listening is enabled and 3045 when it is not.
        // Both carry pushIsOpen.
        if (AppUtils.isNotificationListenerEnabled(context)) {
            //开启
            loadEventPointReportNew(3039, "pushIsOpen", true)
        } else {
            // 关闭
            loadEventPointReportNew(3045, "pushIsOpen", false)
        }
    }

    /**
     * 事件打点
     * @param ruleType  行为类型
     * @param objects   未使用
     */
    fun loadEventPointReport(ruleType: Int, vararg objects: Any) {
        val params = HashMap<String, Any>()
        params["ruleType"] = ruleType

        service.eventPointReport(BodyBuilder.build(params)).toLiveData()
    }

    /**
     * 事件打点
     * @param ruleType  行为类型
     * @param key   参数名
     * @param id    参数值
     */
    fun loadEventPointReportNew(ruleType: Int, key: String, id: String) {
        val params = HashMap<String, Any>()
        val map = HashMap<String, Any>()

        params["ruleType"] = ruleType
        map[key] = id
        // The value is nested, so the body looks like {ruleType, params: {key: id}}.
        params["params"] = map

        service.eventPointReport(BodyBuilder.build(params)).toLiveData()
    }

    /**
     * 事件打点
     * @param ruleType  行为类型
     * @param key   参数名
     * @param id    参数值
     */
    fun loadEventPointReportNew(ruleType: Int, key: String, id: Boolean) {
        val params = HashMap<String, Any>()
        val map = HashMap<String, Any>()

        params["ruleType"] = ruleType
        map[key] = id
        params["params"] = map

        service.eventPointReport(BodyBuilder.build(params)).toLiveData()
    }

    /**
     * 获取积分
     * @param ruleType 积分规则类型code
     * @param gravity toast位置
     * @param xOffset
     * @param yOffset
     * @param showToast 是否显示积分弹窗
     * @param timeFlag 重试计数
     */
    fun loadIntegralAdd(
        ruleType: Int,
        gravity: Int = Gravity.CENTER,
        xOffset: Int = 0,
        yOffset: Int = 0,
        showToast: Boolean = true,
        timeFlag: Int = 0
    ) {
        val data = service.integralRule(ruleType).toLiveData()
        data.observeForever(object : Observer<NetResp<IntegralToastEntity>> {
            override fun onChanged(t: NetResp<IntegralToastEntity>?) {
                // Removed on the first emission so this forever observer fires once. It does not
                // leak or toast again on later updates.
                data.removeObserver(this)
                // Toasts only when isShow is 1 and the caller allows it. Other values or a null
                // response do nothing unless they trigger the retry below.
                if (t?.data?.isShow() == 1 && showToast) {
                    TipManager.pointAddToast(
                        BaseApp.instance(),
                        t.data!!.getToastContent(),
                        gravity,
                        xOffset,
                        yOffset
                    )
                } else if (t?.data?.isShow() == 0 && timeFlag < 3) {
                    // When isShow is 0, this retries after one second while timeFlag is below 3,
                    // so there are at most four requests. Retries pass the caller's gravity,
                    // offsets and showToast along with the count.
                    Handler().postDelayed({
                        loadIntegralAdd(ruleType, gravity, xOffset, yOffset, showToast, timeFlag + 1)
                    }, 1000)
                }
            }
        })
    }
}
