package cn.welverex.yunlihui.getui

import android.content.Context

import cn.welverex.lzm.connector.getui.GetuiHelper
import cn.welverex.lzm.connector.push.entity.PushMessage

class YlhGetuiHelperImpl : GetuiHelper {

    override fun init(context: Context?) {

    }

    /**
     * Only delegates to the interface default, so forced messages behave as in GetuiHelper.
     */
    override fun showForceMessage(context: Context, pushMessage: PushMessage) {
        super.showForceMessage(context, pushMessage)
    }

}
