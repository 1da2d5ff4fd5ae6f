/*
 * Supplies this app's host settings to the connector layer through HostHelper: push and
 * crash-report keys, the user-center route, and the feature-config and index-menu helpers. ARouter
 * finds the class by the path in its annotation, so lookups must use that path.
 */
package cn.welverex.yunlihui.connector

import android.content.Context

import cn.welverex.lzm.common.util.ResUtil
import cn.welverex.lzm.connector.HostHelper
import cn.welverex.lzm.connector.feat.FeatureConfigService
import cn.welverex.lzm.connector.menu.adapter.viewholder.IndexMenuBaseViewHelper
import cn.welverex.yunlihui.R
import cn.welverex.yunlihui.menu.YlhIndexMenuViewHelper

import com.alibaba.android.arouter.facade.annotation.Route

/**
 * 云里会个性化配置项
 */
@Route(path = "/host/IndexMenuViewHolderFactory")
class YlhHostHelper : HostHelper {

    override fun init(context: Context) {

    }

    override fun getUmengKey(): String? = "YOUR_UMENG_APP_KEY"
    override fun getBuglyId(): String? = ResUtil.str(R.string.bugly_app_id)
    override fun userCenterRouterPath(): String = "/user/mine_ces"
    /**
     * This getter and the next build a new instance on every call; neither one is cached.
     */
    override fun featureConfigService(): FeatureConfigService = FeatureConfigServiceImpl()
    override fun indexMenuBaseViewHelper(): IndexMenuBaseViewHelper = YlhIndexMenuViewHelper()

}
