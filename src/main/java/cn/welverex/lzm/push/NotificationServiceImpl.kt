/*
 * An ARouter provider that reports the Getui client id and starts test notifications. ARouter
 * calls init when it creates the provider, and the context stored there is the one getPushId and
 * pushTest use.
 */
package cn.welverex.lzm.push

import android.content.Context
import android.content.Intent

import cn.welverex.lzm.connector.common.lab.service.NotificationService
import cn.welverex.lzm.push.getui.GetuiIntentService

import com.alibaba.android.arouter.facade.annotation.Route
import com.igexin.sdk.PushManager

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

@Route(path = "/push/NotificationService")
class NotificationServiceImpl : NotificationService {
    private var context: Context? = null

    override fun getPushId(): String {
        // A null client id becomes an empty string, so callers always get a non-null value.
        return PushManager.getInstance().getClientid(context) ?: ""
    }

    override fun pushTest(content: String) {
        // The service start runs in GlobalScope, and the safe call skips it when init has stored
        // no context.
        GlobalScope.launch {
            val intent = Intent(context, GetuiIntentService::class.java)
            intent.action = "notification_test"
            intent.putExtra("notification_test_content", content)
            context?.startService(intent)
        }
    }

    override fun init(context: Context?) {
        this.context = context
    }
}
