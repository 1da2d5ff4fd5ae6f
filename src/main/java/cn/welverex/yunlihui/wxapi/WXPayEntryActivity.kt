/*
 * Receives WeChat Pay results in a 1×1 window pinned to the top-left corner. setup gets the API
 * from WeiXinPay and hands it the launching intent, and onNewIntent hands over later intents.
 * onResp forwards the error code of each pay response to the WeiXinPay singleton and finishes.
 */
package cn.welverex.yunlihui.wxapi

import android.content.Intent
import android.view.Gravity

import cn.welverex.lzm.common.pay.wx.WeiXinPay
import cn.welverex.lzm.common.ui.BaseActivity
import cn.welverex.yunlihui.R

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * @description  微信支付回调
 */
class WXPayEntryActivity : BaseActivity(), IWXAPIEventHandler {

    private var wxApi: IWXAPI? = null

    override fun setup() {
        window.run {
            setGravity(Gravity.LEFT or Gravity.TOP)
            attributes = attributes?.apply {
                x = 0
                y = 0
                height = 1
                width = 1
            }
        }
        setContentView(R.layout.activity_wxentry)
        wxApi = WeiXinPay.getWxPayAPI(this)
        try {
            // An intent the API does not handle finishes the activity at once. Any exception here
            // is only printed, and the activity stays open.
            if (!wxApi!!.handleIntent(intent, this)) {
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onReq(baseReq: BaseReq?) {

    }

    override fun onResp(resp: BaseResp) {
        resp.run {
            // Responses of other types are ignored, and the activity stays open.
            if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                WeiXinPay.getInstance().payResult(errCode)
                finish()
            }
        }

    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        wxApi?.handleIntent(intent, this)

    }
}
