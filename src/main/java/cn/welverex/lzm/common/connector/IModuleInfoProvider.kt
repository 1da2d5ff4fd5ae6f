/*
 * An ARouter provider through which a module hands out its ModuleInfo on request.
 */
package cn.welverex.lzm.common.connector

import cn.welverex.lzm.common.data.bean.ModuleInfo

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 应用模块信息
 */
interface IModuleInfoProvider : IProvider {
    fun readModuleInfo(): ModuleInfo
}
