package cn.welverex.lzm.connector.guide

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 引导页配置，由宿主提供
 */
interface GuideHelper : IProvider {
    /**
     * 是否展示引导页
     */
    fun showGuide(): Boolean
}
