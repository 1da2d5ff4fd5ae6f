/*
 * Registers, under an ARouter path, a StartUpConfig with an empty init that hands the guide
 * decision to a GuideHelper service.
 */
package cn.welverex.lzm.scaffold.config

import android.content.Context

import cn.welverex.lzm.common.connector.StartUpConfig
import cn.welverex.lzm.common.util.ARouterUtil
import cn.welverex.lzm.connector.guide.GuideHelper

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 默认的启动配置：主页为 MainFragment，登录页 "/user/login"，启动广告和更新检查各一次。
 */
@Route(path = "/scaffold/StartUpConfigDefaultImpl")
class StartUpConfigDefaultImpl : StartUpConfig() {

    override fun init(context: Context?) {
    }

    /**
     * 宿主的 [GuideHelper] 决定是否展示引导页，没有时展示
     */
    override fun showGuide(): Boolean {
        // When no GuideHelper service is found, the base StartUpConfig answer is used instead.
        return ARouterUtil.navigationService<GuideHelper>()?.showGuide() ?: super.showGuide()
    }
}
