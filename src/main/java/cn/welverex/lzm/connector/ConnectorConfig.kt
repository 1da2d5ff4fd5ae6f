package cn.welverex.lzm.connector

import cn.welverex.lzm.common.net.UrlManager

/**
 * 公共配置
 */
object ConnectorConfig {

    /**
     * 积分规则说明（网页）
     */
    val RULE_INSTRUCTIONS: String
        get() = UrlManager.baseUrl + "/oa/integralRule.html"
}
