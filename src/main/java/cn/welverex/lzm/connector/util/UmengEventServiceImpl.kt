/*
 * Forwards page resume and pause events to MobclickAgent. It is registered under an ARouter path
 * so callers can look it up through UmengEventService. init does nothing.
 */
package cn.welverex.lzm.connector.util

import android.content.Context
import cn.welverex.lzm.common.connector.UmengEventService
import com.alibaba.android.arouter.facade.annotation.Route
import com.umeng.analytics.MobclickAgent

/**
 * Page statistics via Umeng.
 */
@Route(path = "/connector/UmengEventServiceImpl")
class UmengEventServiceImpl: UmengEventService {
    override fun init(context: Context) {
    }

    override fun onResume(context: Context) {
        MobclickAgent.onResume(context)
    }

    override fun onPause(context: Context) {
        MobclickAgent.onPause(context)
    }
}
