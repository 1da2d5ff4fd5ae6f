package cn.welverex.lzm.common.connector

import android.content.Context

object UmengAgentHelper {
    /**
     * Created once on first use. When null, onResume and onPause do nothing.
     */
    val service: UmengEventService? by lazy {
        createUmengEventService()
    }

    fun onResume(context: Context) {
        service?.onResume(context)
    }

    fun onPause(context: Context) {
        service?.onPause(context)
    }
}
