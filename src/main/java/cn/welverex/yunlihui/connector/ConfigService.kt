/*
 * Returns fixed configuration strings by integer key: keys 1 and 2 give the service phone and
 * hotline, key 3 another number, and any other key an empty string.
 */
package cn.welverex.yunlihui.connector

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route

import cn.welverex.lzm.common.data.service.IConfigService

/**
 * 系统配置项.
 *
 */
@Route(path = "/common_service/config_service")
class ConfigService : IConfigService {

    //region IConfigService

    override fun init(context: Context) {
    }

    override fun getConfig(key: Int): String {
        return when (key) {
            1 -> "13000000001"//service Tel
            2 -> "0000-00000000"//service Hotline
            3 -> "13000000002"
            else -> ""
        }
    }

    //endregion
}
