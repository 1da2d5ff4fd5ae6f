/*
 * GuideHelper that never shows a guide: showGuide() returns false and init does nothing.
 */
package cn.welverex.yunlihui.connector

import android.content.Context

import cn.welverex.lzm.connector.guide.GuideHelper

import com.alibaba.android.arouter.facade.annotation.Route

@Route(path = "/common_service/guide_helper_impl")
class GuideHelperImpl : GuideHelper {
    override fun init(context: Context?) {

    }

    override fun showGuide() = false
}
