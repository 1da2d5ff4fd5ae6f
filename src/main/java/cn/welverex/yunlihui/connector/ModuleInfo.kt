/*
 * Returns a new ModuleInfo built from constants on every call: package id, version 4.3.1, a
 * display name, a false flag and "release". The values change only by editing this file, and init
 * does nothing.
 */
package cn.welverex.yunlihui.connector

import android.content.Context

import com.alibaba.android.arouter.facade.annotation.Route

import cn.welverex.lzm.common.connector.IModuleInfoProvider

@Route(path = "/common_service/app_version_service")
class ModuleInfo : IModuleInfoProvider {
    override fun readModuleInfo(): cn.welverex.lzm.common.data.bean.ModuleInfo {
        return cn.welverex.lzm.common.data.bean.ModuleInfo(
            "cn.welverex.yunlihui",
            "4.3.1",
            "811429c",
            "云里汇主程序",
            false,
            "release"
        );
    }

    override fun init(context: Context?) {
    }

}
