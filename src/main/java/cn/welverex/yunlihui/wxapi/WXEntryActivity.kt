/*
 * Receives WeChat share callbacks in an activity that takes up almost no space on screen. onCreate
 * shrinks the window, creates and registers a WeChat API with the app id, and hands it the
 * launching intent. onNewIntent hands over any later intents. The SDK then calls onResp, which
 * closes the activity after a send-message result.
 */
package cn.welverex.yunlihui.wxapi

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.widget.Toast

import cn.welverex.lzm.common.pay.getWxAppId
import cn.welverex.lzm.common.util.TipManager

import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.weixin.view.WXCallbackActivity

/**
 * @description  分享回调
 */
class WXEntryActivity : WXCallbackActivity(), IWXAPIEventHandler {

    /**
     * This is set only in onCreate. onNewIntent dereferences it with !!, so it depends on onCreate
     * having run first.
     */
    private var api: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pinning the window to the top-left corner at 1×1 pixels keeps it from covering the
        // screen while the callback is handled.
        window.run {
            setGravity(Gravity.LEFT or Gravity.TOP)
            attributes = attributes?.apply {
                x = 0
                y = 0
                height = 1
                width = 1
            }
        }
        api = WXAPIFactory.createWXAPI(this, getWxAppId(), false)
        api?.registerApp(getWxAppId())
        try {
            // If the API does not handle the intent, the activity finishes at once. Exceptions
            // from handleIntent are only printed, and the activity stays open.
            if (api != null && !(api as IWXAPI).handleIntent(intent, this)) {
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        api!!.handleIntent(intent, this)

    }


    override fun onReq(baseReq: BaseReq) {

    }

    override fun onResp(baseResp: BaseResp?) {
        if (baseResp == null) {
            return
        }
        // Responses of any other type return early, and the activity stays open.
        if (ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX != baseResp.type) {
            return
        }
        Log.d("SHARE", "Type:${baseResp.type} Code:${baseResp.errCode}")

        // Only a send failure shows a toast; success, cancel and other codes close the activity
        // silently.
        if (baseResp.errCode == BaseResp.ErrCode.ERR_SENT_FAILED) {
            TipManager.showToast(this, "分享失败", Toast.LENGTH_SHORT)
        }
        finish()
    }
}
