/*
 * Handles forced push messages for this app. The inherited handling always runs first, and then a
 * message flagged as forced is also passed to ForceNotifyActivity.getInstance. ARouter finds the
 * class by its annotated path.
 */
package cn.welverex.yunlihui.getui

import android.content.Context

import cn.welverex.lzm.connector.getui.ForceNotifyActivity
import cn.welverex.lzm.connector.getui.GetuiHelper
import cn.welverex.lzm.connector.push.entity.PushMessage

import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/common_service/ge_tui_helper_impl")
class YlhGetuiHelperImpl : GetuiHelper {

    override fun init(context: Context?) {

    }

    override fun showForceMessage(context: Context, pushMessage: PushMessage) {
        super.showForceMessage(context, pushMessage)
        // Only isForce equal to 1 triggers this call; any other value gets just the inherited
        // handling.
        if (pushMessage.isForce == 1) ForceNotifyActivity.getInstance(context, pushMessage)
    }

}
