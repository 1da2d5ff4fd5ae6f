/*
 * An ARouter provider that returns a config string for an integer key.
 */
package cn.welverex.lzm.common.data.service

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 系统配置项（如客服电话），key 的含义由实现决定
 */
interface IConfigService : IProvider {
    fun getConfig(key: Int): String
}
