package cn.welverex.yunlihui.connector

import android.content.Context

import cn.welverex.lzm.connector.guide.GuideHelper

class GuideHelperImpl : GuideHelper {
    override fun init(context: Context?) {

    }

    /**
     * The guide is never shown by this implementation.
     */
    override fun showGuide() = false
}
