/*
 * An ARouter provider for page statistics, called with a screen's context on resume and pause.
 */
package cn.welverex.lzm.common.connector

import android.content.Context

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 页面统计
 */
interface UmengEventService : IProvider {
    fun onResume(context: Context)

    fun onPause(context: Context)
}
